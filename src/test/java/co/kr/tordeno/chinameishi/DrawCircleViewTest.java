/*
 * Draws DrawCircleView for 128 frames onto one recording canvas, then checks the radii and colour
 * of the circles it recorded.
 */
package co.kr.tordeno.chinameishi;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.PointF;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

public class DrawCircleViewTest extends AppTestCase {

    @Test
    public void ringsPulseInTheAppInfoColourAndRepeat() throws Exception {
        // Saved first, so the app info colour is in place when the view is made.
        saveAppInfo(APP_INFO);
        DrawCircleView view = new DrawCircleView(app);
        view.setCenter(new PointF(300, 300));

        Canvas canvas = new Canvas();
        for (int frame = 0; frame < 128; frame++) {
            view.draw(canvas);
        }

        // Three rings a frame, growing by 5 until they fade out, then again from 180.
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // Circle 0 is the first ring of frame 0 and circle 3 the first ring of frame 1. Circle
        // 381, which is 3 times 127, is the first ring of the last frame and is back at 180.
        assertEquals(180f, drawn.getDrawnCircle(0).radius, 0);
        assertEquals(185f, drawn.getDrawnCircle(3).radius, 0);
        assertEquals(180f, drawn.getDrawnCircle(3 * 127).radius, 0);
        // The mask drops the alpha byte, so only the RGB part is compared with #E4007F from
        // APP_INFO.
        assertEquals(0xE4007F, drawn.getDrawnCircle(0).paint.getColor() & 0xFFFFFF);
    }
}
