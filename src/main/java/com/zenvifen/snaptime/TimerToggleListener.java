/*
 * Steps the self-timer through 0, 2, 5, 10, 20 and 30 seconds and back to 0 on each tap, when
 * cameraMode is 1 or more and not busy. It updates the countdown text, button icon and help label
 * to match, and saves the value under "<CAMERA_TIMER>".
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

class TimerToggleListener implements View.OnClickListener {

    final SnapTime snapTime;

    TimerToggleListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public void onClick(View v) {
        if (snapTime.cameraMode >= 1 && !snapTime.busy) {
            // A value not in this list is left as it is and only redisplayed and saved again.
            switch (snapTime.timerSeconds) {

                case 0:
                    snapTime.timerSeconds = 2;
                    break;
                case 2:
                    snapTime.timerSeconds = 5;
                    break;
                case 5:
                    snapTime.timerSeconds = 10;
                    break;
                case 10:
                    snapTime.timerSeconds = 20;
                    break;
                case 20:
                    snapTime.timerSeconds = 30;
                    break;
                case 30:
                    snapTime.timerSeconds = 0;
                    break;
            }

            if (snapTime.timerSeconds > 0) {
                snapTime.timerCountText.clearAnimation();
                snapTime.timerCountText.setText(String.valueOf(snapTime.timerSeconds));
                snapTime.timerCountText.setVisibility(View.VISIBLE);
                // For example, with timerSeconds 5 the label is the on text, a space, 5, then the
                // seconds text.
                snapTime.modeLabel = snapTime.getString(R.string.pref_SelfTimerOn) + " " + snapTime.timerSeconds +
                        snapTime.getString(R.string.pref_SelfTimerSec);
                snapTime.timerButton.setBackgroundResource(R.drawable.timer_on);
            } else {
                snapTime.timerCountText.clearAnimation();
                snapTime.timerCountText.setText("");
                snapTime.timerCountText.setVisibility(View.INVISIBLE);
                snapTime.modeLabel = snapTime.getString(R.string.pref_SelfTimerOff);
                snapTime.timerButton.setBackgroundResource(R.drawable.timer_off);
            }

            snapTime.showHelpText(snapTime.modeLabel, 1000, 500);

            SharedPreferences settings = snapTime.getApplicationContext()
                    .getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("<CAMERA_TIMER>", snapTime.timerSeconds);
            editor.commit();
        }
    }
}
