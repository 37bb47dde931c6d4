/*
 * Callbacks a Wheel makes during one drag: start on touch down, moved on each move, end on up or
 * cancel.
 */
package com.zenvifen.wheel.widget;

/**
 * Receives the drag of a Wheel. value is in [-1, 1]; which is the wheel's view id.
 */
public interface OnWheelScrollListener {

    void onWheelScrollStart(Wheel wheel, float value, int which);

    void onWheelMoved(Wheel wheel, float value, int which);

    void onWheelScrollEnd(Wheel wheel, float value, int which);
}
