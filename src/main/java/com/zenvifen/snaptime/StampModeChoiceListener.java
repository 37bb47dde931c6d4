/*
 * Keeps pairs of stamp choices mutually exclusive while the multi-choice dialog is open, editing
 * the working array it shares with StampModeOkListener. Items 2 and 3 exclude each other, as do
 * items 4 and 5. Checking one clears the other both in the array and in the list view. The system
 * UI is hidden after every click.
 */
package com.zenvifen.snaptime;

import android.app.AlertDialog;
import android.content.DialogInterface;

class StampModeChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    final StampModeClickListener stampModeListener;
    private final boolean[] stampChoice;

    StampModeChoiceListener(StampModeClickListener stampModeListener, boolean[] stampChoice) {
        this.stampModeListener = stampModeListener;
        this.stampChoice = stampChoice;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Without locationEnabled, checking item 2 is undone at once, so it cannot be selected.
        if (which == 2 && isChecked) {
            if (stampModeListener.snapTime.locationEnabled) {
                stampChoice[3] = false;
                ((AlertDialog) dialog).getListView().setItemChecked(3, false);
            } else {
                stampChoice[2] = false;
                ((AlertDialog) dialog).getListView().setItemChecked(2, false);
            }
        } else if (which == 3 && isChecked) {
            stampChoice[2] = false;
            ((AlertDialog) dialog).getListView().setItemChecked(2, false);
        } else if (which == 4 && isChecked) {
            stampChoice[5] = false;
            ((AlertDialog) dialog).getListView().setItemChecked(5, false);
        } else if (which == 5 && isChecked) {
            // Checking 5 also posts qrCodeTask, but only when userStampText is not empty.
            if (stampModeListener.snapTime.userStampText.length() > 0) {
                stampModeListener.snapTime.qrCodeHandler.post(stampModeListener.snapTime.qrCodeTask);
            }
            stampChoice[4] = false;
            ((AlertDialog) dialog).getListView().setItemChecked(4, false);
        } else {
            // Covers items 0, 1 and 6, and every uncheck.
            stampChoice[which] = isChecked;
        }
        stampModeListener.snapTime.hideSystemUi();
    }
}
