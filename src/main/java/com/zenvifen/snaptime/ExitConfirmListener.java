/*
 * Confirm button handler that leaves the screen through the activity's back-press handling after
 * clearing the unsaved flag.
 */
package com.zenvifen.snaptime;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {

	final MyPhotoStamp owner;

    ExitConfirmListener(MyPhotoStamp owner) {
      this.owner = owner;
    }

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Cleared before onBackPressed runs, so the back handling sees no pending changes.
		owner.unsaved = false;
		owner.hideSystemUi();
		owner.onBackPressed();
	}
}
