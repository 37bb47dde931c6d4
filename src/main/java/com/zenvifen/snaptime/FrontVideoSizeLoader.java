package com.zenvifen.snaptime;

import android.app.Application;
import android.content.SharedPreferences;
import android.hardware.Camera;

import java.util.List;

/**
 * Fills the front camera list with only 1920x1080, 1280x720 and 640x480 from the picture sizes,
 * and stores them in frontVideoWidths and frontVideoHeights for FrontVideoSizeChangeListener.
 */
class FrontVideoSizeLoader implements PreferenceChangeListener
{
	final UserSettingActivity activity;

	FrontVideoSizeLoader(UserSettingActivity activity) {
		this.activity = activity;
	}

	// fills the list with the front camera's FHD, HD and VGA sizes
	@SuppressWarnings("deprecation")
	@Override
	public void onListPreferenceSelected(MyDynamicListPreference preference) {
		List<Camera.Size> supportedSize;
		Camera camera = null;
		try {
			int camIdx = activity.findFrontCameraId();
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
			// 999 means no index has been saved yet. A saved index is applied as it is.
			int idx = pref.getInt("<FRONT_VIDEO_SIZE_IDX>", 999);
			// BUILD VIDEO SIZE ARRAY WITH ONLY HD, FHD, VGA SIZES:
			int[] tempWidth = new int[supportedSize.size()];
			// Sized for every supported size because the number of matches is unknown. Only the
			// first newSize slots get filled.
			int[] tempHeight = new int[supportedSize.size()];
			int newSize = 0;
			for (int i = 0; i < supportedSize.size(); i++) {
				if ((supportedSize.get(i).width == 1920 && supportedSize.get(i).height == 1080) || // FHD
					(supportedSize.get(i).width == 1280 && supportedSize.get(i).height == 720) || // HD
					(supportedSize.get(i).width ==  640 && supportedSize.get(i).height == 480)) { // VGA
					tempWidth[newSize] = supportedSize.get(i).width;
					tempHeight[newSize] = supportedSize.get(i).height;
					newSize++;
				}
			}
			// When no size matches, newSize is 0, both lists are empty and no default is stored.
			String[] entries = new String[newSize];
			String[] values = new String[newSize];
			int defSizeIdx = 0;
			activity.frontVideoWidths = new int[newSize];
			activity.frontVideoHeights = new int[newSize];
			for (int i = 0; i < newSize; i++) {
				activity.frontVideoWidths[i] = tempWidth[i];
				activity.frontVideoHeights[i] = tempHeight[i];
				// Stays at row 0 when no size equals frontVideoWidth x frontVideoHeight.
				if (activity.frontVideoWidths[i] == activity.frontVideoWidth && activity.frontVideoHeights[i] == activity.frontVideoHeight)
					defSizeIdx = i;
				entries[i] = String.valueOf(tempWidth[i]) + " x " + String.valueOf(tempHeight[i]);
				// A width-only label is unambiguous here, because only the three filtered sizes
				// reach this loop.
				if (tempWidth[i] == 640) { // VGA
					entries[i] += " (VGA)";
				}
				if (tempWidth[i] == 1280) { // HD
					entries[i] += " (HD)";
				}
				if (tempWidth[i] == 1920) { // FHD
					entries[i] += " (FHD)";
				}
				values[i] = Integer.toString(i);
			}
			preference.setEntries(entries);
			preference.setEntryValues(values);
			if (newSize == 0)
				return;
			// 설정값 없을시(맨처음 사용시) 기본값으로 셋팅.
			if (idx == 999) {
				preference.setValueIndex(defSizeIdx);
				pref = activity.getApplicationContext().getSharedPreferences("USER_OPTION", Application.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putInt("<FRONT_VIDEO_SIZE_IDX>", defSizeIdx);
				edit.putInt("<FRONT_VIDEO_SIZE_WIDTH>", activity.frontVideoWidths[defSizeIdx]);
				edit.putInt("<FRONT_VIDEO_SIZE_HEIGHT>", activity.frontVideoHeights[defSizeIdx]);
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
