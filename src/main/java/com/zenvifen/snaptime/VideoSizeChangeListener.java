/*
 * Saves the back camera video size chosen from the list and refreshes its summary. The index,
 * width and height are written to USER_OPTION from backVideoWidths and backVideoHeights, which
 * VideoSizeLoader fills.
 */
package com.zenvifen.snaptime;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.Preference;

class VideoSizeChangeListener implements Preference.OnPreferenceChangeListener
{
	final UserSettingActivity activity;

	VideoSizeChangeListener(UserSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String str;
		// The row index refers to backVideoWidths and backVideoHeights, which VideoSizeLoader
		// fills with FHD, HD and VGA sizes only.
		int idx = Integer.parseInt(newValue.toString());
		SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("USER_OPTION", Application.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("<VIDEO_SIZE_IDX>", idx);
		edit.putInt("<VIDEO_SIZE_WIDTH>", activity.backVideoWidths[idx]);
		edit.putInt("<VIDEO_SIZE_HEIGHT>", activity.backVideoHeights[idx]);
		edit.commit();
		str = String.valueOf(activity.backVideoWidths[idx]) + " x " + String.valueOf(activity.backVideoHeights[idx]);
		// The label depends on width only: 1920 gives "1920 x 1080 (FHD)", 640 gives VGA, and any
		// other width gets no suffix.
		switch (activity.backVideoWidths[idx]) {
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
		activity.backVideoSizePref.setSummary(str);
		// True accepts the change, so the list keeps the new row.
		return true;
	}

}
