/*
 * Closes the user stamp dialog without saving, then hides the system UI again. The stored user
 * stamp text is left unchanged.
 */
package com.zenvifen.snaptime;

import android.content.DialogInterface;

class UserStampCancelListener implements DialogInterface.OnClickListener {

    final UserStampClickListener owner;

    UserStampCancelListener(UserStampClickListener owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        owner.snapTime.hideSystemUi();
    }
}
