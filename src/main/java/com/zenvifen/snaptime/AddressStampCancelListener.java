/*
 * Closes the address stamp dialog without saving and hides the system UI again. The stored address
 * text and stamp flags are left unchanged.
 */
package com.zenvifen.snaptime;

import android.content.DialogInterface;

class AddressStampCancelListener implements DialogInterface.OnClickListener {

    final AddressStampClickListener owner;

    AddressStampCancelListener(AddressStampClickListener owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        owner.snapTime.hideSystemUi();
    }
}
