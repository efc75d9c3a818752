/*
 * Draws soft shadows for rounded shapes. A radial gradient fills an arc region for corners, and a
 * linear gradient fills a rectangle for edges, both fading between tints of one base color.
 * Gradient stops and colors sit in static arrays that every call rewrites, so all instances share
 * them and draw calls must not run concurrently.
 */
package ui.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowRenderer {
    private static final float[] linearStops = new float[]{0.0f, 0.5f, 1.0f};
    private static final int[] linearColors = new int[3];

    /**
     * Slots 1 and 2 are recomputed for each arc from the shadow size; slots 0 and 3 stay fixed.
     */
    private static final float[] radialStops = new float[]{0.0f, 0.0f, 0.5f, 1.0f};
    private static final int[] radialColors = new int[4];

    private final Paint fillPaint;
    private final Paint arcPaint;
    private final Paint rectPaint;
    private int darkColor;
    private int midColor;
    private int lightColor;

    private final Path path = new Path();

    private Paint pathPaint = new Paint();

    public ShadowRenderer() {
        this(Color.BLACK);
    }

    public ShadowRenderer(int shadowColor) {
        fillPaint = new Paint();
        setBaseColor(shadowColor);

        pathPaint.setColor(0);

        arcPaint = new Paint(Paint.DITHER_FLAG);
        arcPaint.setStyle(Paint.Style.FILL);

        rectPaint = new Paint(arcPaint);
    }

    public Paint getFillPaint() {
        return this.fillPaint;
    }

    /**
     * Alpha 68, 20 and 0 out of 255 give the dark, middle and clear tints. Only the dark tint
     * feeds the fill paint.
     */
    public void setBaseColor(int darkShadowColor) {
        darkColor = ColorUtils.setAlphaComponent(darkShadowColor, 68);
        midColor = ColorUtils.setAlphaComponent(darkShadowColor, 20);
        lightColor = ColorUtils.setAlphaComponent(darkShadowColor, 0);

        fillPaint.setColor(darkColor);
    }

    public void drawArcShadow(
            Canvas canvas,
            Matrix matrix,
            RectF rectF,
            int shadowSize,
            float startAngle,
            float sweepAngle
    ) {
        RectF rect = rectF;
        // A negative sweep takes the inward branch. There the rect is not grown and the colors run
        // from clear at the shadow start to dark at the rim.
        boolean shadowBehindSurface = sweepAngle < 0;
        float radius;
        float edgeStop;
        Path arcPath = path;

        if (shadowBehindSurface) {
            radialColors[0] = 0;
            radialColors[1] = lightColor;
            radialColors[2] = midColor;
            radialColors[3] = darkColor;
        } else {
            arcPath.rewind();
            arcPath.moveTo(rectF.centerX(), rectF.centerY());
            arcPath.arcTo(
                    rect,
                    startAngle,
                    sweepAngle
            );
            arcPath.close();

            // Grows the rect outward by the shadow size on every side. Because rect is the
            // caller's RectF, the caller's rectangle changes too.
            float inset = -shadowSize;
            rect.inset(inset, inset);

            radialColors[0] = 0;
            radialColors[1] = darkColor;
            radialColors[2] = midColor;
            radialColors[3] = lightColor;
        }

        radius = (rect.width() / 2f);
        if (radius <= 0) return;
        // Fraction of the radius where the shadow starts. Radius 50 and size 10 give 0.8, and the
        // middle stop then lands at 0.9.
        edgeStop = 1f - (shadowSize / radius);

        radialStops[1] = edgeStop;
        radialStops[2] = edgeStop + ((1f - edgeStop) / 2f);

        RadialGradient gradient = new RadialGradient(
                rect.centerX(),
                rect.centerY(),
                radius,
                radialColors,
                radialStops,
                Shader.TileMode.CLAMP
        );

        this.arcPaint.setShader(gradient);

        canvas.save();

        canvas.concat(matrix);
        // The gradient is circular, so the canvas is scaled vertically by height/width to stretch
        // it over an oval rect.
        canvas.scale(1, rect.height() / rect.width());

        if (!shadowBehindSurface) {
            // Excludes the arc's own pie area, so the shadow paints only outside the shape.
            canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
            canvas.drawPath(arcPath, pathPaint);
        }

        canvas.drawArc(
                rect,
                startAngle,
                sweepAngle,
                true,
                this.arcPaint
        );
        canvas.restore();
    }

    public void drawRectShadow(
            Canvas canvas,
            Matrix matrix,
            RectF rect,
            int size
    ) {
        // Moves the top up by size while the bottom stays where it was. For example, top 100 and
        // bottom 120 with size 8 becomes 92..120.
        rect.bottom += size;
        rect.offset(0, -size);

        // Runs from clear at the top to dark at the bottom, so the shadow darkens toward the
        // rect's lower edge.
        linearColors[0] = lightColor;
        linearColors[1] = midColor;
        linearColors[2] = darkColor;

        Paint shadowPaint = this.rectPaint;
        LinearGradient gradient = new LinearGradient(
                rect.left,
                rect.top,
                rect.left,
                rect.bottom,
                linearColors,
                linearStops,
                Shader.TileMode.CLAMP
        );

        shadowPaint.setShader(gradient);

        canvas.save();

        canvas.concat(matrix);
        canvas.drawRect(rect, shadowPaint);
        canvas.restore();
    }
}
