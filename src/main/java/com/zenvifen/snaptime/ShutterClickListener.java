/*
 * Opens the camera-switch dialog on a tap when a camera is open and not busy; during recording it
 * shows a toast instead.
 */
package com.zenvifen.snaptime;

import android.view.View;

class ShutterClickListener implements View.OnClickListener {
    final SnapTime snapTime;

    ShutterClickListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public void onClick(View v) {
        if (snapTime.camera != null && !snapTime.busy) {
            if (snapTime.recording)
                snapTime.showToast(snapTime.getString(R.string.videorecording));
            else
                snapTime.switchCameraDialog();
        }
    }
}
