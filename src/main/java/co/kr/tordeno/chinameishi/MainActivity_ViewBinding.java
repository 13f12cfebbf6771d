/*
 * Butter Knife view binding for MainActivity. The constructor looks up four views in source by id
 * and stores them in the activity's fields, throwing if a view is missing or has the wrong type.
 * unbind clears those fields and the target, and a second call throws IllegalStateException.
 */
package co.kr.tordeno.chinameishi;

import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.kr.tordeno.chinameishi.CustomView.CustomViewPager;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  /**
   * Null after unbind; the null check in unbind depends on this.
   */
  protected T target;

  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.notOnlineLayout = Utils.findRequiredViewAsType(source, R.id.notOnlineLayout, "field 'notOnlineLayout'", RelativeLayout.class);
    target.drawCircleView = Utils.findRequiredViewAsType(source, R.id.drawCircleView, "field 'drawCircleView'", DrawCircleView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'pager'", CustomViewPager.class);
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottomNavigationView, "field 'bottomNavigationView'", BottomNavigationView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.notOnlineLayout = null;
    target.drawCircleView = null;
    target.pager = null;
    target.bottomNavigationView = null;

    this.target = null;
  }
}
