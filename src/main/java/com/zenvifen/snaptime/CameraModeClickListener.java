/*
 * Switches the activity to cameraMode 1 and reapplies the camera settings. It then posts the
 * thumbnail, refresh and guide tasks so the preview controls update, and finally flashes the mode
 * label.
 */
package com.zenvifen.snaptime;

import android.view.View;

// Turns on photo mode. Refused while video recording.
class CameraModeClickListener implements View.OnClickListener {

    final SnapTime snapTime;

    CameraModeClickListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    public void onClick(View v) {
        // While recording, only a toast is shown and cameraMode stays as it is.
        if (snapTime.recording) {
            snapTime.showToast(snapTime.getString(R.string.videorecording));
        } else {
            snapTime.cameraMode = 1;
            snapTime.applyCameraSettings(snapTime.camera);
            snapTime.thumbnailHandler.post(snapTime.thumbnailTask);
            snapTime.refreshHandler.post(snapTime.refreshTask);
            snapTime.guideHandler.post(snapTime.guideTask);
            snapTime.modeLabel = snapTime.getString(R.string.pref_camera_mode);
            snapTime.showHelpText(snapTime.modeLabel, 1000, 500);
        }
    }
}
