/*
 * Handles OK on the error log dialog by closing it and hiding the system UI. The log file was
 * already deleted when the dialog opened.
 */
package com.zenvifen.snaptime;

import android.content.DialogInterface;

class ErrorLogDialogClickListener implements DialogInterface.OnClickListener {

    final ErrorLogLongClickListener owner;

    ErrorLogDialogClickListener(ErrorLogLongClickListener owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        owner.snapTime.hideSystemUi();
    }
}
