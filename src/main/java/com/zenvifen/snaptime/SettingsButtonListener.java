/*
 * Opens UserSettingActivity when the camera is idle and not recording. While busy, the tap is
 * ignored without a message. While recording, a toast explains the refusal.
 */
package com.zenvifen.snaptime;

import android.content.Intent;
import android.view.View;

// Launch the settings activity page.
class SettingsButtonListener implements View.OnClickListener {

    final SnapTime snapTime;

    SettingsButtonListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    public void onClick(View view) {
        if (!snapTime.busy) {
            if (snapTime.recording) {
                snapTime.showToast(snapTime.getString(R.string.videorecording));
            } else {
                Intent intent = new Intent(snapTime, UserSettingActivity.class);
                snapTime.startActivity(intent);
            }
        }
    }
}
