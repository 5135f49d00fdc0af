/*
 * Stand-in for the TextDrawable library, which no registry serves here: only the members this
 * app calls (Utils: builder, beginConfig, width, height, withBorder, useFont, textColor,
 * endConfig, buildRound, buildRoundRect). It draws a text centred on a solid round or
 * round-cornered shape.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

public class TextDrawable extends ShapeDrawable {

    private static final int SHAPE_ROUND = 0;
    private static final int SHAPE_ROUND_RECT = 1;

    private final String text;
    private final int shapeType;
    private final float radius;
    private final int width;
    private final int height;
    private final int borderThickness;
    private final Paint textPaint;
    private final Paint borderPaint;

    private TextDrawable(Builder builder, Shape shape) {
        super(shape);
        text = builder.text;
        shapeType = builder.shapeType;
        radius = builder.radius;
        width = builder.width;
        height = builder.height;
        borderThickness = builder.borderThickness;

        getPaint().setColor(builder.color);
        getPaint().setAntiAlias(true);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(builder.textColor);
        textPaint.setTypeface(builder.font);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);

        // The border is the fill colour a little darker, drawn inside the shape's edge.
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(darker(builder.color));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
    }

    public static Builder builder() {
        return new Builder();
    }

    private static int darker(int color) {
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * 0.9f),
                (int) (Color.green(color) * 0.9f),
                (int) (Color.blue(color) * 0.9f));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();

        if (borderThickness > 0) {
            RectF edge = new RectF(bounds);
            edge.inset(borderThickness / 2f, borderThickness / 2f);
            if (shapeType == SHAPE_ROUND) {
                canvas.drawOval(edge, borderPaint);
            } else {
                canvas.drawRoundRect(edge, radius, radius, borderPaint);
            }
        }

        if (text != null && text.length() > 0) {
            // The text takes half of the shorter side.
            textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
            float x = bounds.exactCenterX();
            float y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, x, y, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /**
     * One object serves both the configuration (beginConfig ... endConfig) and the shape choice
     * (buildRound, buildRoundRect). A size left unset (-1) makes the drawable take its bounds.
     */
    public static class Builder {

        private String text = "";
        private int color = Color.GRAY;
        private int textColor = Color.WHITE;
        private int width = -1;
        private int height = -1;
        private int borderThickness = 0;
        private Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);
        private int shapeType = SHAPE_ROUND;
        private float radius = 0;

        private Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder withBorder(int thickness) {
            this.borderThickness = thickness;
            return this;
        }

        public Builder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        /**
         * An oval (a circle when width equals height) filled with color.
         */
        public TextDrawable buildRound(String text, int color) {
            this.text = text;
            this.color = color;
            this.shapeType = SHAPE_ROUND;
            return new TextDrawable(this, new OvalShape());
        }

        /**
         * A rectangle with corners of the given radius, filled with color.
         */
        public TextDrawable buildRoundRect(String text, int color, int radius) {
            this.text = text;
            this.color = color;
            this.shapeType = SHAPE_ROUND_RECT;
            this.radius = radius;
            float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
            return new TextDrawable(this, new RoundRectShape(radii, null, null));
        }
    }
}
