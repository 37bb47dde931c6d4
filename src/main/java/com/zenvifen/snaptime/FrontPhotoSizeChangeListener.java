/*
 * Reacts to a new front camera photo size by saving the chosen row index with its width and height
 * under USER_OPTION and rewriting the summary to show that size. It relies on frontPhotoWidths and
 * frontPhotoHeights having been filled by FrontPhotoSizeLoader first.
 */
package com.zenvifen.snaptime;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.Preference;

class FrontPhotoSizeChangeListener implements Preference.OnPreferenceChangeListener
{
	final UserSettingActivity activity;

	FrontPhotoSizeChangeListener(UserSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String str;
		// The new value is a row index as a string, so it must index frontPhotoWidths and
		// frontPhotoHeights as FrontPhotoSizeLoader filled them.
		int idx = Integer.parseInt(newValue.toString());
		SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("USER_OPTION", Application.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("<FRONT_PHOTO_SIZE_IDX>", idx);
		// The pixel size is written next to the index, so all three keys describe the same row.
		edit.putInt("<FRONT_PHOTO_SIZE_WIDTH>", activity.frontPhotoWidths[idx]);
		edit.putInt("<FRONT_PHOTO_SIZE_HEIGHT>", activity.frontPhotoHeights[idx]);
		edit.commit();
		// The summary reads, e.g., "1280 x 960", with the aspectRatioText result added in
		// parentheses only when it is not empty.
		str = String.valueOf(activity.frontPhotoWidths[idx]) + " x " + String.valueOf(activity.frontPhotoHeights[idx]);
		String arStr = activity.aspectRatioText(activity.frontPhotoWidths[idx], activity.frontPhotoHeights[idx]);
		if (arStr.length() > 0)
			str = str + " (" + arStr + ")";
		activity.frontCameraSizePref.setSummary(str);
		// Returning true lets the list preference store the new value as well.
		return true;
	}

}
