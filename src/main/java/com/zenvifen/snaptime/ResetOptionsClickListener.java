/*
 * Turns off the photo location and GPS options, greys out the GPS and address format settings,
 * then closes the dialog.
 */
package com.zenvifen.snaptime;

import android.content.DialogInterface;

class ResetOptionsClickListener implements android.content.DialogInterface.OnClickListener
{
	final UserSettingActivity activity;

	ResetOptionsClickListener(UserSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.photoLocationPref.setChecked(false);
		activity.gpsPref.setChecked(false);
		activity.gpsPref.setEnabled(false);
		activity.addressFormatPref.setEnabled(false);
		dialog.dismiss();
	}
}
