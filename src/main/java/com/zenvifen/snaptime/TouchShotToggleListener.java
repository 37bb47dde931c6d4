/*
 * Toggles touch-shot when cameraMode is 1 or more, the range in which ResultReturnClickListener
 * works on lastPhoto. A busy activity or a lower cameraMode leaves the click with no effect.
 * Otherwise touchShotEnabled flips, the button image and help label follow the new state, and the
 * value is saved under USER_OPTION.
 */
package com.zenvifen.snaptime;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

class TouchShotToggleListener implements View.OnClickListener {

    final SnapTime snapTime;

    TouchShotToggleListener(final SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public void onClick(final View v) {
        if (snapTime.cameraMode >= 1) {
            if (snapTime.busy) {
                return;
            }

            // Unlike the stamp toggle, recording is not checked here.
            snapTime.touchShotEnabled = !snapTime.touchShotEnabled;
            if (snapTime.touchShotEnabled) {
                snapTime.touchShotButton.setBackgroundResource(R.drawable.touch_shot_on);
                snapTime.modeLabel = snapTime.getString(R.string.pref_touchshot_on);
            } else {
                snapTime.touchShotButton.setBackgroundResource(R.drawable.touch_shot_off);
                snapTime.modeLabel = snapTime.getString(R.string.pref_touchshot_off);
            }
            snapTime.showHelpText(snapTime.modeLabel, 1000, 500);

            final SharedPreferences userPref = snapTime.getApplicationContext().getSharedPreferences("USER_OPTION", Activity.MODE_PRIVATE);
            final SharedPreferences.Editor prefEditor = userPref.edit();
            prefEditor.putBoolean("<TOUCH_SHOT>", snapTime.touchShotEnabled);
            prefEditor.commit();
        }
    }
}
