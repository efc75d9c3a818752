/*
 * Checks how ShadowRenderer draws an edge shadow and a corner shadow. It hands the renderer a
 * canvas that, instead of drawing, records each drawRect and drawArc call together with the class
 * of the paint's shader.
 */
package ui.shadow;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShadowRendererTest {
    /** Records what is drawn, with the shader of each paint. */
    static final class RecordingCanvas extends Canvas {
        final List<String> drawn = new ArrayList<>();

        RecordingCanvas() {
            super(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            drawn.add("rect " + paint.getShader().getClass().getSimpleName());
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            drawn.add("arc " + paint.getShader().getClass().getSimpleName());
        }
    }

    @Test
    public void drawsEdgeAndCornerShadows() {
        ShadowRenderer renderer = new ShadowRenderer(Color.RED);
        // The fill paint keeps red's RGB, with alpha 68.
        assertEquals(Color.argb(68, 255, 0, 0), renderer.getFillPaint().getColor());
        RecordingCanvas canvas = new RecordingCanvas();

        RectF edge = new RectF(0, 10, 50, 20);
        renderer.drawRectShadow(canvas, new Matrix(), edge, 5);
        // drawRectShadow changes the rect in place, moving its top up by the elevation: 10 - 5 =
        // 5, the other sides unchanged.
        assertEquals(new RectF(0, 5, 50, 20), edge);

        RectF corner = new RectF(0, 0, 20, 20);
        renderer.drawArcShadow(canvas, new Matrix(), corner, 10, 180, 90);
        // drawArcShadow grows the oval in place by the elevation on every side: 0 - 10 = -10 and
        // 20 + 10 = 30.
        assertEquals(new RectF(-10, -10, 30, 30), corner);

        // One linear gradient for the edge and one radial for the corner, in call order.
        assertEquals(List.of("rect LinearGradient", "arc RadialGradient"), canvas.drawn);
    }
}
