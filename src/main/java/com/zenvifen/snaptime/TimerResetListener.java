/*
 * On a long press, turns the self-timer off if it is running. timerSeconds is set to 0, the
 * countdown text is cleared and hidden, the button and label show off, and 0 is saved under
 * "<CAMERA_TIMER>".
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

class TimerResetListener implements View.OnLongClickListener {

    final SnapTime snapTime;

    TimerResetListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean consumed = false;

        if (snapTime.cameraMode >= 1 && !snapTime.busy) {
            if (snapTime.timerSeconds > 0) {
                snapTime.timerSeconds = 0;
                snapTime.timerCountText.clearAnimation();
                snapTime.timerCountText.setText("");
                snapTime.timerCountText.setVisibility(View.INVISIBLE);
                snapTime.modeLabel = snapTime.getString(R.string.pref_SelfTimerOff);
                snapTime.timerButton.setBackgroundResource(R.drawable.timer_off);

                snapTime.showHelpText(snapTime.modeLabel, 1000, 500);

                SharedPreferences settings = snapTime.getApplicationContext()
                        .getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("<CAMERA_TIMER>", snapTime.timerSeconds);
                editor.commit();
            }

            // The press is consumed whenever cameraMode is 1 or more and the app is not busy, even
            // if the timer was already off, so the ordinary click does not also run; otherwise it
            // returns false.
            consumed = true;
        }

        return consumed;
    }
}
