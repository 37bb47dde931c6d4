package com.zenvifen.snaptime;

/**
 * Receives the new width and height after a size change.
 */
public interface OnDimensionsChangedListener {
    void onDimensionsChanged(final int width, final int height);
}
