/*
 * Closes the stamp-mode dialog without saving; stampFlags keep their values because the dialog
 * only edited a copy, and the system UI is hidden again.
 */
package com.zenvifen.snaptime;

import android.content.DialogInterface;

class StampModeCancelListener implements DialogInterface.OnClickListener {

    final StampModeClickListener stampModeListener;

    StampModeCancelListener(StampModeClickListener stampModeListener) {
        this.stampModeListener = stampModeListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        stampModeListener.snapTime.hideSystemUi();
    }
}
