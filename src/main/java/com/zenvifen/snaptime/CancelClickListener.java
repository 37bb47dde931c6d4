/*
 * Dialog button handler whose onClick dismisses the dialog it was pressed in, whatever button
 * index arrives.
 */
package com.zenvifen.snaptime;

import android.content.DialogInterface;

class CancelClickListener implements android.content.DialogInterface.OnClickListener
{
	final UserSettingActivity activity;

	CancelClickListener(UserSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
