/*
 * Cancel button of the user stamp dialog: dismisses it without changing the stored text or the
 * stamp, then hides the system UI again.
 */
package com.zenvifen.snaptime;

import android.content.DialogInterface;

class UserStampCancelListener2 implements DialogInterface.OnClickListener {

final UserStampEditClickListener parent;
	
	UserStampCancelListener2(UserStampEditClickListener parent) {
		this.parent = parent;
	}
	
    @Override
	public void onClick(DialogInterface dialog, int whichButton) {
    	dialog.dismiss();
    	parent.owner.hideSystemUi();
    }
}
