/*
 * Saves the front camera video size picked from the list by writing the row index, width and
 * height to USER_OPTION, and shows the size with a resolution tag in the summary. frontVideoWidths
 * and frontVideoHeights must already hold the rows FrontVideoSizeLoader built.
 */
package com.zenvifen.snaptime;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.Preference;

class FrontVideoSizeChangeListener implements Preference.OnPreferenceChangeListener
{
	final UserSettingActivity activity;

	FrontVideoSizeChangeListener(UserSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String str;
		// The row index refers to frontVideoWidths and frontVideoHeights, which FrontVideoSizeLoader
		// fills with FHD, HD and VGA sizes only.
		int idx = Integer.parseInt(newValue.toString());
		SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("USER_OPTION", Application.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("<FRONT_VIDEO_SIZE_IDX>", idx);
		edit.putInt("<FRONT_VIDEO_SIZE_WIDTH>", activity.frontVideoWidths[idx]);
		edit.putInt("<FRONT_VIDEO_SIZE_HEIGHT>", activity.frontVideoHeights[idx]);
		edit.commit();
		str = String.valueOf(activity.frontVideoWidths[idx]) + " x " + String.valueOf(activity.frontVideoHeights[idx]);
		// The tag follows the width alone, so 1280 x 720 becomes "1280 x 720 (HD)"; a width other
		// than 640, 1280 or 1920 gets no tag.
		switch (activity.frontVideoWidths[idx]) {
			case 640:
				str += " (VGA)";
				break;
			case 1280:
				str += " (HD)";
				break;
			case 1920:
				str += " (FHD)";
				break;
		}
		activity.frontVideoSizePref.setSummary(str);
		return true;
	}

}
