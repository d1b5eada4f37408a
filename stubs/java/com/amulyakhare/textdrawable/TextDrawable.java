package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Replacement for the TextDrawable library (not served by Maven Central): a shape (round or
 * rectangular) filled with a colour and a text drawn in its centre.
 */
public class TextDrawable extends Drawable {
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Builder builder;
    private final String text;

    private TextDrawable(Builder builder, String text, int color) {
        this.builder = builder;
        this.text = builder.toUpperCase ? text.toUpperCase() : text;
        shapePaint.setColor(color);
        textPaint.setColor(builder.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(builder.bold);
        if (builder.font != null) textPaint.setTypeface(builder.font);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        RectF r = new RectF(getBounds());
        if (builder.round) canvas.drawOval(r, shapePaint); else canvas.drawRect(r, shapePaint);
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2);
        float y = r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, r.centerX(), y, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return builder.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return builder.height;
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        shapePaint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int textColor = Color.WHITE;
        private int width = -1;
        private int height = -1;
        private Typeface font;
        private boolean bold;
        private boolean toUpperCase;
        private boolean round;

        public Builder beginConfig() { return this; }
        public Builder textColor(int color) { textColor = color; return this; }
        public Builder width(int w) { width = w; return this; }
        public Builder height(int h) { height = h; return this; }
        public Builder useFont(Typeface typeface) { font = typeface; return this; }
        public Builder bold() { bold = true; return this; }
        public Builder toUpperCase() { toUpperCase = true; return this; }
        public Builder endConfig() { return this; }
        public Builder round() { round = true; return this; }
        public TextDrawable build(String text, int color) { return new TextDrawable(this, text, color); }
    }
}
