/*
 * Persists a date format choice by finding the picked value in the activity's newDateFormatPref
 * and saving its position to USER_OPTION.
 */
package com.zenvifen.snaptime;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.Preference;

class DateFormatChangeListener implements Preference.OnPreferenceChangeListener
{
	final UserSettingActivity activity;

	DateFormatChangeListener(UserSettingActivity activity) {
		this.activity = activity;
	}

	// date format
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		int idx;
		String val = newValue.toString();
		idx = activity.newDateFormatPref.findIndexOfValue(val);
		// A value missing from the list (index -1) writes nothing, but true is still returned, so
		// the preference keeps it anyway.
		if (idx != -1) {
			// save setting...
			SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("USER_OPTION", Application.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			// Stored 1-based, e.g. index 2 is saved as 3.
			edit.putInt("<NEW_DATE_FORMAT>", idx+1);
			edit.commit();
		}
		return true;
	}

}
