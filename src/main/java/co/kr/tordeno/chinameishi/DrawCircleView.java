/*
 * Custom view that draws a pulsing ripple around a point given to setCenter. Each onDraw pass
 * draws three concentric rings in the stored colour and white, fades them, widens them and calls
 * invalidate, so the view keeps redrawing itself. When the fade runs out, the ripple restarts from
 * its starting radius. Nothing is drawn while the centre is null.
 */
package co.kr.tordeno.chinameishi;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import co.kr.tordeno.chinameishi.util.Prefs;

public class DrawCircleView extends View {

    private int color;
    private int alpha;
    private Paint paint;
    private float radius;
    private PointF center;
    private Context context;

    public DrawCircleView(Context context) {
        super(context);
        this.alpha = 0;
        this.radius = 0.0f;
        this.center = null;
        this.initialize(context);
    }

    public DrawCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.alpha = 0;
        this.radius = 0.0f;
        this.center = null;
        this.initialize(context);
    }

    public DrawCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.alpha = 0;
        this.radius = 0.0f;
        this.center = null;
        this.initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.alpha = 0;
        this.radius = 0.0f;
        this.center = null;
        this.initialize(context);
    }

    /**
     * Reads the ring colour once, at construction. The string stored under KEY_COLOR must be a
     * form Color.parseColor accepts, or construction throws.
     */
    private void initialize(Context context) {
        this.paint = new Paint();
        this.context = context;
        this.color = Color.parseColor(Prefs.getString(this.context, Prefs.KEY_COLOR));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if(center != null) {
            paint.setStyle(Paint.Style.STROKE);

            // A pulse lasts 128 frames. Alpha goes 253, 251 … 1 while radius goes 180, 185 … 810.
            // On the 128th frame alpha reaches -1, and both reset to 255 and 180.
            alpha -= 2;

            if(alpha < 0) {
                this.radius = 180.0f;
                alpha = 255;
            }

            paint.setColor(color);
            paint.setStrokeWidth(25.0f);
            paint.setAlpha(alpha);
            // The rings sit at radius, radius+25 and radius+45 with widths 25, 25 and 15. The
            // white ring keeps the width of 25 set above.
            canvas.drawCircle(center.x, center.y, radius, paint);

            paint.setColor(Color.WHITE);
            paint.setAlpha(alpha);
            canvas.drawCircle(center.x, center.y, radius + 25.0f, paint);

            paint.setColor(color);
            paint.setStrokeWidth(15.0f);
            paint.setAlpha(alpha);
            canvas.drawCircle(center.x, center.y, radius + 45.0f, paint);

            radius += 5.0f;

            // Schedules the next frame, so the animation runs as long as the centre is non-null.
            this.invalidate();
        }

    }

    /**
     * Restarts the pulse at full opacity. Passing null stops drawing on the next pass.
     */
    public void setCenter(PointF center) {
        this.radius = 180.0f;
        this.alpha = 255;
        this.center = center;
    }
}
