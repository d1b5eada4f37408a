/*
 * Wraps an Android Canvas so callers draw in a 624 × 364 design space whose origin is the center
 * of the clip. begin saves the canvas state, moves the origin to the clip center and computes one
 * uniform scale. Each drawing method then multiplies its design coordinates and sizes by that
 * scale. Call begin before any drawing and end afterwards. One Paint is shared and reconfigured by
 * every call, so its style, color, text size, alignment and typeface carry over from one call to
 * the next.
 */
package com.renrovel.glass.views.hud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Simple wrapper around android canvas that draws in design coordinates,
 * centered and scaled to the clip bounds
 */
public class HudCanvas {

    public static final int DESIGN_WIDTH = 624;
    public static final int DESIGN_HEIGHT = 364;
    /**
     * Pixels per design unit. It stays 1 until begin runs.
     */
    private float scale = 1;

    private Canvas canvas;

    private final Paint paint = new Paint();
    /**
     * Set by begin and kept after end. Until the first begin, toLocal returns null.
     */
    private Rect clipBounds;

    public HudCanvas() {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    /**
     * The translate uses raw pixels before any scaling. Later calls pass pixel values to the
     * canvas, so it is never scaled itself.
     */
    public void begin(Canvas canvas) {
        this.canvas = canvas;
        this.canvas.save();
        clipBounds = this.canvas.getClipBounds();
        this.canvas.translate(clipBounds.centerX(), clipBounds.centerY());
        // Takes the smaller ratio so the whole design fits. A 1248 × 728 clip gives min(2, 2) = 2.
        // A 1248 × 400 clip gives min(2, about 1.099), so the height limits it.
        scale = Math.min(clipBounds.width() / (float) DESIGN_WIDTH, clipBounds.height() / (float) DESIGN_HEIGHT);
    }

    /**
     * Pops the state saved in begin, so every save must already be matched by a restore. After
     * this, drawing calls throw NullPointerException until the next begin.
     */
    public void end() {
        this.canvas.restore();
        this.canvas = null;
    }

    /**
     * Converts a pixel position to design units relative to the center. It subtracts half the clip
     * size, then divides by scale. With a 1248 × 728 clip and scale 2, the point (724, 464) gives
     * an offset of (100, 100), which becomes (50, 50).
     */
    public PointF toLocal(float x, float y) {
        if (clipBounds == null) {
            return null;
        }

        PointF offset = new PointF(
                x - clipBounds.width() * 0.5f,
                y - clipBounds.height() * 0.5f
        );
        return new PointF(offset.x / scale, offset.y / scale);
    }

    public void save() {
        canvas.save();
    }

    public void restore() {
        canvas.restore();
    }

    public Canvas getCanvas() {
        return this.canvas;
    }

    public Paint getPaint() {
        return this.paint;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Converts to pixels because the canvas itself carries no scale. Later design coordinates are
     * still multiplied by scale.
     */
    public void translate(float x, float y) {
        canvas.translate(scale * x, scale * y);
    }

    /**
     * Rotates by angle plus 90 degrees, so an angle of 0 still turns the canvas a quarter turn.
     */
    public void rotate(float angle) {
        canvas.rotate(90 + angle);
    }

    /**
     * Builds a circle around the current origin, with the radius converted from design units to
     * pixels.
     */
    public Path circlePath(float cx, float cy, float radius, Path.Direction dir) {
        Path path = new Path();
        path.addCircle(0, 0, scale * radius, dir);
        return path;
    }

    public void clipPath(Path path) {
        canvas.clipPath(path);
    }

    /**
     * Applies the raw factors, not multiplied by the design scale. Later drawing is affected by
     * both.
     */
    public void scale(float sx, float sy) {
        canvas.scale(sx, sy);
    }

    public void clipRect(float x, float y, float x2, float y2) {
        canvas.clipRect(scale * x, scale * y, scale * x2, scale * y2);
    }

    /**
     * Uses the full canvas width, not the clip width, divided by scale.
     */
    public float getDesignWidth() {
        return canvas.getWidth() / scale;
    }

    public float getDesignHeight() {
        return canvas.getHeight() / scale;
    }

    public void fillBackground(int color) {
        canvas.drawColor(color);
    }

    public void fillCircle(float cx, float cy, float cr, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(scale * cx, scale * cy, scale * cr, paint);
    }

    public void strokeLine(float x1, float y1, float x2, float y2, float w, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(scale * w);
        paint.setColor(color);
        canvas.drawLine(scale * x1, scale * y1, scale * x2, scale * y2, paint);
    }

    public void strokeArc(float x1, float y1, float x2, float y2, float startAngle, float endAngle, float w, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(scale * w);
        paint.setColor(color);
        canvas.drawArc(new RectF(scale * x1, scale * y1, scale * x2, scale * y2), startAngle, endAngle - startAngle, false, paint);
    }

    /**
     * Sets the unscaled style size, so the bounds match text at scale 1, that is, in design units.
     * The paint keeps this size and typeface afterwards.
     */
    public Rect measureText(String text, TextStyle style) {
        paint.setTextSize(style.size);
        paint.setTypeface(style.typeface);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    public void drawText(String text, float x, float y, Paint.Align align, TextStyle textStyle, int color) {
        drawRotatedText(text, x, y, 0, align, textStyle, color);
    }

    /**
     * Moves to the position and rotates there so the text is drawn at the origin. The surrounding
     * save and restore undo both steps.
     */
    public void drawRotatedText(String text, float x, float y, float angle, Paint.Align align, TextStyle textStyle, int color) {
        paint.setStyle(Paint.Style.FILL);

        canvas.save();
        canvas.translate(scale * x, scale * y);
        canvas.rotate(angle);
        paint.setTextSize(textStyle.size * scale);
        paint.setColor(color);
        paint.setTypeface(textStyle.typeface);

        // Positions each glyph by hand, widening every advance by the factor (1 + letterSpacing).
        // With three 10-pixel glyphs and a spacing of 0.2, each becomes 12, the total is 36, and
        // CENTER starts at -18.
        if (textStyle.letterSpacing != 0 && text.length() > 1) {
            float widths[] = new float[text.length()];
            paint.getTextWidths(text, widths);

            for (int i = 0; i < widths.length; i++) {
                widths[i] = widths[i] * (1 + textStyle.letterSpacing);
            }
            float totalWidth = 0;
            for (float w : widths) {
                totalWidth += w;
            }
            float startX = 0;
            switch (align) {
                case LEFT:
                    startX = 0;
                    break;
                case CENTER:
                    startX = -totalWidth * 0.5f;
                    break;
                case RIGHT:
                    startX = -totalWidth;
                    break;
            }
            // Alignment is already built into startX, so each glyph is drawn left-aligned. The
            // paint stays LEFT afterwards.
            paint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < text.length(); i++) {
                canvas.drawText(text, i, i + 1, startX, 0, paint);
                startX += widths[i];
            }
        } else {
            // Here the Paint applies the alignment itself, relative to the origin.
            paint.setTextAlign(align);
            canvas.drawText(text, 0, text.length(), 0, 0, paint);
        }
        canvas.restore();
    }

    public void fillRect(float x, float y, float x2, float y2, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(scale * x, scale * y, scale * x2, scale * y2, paint);
    }

    public void fillRoundRect(float x, float y, float x2, float y2, float radius, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        RectF rect = new RectF(scale * x, scale * y, scale * x2, scale * y2);
        canvas.drawRoundRect(rect, scale * radius, scale * radius, paint);
    }

    /**
     * Path coordinates are in design units. The translate and the scale convert both the offset
     * and every vertex to pixels.
     */
    public void fillPath(Path path, float left, float top, int color) {
        paint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.translate(scale * left, scale * top);
        canvas.scale(scale, scale);
        paint.setColor(color);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    public void fillPathAt(Path path, int color) {
        fillPath(path, 0, 0, color);
    }

    /**
     * Stretches the whole bitmap into the destination rectangle, rounded to whole pixels. The
     * opaque white color keeps the paint alpha from fading the bitmap.
     */
    public void drawBitmap(Bitmap bitmap, float x1, float y1, float x2, float y2) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(Math.round(scale * x1), Math.round(scale * y1), Math.round(scale * x2), Math.round(scale * y2)),
                paint);
    }

    public void drawBitmapSmooth(Bitmap bitmap, float x1, float y1, float x2, float y2) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(Math.round(scale * x1), Math.round(scale * y1), Math.round(scale * x2), Math.round(scale * y2)),
                paint);
    }

    /**
     * The gradient runs along x from "from" to "to". The filled rectangle spans that range and the
     * design height centered on the origin. The previous shader is put back so later fills are
     * unaffected. The steps and colors arrays are passed straight to LinearGradient, which expects
     * them to be the same length.
     */
    public void horizontalGradient(float from, float to, float[] steps, int[] colors) {
        LinearGradient gradient = new LinearGradient(scale * from, 0, scale * to, 0, colors, steps, Shader.TileMode.CLAMP);
        Shader shader = paint.getShader();
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(scale * from, -getDesignHeight() / 2f * scale, scale * to, getDesignHeight() / 2f * scale, paint);
        paint.setShader(shader);
    }

    /**
     * The same as horizontalGradient, but the gradient runs along y and the rectangle spans the
     * design width.
     */
    public void verticalGradient(float from, float to, float[] steps, int[] colors) {
        LinearGradient gradient = new LinearGradient(0, scale * from, 0, to * scale, colors, steps, Shader.TileMode.CLAMP);
        Shader shader = paint.getShader();
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(-getDesignWidth() / 2f * scale, scale * from, getDesignWidth() / 2f * scale, scale * to, paint);
        paint.setShader(shader);
    }
}
