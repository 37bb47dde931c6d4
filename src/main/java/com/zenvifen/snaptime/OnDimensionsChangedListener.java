package com.zenvifen.snaptime;

/**
 * Receives the colour picked on the wheel and the picker's mode.
 */
public interface OnDimensionsChangedListener {
    void onDimensionsChanged(final int color, final int mode);
}
