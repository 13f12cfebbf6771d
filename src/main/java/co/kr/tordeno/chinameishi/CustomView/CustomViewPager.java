/*
 * Turns off the pager's own touch handling, so pages change only through setCurrentItem.
 */
package co.kr.tordeno.chinameishi.CustomView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

// A ViewPager that changes pages only when told to, never by swiping.
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting leaves every touch to the child page, which can still scroll.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means the pager takes no drag, so no swipe can move it.
        return false;
    }
}
