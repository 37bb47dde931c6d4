/*
 * Opens the system location settings screen; request code 4321 comes back to the activity's
 * onActivityResult when that screen returns.
 */
package com.zenvifen.snaptime;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsClickListener implements android.content.DialogInterface.OnClickListener
{
	final UserSettingActivity activity;

	LocationSettingsClickListener(UserSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 4321);
	}
}
