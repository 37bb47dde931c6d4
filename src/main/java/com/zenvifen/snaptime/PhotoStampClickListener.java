/*
 * Starts the MyPhotoStamp activity only in portrait while not recording. Any other case, including
 * landscape with no recording running, shows the video-recording toast instead.
 */
package com.zenvifen.snaptime;

import android.content.Intent;
import android.view.View;

// Get the PhotoStamp activity.
class PhotoStampClickListener implements View.OnClickListener {

    final SnapTime snapTime;

    PhotoStampClickListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    public void onClick(View v) {
        if (snapTime.portrait && !snapTime.recording) {
            Intent intent = new Intent(snapTime, MyPhotoStamp.class);
            snapTime.startActivity(intent);
        } else {
            snapTime.showToast(snapTime.getString(R.string.videorecording));
        }
    }
}
