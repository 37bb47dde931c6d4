/*
 * Fills the back camera photo size list each time the preference is opened. It opens the back
 * camera and turns each supported picture size into an entry labelled with its size and aspect
 * text, and backPhotoWidths and backPhotoHeights receive the same rows. The stored index is then
 * selected, or on first use a default is chosen and saved. Exceptions are swallowed, and the
 * camera is released in finally.
 */
package com.zenvifen.snaptime;

import android.app.Application;
import android.content.SharedPreferences;
import android.hardware.Camera;

import java.util.List;

/**
 * Fills the back camera's photo size list and backPhotoWidths and backPhotoHeights, which
 * PhotoSizeChangeListener indexes.
 */
class PhotoSizeLoader implements PreferenceChangeListener
{
	final UserSettingActivity activity;

	PhotoSizeLoader(UserSettingActivity activity) {
		this.activity = activity;
	}

	// fills the list with the back camera's supported picture sizes
	@SuppressWarnings("deprecation")
	@Override
	public void onListPreferenceSelected(MyDynamicListPreference preference) {
		List<Camera.Size> supportedSize;
		Camera camera = null;
		String aspectRatio;
		try {
			// A negative id means there is no back camera; the early return skips the open, so
			// finally releases nothing.
			int camIdx = activity.findBackCameraId();
			if (camIdx < 0)
				return;
			camera = Camera.open(camIdx);
			if (camera.getParameters() == null)
				return;
			supportedSize = camera.getParameters().getSupportedPictureSizes();
			// 널값 또는 빈 리스트 검사.
			if (supportedSize == null || supportedSize.isEmpty()) {
				return;
			}
			SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("USER_OPTION", Application.MODE_PRIVATE);
			// 999 stands for no saved size yet.
			int idx = pref.getInt("<PHOTO_SIZE_IDX>", 999);
			String[] entries = new String[supportedSize.size()];
			String[] values = new String[supportedSize.size()];
			activity.backPhotoWidths = new int[supportedSize.size()];
			activity.backPhotoHeights = new int[supportedSize.size()];
			int defSizeIdx = 0;
			int i;
			for (i = 0; i < supportedSize.size(); i++) {
				activity.backPhotoWidths[i] = supportedSize.get(i).width;
				activity.backPhotoHeights[i] = supportedSize.get(i).height;
				// The default row is whichever matches backPhotoWidth and backPhotoHeight, the
				// last if several do, and 0 when none does.
				if (activity.backPhotoWidths[i] == activity.backPhotoWidth && activity.backPhotoHeights[i] == activity.backPhotoHeight)
					defSizeIdx = i;
				entries[i] = String.valueOf(supportedSize.get(i).width) + " x " + String.valueOf(supportedSize.get(i).height);
				aspectRatio = activity.aspectRatioText(supportedSize.get(i).width, supportedSize.get(i).height);
				if (aspectRatio.length() > 0)
					entries[i] = entries[i] + " (" + aspectRatio + ")";
				// Position strings "0", "1" and so on are what PhotoSizeChangeListener later
				// parses back into array indexes.
				values[i] = Integer.toString(i);
			}
			preference.setEntries(entries);
			preference.setEntryValues(values);
			// 설정값 없을시(맨처음 사용시) 기본값으로 셋팅.
			if (idx == 999) {
				// Selecting the default before saving it keeps the list's checked row and the
				// stored keys on the same entry.
				preference.setValueIndex(defSizeIdx);
				pref = activity.getApplicationContext().getSharedPreferences("USER_OPTION", Application.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putInt("<PHOTO_SIZE_IDX>", defSizeIdx);
				edit.putInt("<PHOTO_SIZE_WIDTH>", activity.backPhotoWidths[defSizeIdx]);
				edit.putInt("<PHOTO_SIZE_HEIGHT>", activity.backPhotoHeights[defSizeIdx]);
				edit.commit();
			} else // 기설정값 있을 경우 설정값만큼으로.
				preference.setValueIndex(idx);
		} catch (UnsupportedOperationException e) {
		} catch (RuntimeException e) {
		} catch (Exception e) {
		} finally {
			// released on every way out, or the camera stays held until the process dies
			if (camera != null)
				camera.release();
		}
	}
}
