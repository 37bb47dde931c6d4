/*
 * Switches the activity to cameraMode 0 and shows a toast when videoAudio is off. It then
 * reapplies the camera settings, posts the thumbnail, refresh and guide tasks, and flashes the
 * video mode label.
 */
package com.zenvifen.snaptime;

import android.view.View;

// Turns on Video recording mode. Refused while video recording.
class VideoModeClickListener implements View.OnClickListener {

    final SnapTime snapTime;

    VideoModeClickListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    public void onClick(View v) {
        if (snapTime.recording) {
            snapTime.showToast(snapTime.getString(R.string.videorecording));
        } else {
            snapTime.cameraMode = 0;
            // The toast does not block the switch, and the mode change goes ahead either way.
            if(!snapTime.videoAudio) {
                snapTime.showToast(snapTime.getString(R.string.audiorecording_set_no));
            }
            snapTime.applyCameraSettings(snapTime.camera);
            snapTime.thumbnailHandler.post(snapTime.thumbnailTask);
            snapTime.refreshHandler.post(snapTime.refreshTask);
            snapTime.guideHandler.post(snapTime.guideTask);
            snapTime.modeLabel = snapTime.getString(R.string.pref_video_mode);
            snapTime.showHelpText(snapTime.modeLabel, 1000, 500);
        }
    }
}
