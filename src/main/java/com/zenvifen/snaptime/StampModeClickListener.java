/*
 * Opens the stamp-mode dialog in portrait when the overlay surface exists; during recording it
 * shows a toast instead. The seven stampFlags are copied into a working array shared by the
 * dialog, StampModeChoiceListener and StampModeOkListener. Only OK writes that array back, so
 * Cancel leaves stampFlags untouched.
 */
package com.zenvifen.snaptime;

import android.app.AlertDialog;
import android.view.View;

class StampModeClickListener implements View.OnClickListener {

    final SnapTime snapTime;

    StampModeClickListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public void onClick(View v) {
        if (snapTime.portrait) {
            if (snapTime.overlayHolder != null) {
                if (snapTime.overlayHolder.getSurface() != null) {
                    if (!snapTime.recording) {
                        boolean[] stampChoice = new boolean[7];
                        for (int i = 0; i < 7; i++) stampChoice[i] = snapTime.stampFlags[i];

                        AlertDialog.Builder builder = new AlertDialog.Builder(snapTime);
                        // Not cancellable, so the dialog closes only through OK or Cancel, and
                        // each of them hides the system UI again.
                        builder.setCancelable(false);
                        builder.setMultiChoiceItems(R.array.stampMode, stampChoice, new StampModeChoiceListener(this, stampChoice));
                        builder.setPositiveButton(snapTime.getString(R.string.txtok), new StampModeOkListener(this, stampChoice));
                        builder.setNegativeButton(snapTime.getString(R.string.txtcancel), new StampModeCancelListener(this));
                        AlertDialog alert = builder.create();
                        alert.setTitle(snapTime.getString(R.string.pref_stampModeTitle));
                        alert.show();
                    } else {
                        snapTime.showToast(snapTime.getString(R.string.videorecording));
                    }
                }
            }
        }
    }
}
