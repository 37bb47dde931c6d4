/*
 * Draws a track with a round marker placed by value, and turns horizontal drags into a clamped
 * value that it reports to the listener. setValue moves the marker from code, either at once or
 * through a 150 ms animator. A touch down or move cancels that animator, so a drag and an
 * animation never both write value. Every move is measured from the x position and value captured
 * on touch down, so intermediate events do not add up errors.
 */
package com.zenvifen.wheel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider with a value in [-1, 1], 0 at the centre. Dragging half the view's width
 * changes the value by 1.
 */
public class Wheel extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value = 0f;
    /**
     * startValue and downX are captured on ACTION_DOWN; each move computes the value from them,
     * not from the previous move.
     */
    private float startValue;
    private float downX;
    private OnWheelScrollListener listener;
    /**
     * Set only while an animation started by setValue may still be running; stopAnimation cancels
     * it and sets it back to null.
     */
    private ValueAnimator animator;

    public Wheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.WHITE);
    }

    private static float clamp(float v) {
        return Math.max(-1f, Math.min(1f, v));
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Moves the marker to value, clamped to [-1, 1]. The listener is not called.
     */
    public void setValue(float value, boolean animate) {
        // The target is clamped before the animator is built, so the animation also ends inside
        // the range.
        float target = clamp(value);
        stopAnimation();
        if (animate) {
            animator = ValueAnimator.ofFloat(this.value, target);
            animator.setDuration(150);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Wheel.this.value = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            this.value = target;
            invalidate();
        }
    }

    public void setOnWheelScrollListener(OnWheelScrollListener l) {
        listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A drag takes over from a running animation.
                stopAnimation();
                downX = event.getX();
                startValue = value;
                if (listener != null)
                    listener.onWheelScrollStart(this, value, getId());
                break;
            case MotionEvent.ACTION_MOVE:
                stopAnimation();
                // Example: width 400 gives a half width of 200; starting at 0, a drag of +100 px
                // gives 0.5, and +300 px gives 1.5, clamped to 1.
                value = clamp(startValue + (event.getX() - downX) / (getWidth() / 2f));
                invalidate();
                if (listener != null)
                    listener.onWheelMoved(this, value, getId());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                    listener.onWheelScrollEnd(this, value, getId());
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float centreY = getHeight() / 2f;
        float radius = Math.min(getHeight(), width) / 4f;
        // The marker stays inside the view at both ends.
        canvas.drawLine(radius, centreY, width - radius, centreY, trackPaint);
        // Example: width 400 and height 100 give radius 25; value 1 puts the centre at 200 + 175 =
        // 375, so the circle's edge is at 400, and value -1 puts it at 25.
        float markerX = width / 2f + value * (width / 2f - radius);
        canvas.drawCircle(markerX, centreY, radius, markerPaint);
    }
}
