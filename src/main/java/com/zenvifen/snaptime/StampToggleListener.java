/*
 * Toggles display of the stamp. A busy activity ignores the click, and a running recording only
 * shows a toast. Otherwise showStamp flips and the button image swaps. The position and location
 * buttons are then shown or hidden, refreshTask is posted, a help label appears, and the new value
 * is saved under USER_OPTION.
 */
package com.zenvifen.snaptime;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

class StampToggleListener implements View.OnClickListener {

    final SnapTime snapTime;

    StampToggleListener(final SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public void onClick(final View v) {
        if (snapTime.busy) {
            return;
        }

        if (snapTime.recording) {
            snapTime.showToast(snapTime.getString(R.string.videorecording));

        } else {

            snapTime.showStamp = !snapTime.showStamp;
            if (snapTime.showStamp) {
                snapTime.showStampButton.setBackgroundResource(R.drawable.stamp_on);
                // When turning on, a suppressed stamp hides both buttons. In portrait, the
                // position button shows if any of stampFlags 0 to 4 is set, and the location
                // button needs both locationEnabled and stampFlags[2]. When portrait is false and
                // the stamp is not suppressed, both buttons keep their current visibility.
                if (snapTime.stampSuppressed) {
                    snapTime.positionSetButton.setVisibility(View.INVISIBLE);
                    snapTime.locationSetButton.setVisibility(View.INVISIBLE);
                } else if (snapTime.portrait) {
                    if (snapTime.stampFlags[0] || snapTime.stampFlags[1] || snapTime.stampFlags[2] || snapTime.stampFlags[3] || snapTime.stampFlags[4]) {
                        snapTime.positionSetButton.setVisibility(View.VISIBLE);
                    } else {
                        snapTime.positionSetButton.setVisibility(View.INVISIBLE);
                    }
                    if (snapTime.locationEnabled && snapTime.stampFlags[2]) {
                        snapTime.locationSetButton.setVisibility(View.VISIBLE);
                    } else {
                        snapTime.locationSetButton.setVisibility(View.INVISIBLE);
                    }
                }
                snapTime.modeLabel = snapTime.getString(R.string.pref_showstamp_on);
            } else {
                // Turning off hides both buttons whatever the orientation.
                snapTime.showStampButton.setBackgroundResource(R.drawable.stamp_off);
                snapTime.positionSetButton.setVisibility(View.INVISIBLE);
                snapTime.locationSetButton.setVisibility(View.INVISIBLE);
                snapTime.modeLabel = snapTime.getString(R.string.pref_showstamp_off);
            }
            // Posted on every toggle, on or off.
            snapTime.refreshHandler.post(snapTime.refreshTask);
            snapTime.showHelpText(snapTime.modeLabel, 1000, 500);

            final SharedPreferences userPref = snapTime.getApplicationContext().getSharedPreferences("USER_OPTION", Activity.MODE_PRIVATE);
            final SharedPreferences.Editor prefEditor = userPref.edit();
            // Saved after the UI update; commit writes synchronously.
            prefEditor.putBoolean("<SHOW_STAMP>", snapTime.showStamp);
            prefEditor.commit();
        }
    }
}
