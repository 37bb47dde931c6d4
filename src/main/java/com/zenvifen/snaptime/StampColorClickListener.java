/*
 * Opens the colour picker in mode 1 with StampColorCallback receiving the result, only when
 * cameraMode is 1 or more and the overlay holder has a surface.
 */
package com.zenvifen.snaptime;

import android.graphics.Color;
import android.view.View;

class StampColorClickListener implements View.OnClickListener {

    final SnapTime snapTime;

    StampColorClickListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public void onClick(View v) {
        if (snapTime.cameraMode >= 1) {
            if (snapTime.overlayHolder != null) {
                if (snapTime.overlayHolder.getSurface() != null) {
                    OnDimensionsChangedListener listener = new StampColorCallback(this);

                    // The picker always starts from white, not from the current stamp colour.
                    int stampColor = Color.WHITE;

                    new ColorPickerDialog(snapTime, listener, stampColor, 1).show();
                }
            }
        }
    }
}
