/*
 * Switches the activity to cameraMode 2 and reapplies the camera settings. It then posts the
 * thumbnail, refresh and guide tasks so the preview controls update, and finally flashes the
 * square mode label.
 */
package com.zenvifen.snaptime;

import android.view.View;

// Turns on square photo mode. Refused while video recording.
class SquareModeClickListener implements View.OnClickListener {

    final SnapTime snapTime;

    SquareModeClickListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    public void onClick(View v) {
        if (snapTime.recording) {
            snapTime.showToast(snapTime.getString(R.string.videorecording));
        } else {
            snapTime.cameraMode = 2;
            // cameraMode is set first, so both applyCameraSettings and the posted tasks read the
            // new value.
            snapTime.applyCameraSettings(snapTime.camera);
            snapTime.thumbnailHandler.post(snapTime.thumbnailTask);
            snapTime.refreshHandler.post(snapTime.refreshTask);
            snapTime.guideHandler.post(snapTime.guideTask);
            snapTime.modeLabel = snapTime.getString(R.string.pref_square_mode);
            snapTime.showHelpText(snapTime.modeLabel, 1000, 500);
        }
    }
}
