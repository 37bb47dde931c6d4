/*
 * Persists a back camera photo size chosen in the list and updates the preference summary. The
 * index, width and height are written together to USER_OPTION from arrays that PhotoSizeLoader
 * fills, so it must have run for this preference.
 */
package com.zenvifen.snaptime;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.Preference;

class PhotoSizeChangeListener implements Preference.OnPreferenceChangeListener
{
	final UserSettingActivity activity;

	PhotoSizeChangeListener(UserSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String str;
		// The new value is a row index as a string, so it must index backPhotoWidths and
		// backPhotoHeights as PhotoSizeLoader filled them.
		int idx = Integer.parseInt(newValue.toString());
		SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("USER_OPTION", Application.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("<PHOTO_SIZE_IDX>", idx);
		edit.putInt("<PHOTO_SIZE_WIDTH>", activity.backPhotoWidths[idx]);
		edit.putInt("<PHOTO_SIZE_HEIGHT>", activity.backPhotoHeights[idx]);
		edit.commit();
		// E.g. a row holding 1600 x 1200 gives "1600 x 1200", plus the aspectRatioText result in
		// parentheses when that text is not empty.
		str = String.valueOf(activity.backPhotoWidths[idx]) + " x " + String.valueOf(activity.backPhotoHeights[idx]);
		String arStr = activity.aspectRatioText(activity.backPhotoWidths[idx], activity.backPhotoHeights[idx]);
		if (arStr.length() > 0)
			str = str + " (" + arStr + ")";
		activity.backCameraSizePref.setSummary(str);
		return true;
	}

}
