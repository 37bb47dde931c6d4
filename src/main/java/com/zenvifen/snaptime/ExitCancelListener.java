/*
 * Dialog button handler that cancels the dialog and then hides the system UI again.
 */
package com.zenvifen.snaptime;

import android.content.DialogInterface;

class ExitCancelListener implements DialogInterface.OnClickListener {

	final MyPhotoStamp owner;

    ExitCancelListener(MyPhotoStamp owner) {
      this.owner = owner;
    }

	@Override
	public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        owner.hideSystemUi();
	}
}
