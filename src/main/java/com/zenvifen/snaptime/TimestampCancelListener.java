/*
 * Cancel button of the timestamp dialog: dismisses it without changing the stored text or the
 * stamp, then hides the system UI again.
 */
package com.zenvifen.snaptime;

import android.content.DialogInterface;

class TimestampCancelListener implements DialogInterface.OnClickListener {

	final TimestampEditClickListener parent;

    TimestampCancelListener(TimestampEditClickListener parent) {
      this.parent = parent;
    }

    @Override
	public void onClick(DialogInterface dialog, int whichButton) {
    	dialog.dismiss();
    	parent.owner.hideSystemUi();
    } 	
}
