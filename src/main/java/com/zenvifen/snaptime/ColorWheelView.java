/*
 * Draws a square colour picker: a gradient ring, a filled centre disc in the current colour and a
 * title, and turns touches into a chosen colour. It shares geometry and touch state with the
 * owning ColorPickerDialog. onMeasure writes centerX, centerY and radius, and onDraw and
 * onTouchEvent read them, so measuring must come first. Touching the ring sets the disc colour
 * from the touch angle. Pressing the disc and releasing inside it hands that colour and the
 * dialog's mode to the listener.
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

class ColorWheelView extends View {

    final ColorPickerDialog dialog;
    private final float pi = 3.1415925f;
    /**
     * Colour stops used by both the ring shader and the touch lookup. The first and last entries
     * are equal, so the ring closes without a seam at the start angle. interpolateColor must be
     * given this same array so that a touch picks the colour drawn under it.
     */
    private final int[] gradientColors;
    private OnDimensionsChangedListener listener;
    private Paint ringPaint;
    private Paint indicatorPaint;

    ColorWheelView(ColorPickerDialog dialog, Context context, OnDimensionsChangedListener listener, int color) {
        super(context);
        this.dialog = dialog;

        this.listener = listener;
        gradientColors = new int[] {
                0xFFFFFF00,
                0xFF00FF00,
                0xFF00FFFF,
                0xFF0000FF,
                0xFF000000,
                0xFFFFFFFF,
                0xFFFF00FF,
                0xFFFF0000,
                0xFFFFFF00
        };
        // Centred at the origin because onDraw translates the canvas to the view centre before
        // drawing the ring.
        SweepGradient gradient = new SweepGradient(0, 0, gradientColors, null);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setShader(gradient);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Fill-style paint for the centre disc; its colour is the current pick, which onTouchEvent
        // updates and reports on release.
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(color);
    }

    /**
     * Moves fraction p of the way from s to d and rounds; for example s=255, d=0, p=0.4 gives 255
     * + round(-102) = 153.
     */
    private int ave(final int s, final int d, final float p) { return s + Math.round(p * (d - s)); }

    /**
     * Maps unit in [0,1] onto the stop array and blends the two neighbouring stops channel by
     * channel; values at or past either end clamp to the first or last stop, which also keeps i+1
     * in range.
     */
    private int interpolateColor(final int colors[], final float unit) {
        if (unit <= 0) return colors[0];
        if (unit >= 1) return colors[colors.length - 1];

        // Scales unit to a stop position and splits it into index and fraction: with nine stops
        // and unit 0.3, p = 2.4, so i = 2 and the blend is 40% of the way from colors[2] to
        // colors[3].
        float p = unit * (colors.length - 1);
        int i = (int) p;
        p -= i;

        final int c0 = colors[i];
        final int c1 = colors[i + 1];
        final int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        final int r = ave(Color.red(c0), Color.red(c1), p);
        final int g = ave(Color.green(c0), Color.green(c1), p);
        final int b = ave(Color.blue(c0), Color.blue(c1), p);
        return Color.argb(a, r, g, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ringPaint.setStrokeWidth(dialog.centerX * 0.4f);
        indicatorPaint.setStrokeWidth(5);

        // The stroke is centred on the path, so a radius of 0.8 × centerX (160 when centerX is
        // 200, with an 80 px stroke) puts the ring's outer edge at the view edge and its inner
        // edge at 120.
        float radius = dialog.centerX - dialog.centerX * 0.4f * 0.5f;
        canvas.translate(dialog.centerX, dialog.centerY);
        canvas.drawOval(new RectF(-radius, -radius, radius, radius), ringPaint);
        canvas.drawCircle(0, 0, dialog.radius, indicatorPaint);
        radius += (dialog.centerX * 0.4f) / 2;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        // Scales a 16-unit size by diameter over 374.4; a 400 px wide view gives about 17.1.
        textPaint.setTextSize(16 * (2 * radius / 374.4f));
        textPaint.setColor(Color.WHITE);
        String string = getContext().getString(R.string.pref_colorpicker_title);
        // The x passed to drawText works out to -textWidth/2, centring the title; its baseline
        // lands at -0.2 × centerX, just above the centre.
        float measure = radius - textPaint.measureText(string) / 2;
        canvas.drawText(string, -radius + measure, -radius + dialog.centerX * 0.4f * 2, textPaint);

        // While the disc is pressed, an outline is drawn around it: fully opaque while the finger
        // is inside, half transparent once it has moved out.
        if (dialog.trackingCenter) {
            int color = indicatorPaint.getColor();
            indicatorPaint.setStyle(Paint.Style.STROKE);

            if (dialog.highlightCenter) {
                indicatorPaint.setAlpha(0xFF);
            } else {
                indicatorPaint.setAlpha(0x80);
            }
            canvas.drawCircle(0, 0, dialog.radius + indicatorPaint.getStrokeWidth(), indicatorPaint);

            indicatorPaint.setStyle(Paint.Style.FILL);
            // setAlpha changed the paint colour, so the saved colour and the fill style are
            // restored for the next disc draw and for the value reported on release.
            indicatorPaint.setColor(color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = widthMeasureSpec > heightMeasureSpec ?
                heightMeasureSpec :
                widthMeasureSpec;

        int measuredWidth = MeasureSpec.getSize(width);

        setMeasuredDimension(measuredWidth, measuredWidth);
        dialog.centerX = measuredWidth / 2;
        dialog.centerY = measuredWidth / 2;
        // Disc radius is 15% of the side, capped at 62 px: a side of 400 gives 60, and a side of
        // 500 gives 62.
        dialog.radius = Math.min(0.15f * measuredWidth, 62f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - dialog.centerX;
        float y = event.getY() - dialog.centerY;

        // Distance from the centre decides whether the touch is on the disc; any other point
        // counts as the ring.
        final double touchDistance = Math.sqrt(x * x + y * y);
        final boolean inside = touchDistance <= dialog.radius;
        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dialog.trackingCenter = inside;
                if (inside) {
                    dialog.highlightCenter = true;
                    invalidate();
                    break;
                }
                // a touch on the ring falls through and picks a colour right away
            case MotionEvent.ACTION_MOVE:

                if (dialog.trackingCenter) {

                    // Redraws only when the finger crosses the disc edge, not on every move.
                    if (dialog.highlightCenter != inside) {
                        dialog.highlightCenter = inside;
                        invalidate();
                    }
                } else {

                    // atan2 gives -π..π with y pointing down; dividing by 2π and adding 1 to
                    // negatives maps it to 0..1, e.g. straight below the centre is π/2 giving
                    // 0.25, and straight above is -0.25 giving 0.75.
                    float angle = (float) Math.atan2(y, x);

                    float unit = angle / (2 * pi);
                    if (unit < 0) {
                        unit += 1;
                    }
                    indicatorPaint.setColor(interpolateColor(gradientColors, unit));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // The colour is reported only when a press that began on the disc also ends on it;
                // a release outside just clears the outline.
                if (dialog.trackingCenter) {
                    if (inside) {
                        listener.onDimensionsChanged(indicatorPaint.getColor(), dialog.mode);
                    }
                    dialog.trackingCenter = false;
                    invalidate();
                }
                break;
        }
        // Returns true for every event so the view keeps receiving the rest of the gesture.
        return true;
    }
}
