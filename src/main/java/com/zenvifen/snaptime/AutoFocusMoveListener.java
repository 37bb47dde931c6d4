package com.zenvifen.snaptime;

import android.graphics.Color;
import android.hardware.Camera;

// Tints the focus ring while the autofocus is moving.
class AutoFocusMoveListener implements Camera.AutoFocusMoveCallback {

    final SnapTime snapTime;

    AutoFocusMoveListener(final SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    /**
     * The front camera always gets the settled colour, whatever start says.
     */
    public void onAutoFocusMoving(boolean start, Camera camera) {
        if (snapTime.backCamera) {
            if (start) {
                // Light grey while focusing
                snapTime.focusRingView.setColorFilter(0xFFEEEEEE);
            } else {
                // Green when focus settled
                snapTime.focusRingView.setColorFilter(Color.GREEN);
            }
        } else {
            snapTime.focusRingView.setColorFilter(Color.GREEN);
        }
    }
}
