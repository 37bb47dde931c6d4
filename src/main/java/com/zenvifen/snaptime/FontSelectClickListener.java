/*
 * Saves the tapped font row to USER_OPTION as a 1-based number.
 */
package com.zenvifen.snaptime;

import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class FontSelectClickListener implements android.content.DialogInterface.OnClickListener
{
	final UserSettingActivity activity;

	FontSelectClickListener(UserSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("USER_OPTION", Application.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// Row 2 is stored as 3; FontListAdapter subtracts one again to find the checked row.
		edit.putInt("<STAMP_FONT>", which + 1);
		edit.commit();
	}

}
