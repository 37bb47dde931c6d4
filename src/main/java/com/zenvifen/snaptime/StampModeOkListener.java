/*
 * Commits the dialog's working choices to stampFlags, saves each of the seven under its own key
 * and hides the system UI. When location is enabled, the GPS mode button is shown only if location
 * stamping is on and gpsOn is set. If location stamping is on, at most one warning toast appears,
 * chosen in order: permission denied, location service off, or an address shorter than two
 * characters.
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

class StampModeOkListener implements DialogInterface.OnClickListener {

    final StampModeClickListener stampModeListener;
    private final boolean[] stampChoice;

    StampModeOkListener(StampModeClickListener stampModeListener, boolean[] stampChoice) {
        this.stampModeListener = stampModeListener;
        this.stampChoice = stampChoice;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Copied element by element into the existing array, so every holder of stampFlags sees
        // the new values.
        for (int i = 0; i < 7; i++)
            stampModeListener.snapTime.stampFlags[i] = stampChoice[i];

        SharedPreferences settings = stampModeListener.snapTime.getApplicationContext()
                .getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("<DATE_STAMP>", stampModeListener.snapTime.stampFlags[0]);
        editor.putBoolean("<TIME_STAMP>", stampModeListener.snapTime.stampFlags[1]);

        // Without locationEnabled, the stored location flag is left as it was.
        if (stampModeListener.snapTime.locationEnabled)
            editor.putBoolean("<LOCATION_STAMP>", stampModeListener.snapTime.stampFlags[2]);

        editor.putBoolean("<USER_INPUT_LOCATION>", stampModeListener.snapTime.stampFlags[3]);
        editor.putBoolean("<USER_INPUT_MEMO>", stampModeListener.snapTime.stampFlags[4]);
        editor.putBoolean("<USER_INPUT_MEMO_QRCODE>", stampModeListener.snapTime.stampFlags[5]);
        editor.putBoolean("<USER_INPUT_MEMO_WATERMARK>", stampModeListener.snapTime.stampFlags[6]);

        editor.commit();

        stampModeListener.snapTime.hideSystemUi();

        if (stampModeListener.snapTime.locationEnabled) {
            if (stampModeListener.snapTime.stampFlags[2] && stampModeListener.snapTime.gpsOn) {
                stampModeListener.snapTime.gpsModeButton.setVisibility(View.VISIBLE);
            } else {
                stampModeListener.snapTime.gpsModeButton.setVisibility(View.INVISIBLE);
            }
            if (stampModeListener.snapTime.stampFlags[2]) {
                if (stampModeListener.snapTime.locationPermissionDenied) {
                    stampModeListener.snapTime.showToast(stampModeListener.snapTime.getString(R.string.location_permission_error));
                } else if (stampModeListener.snapTime.locationServiceOff) {
                    stampModeListener.snapTime.showToast(stampModeListener.snapTime.getString(R.string.location_set_error));
                } else if (stampModeListener.snapTime.addressText.length() < 2) {
                    stampModeListener.snapTime.showToast(stampModeListener.snapTime.getString(R.string.photolocation_search));
                }
            }
        }
    }
}
