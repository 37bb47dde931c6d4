/*
 * Dialog click handler that closes the dialog on any button; the which index is ignored, so one
 * instance fits every button.
 */
package com.zenvifen.snaptime;

import android.content.DialogInterface;

class DismissClickListener implements android.content.DialogInterface.OnClickListener
{
	final UserSettingActivity activity;

	DismissClickListener(UserSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
