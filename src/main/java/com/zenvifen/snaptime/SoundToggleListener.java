/*
 * Cycles the shutter sound setting on each tap: 0 on, 1 vibrate, 2 off, then back to 0. Each step
 * updates the label and button icon and stores the mode under "<SHUTTER_SOUND>". The camera's own
 * shutter sound is switched only on API 17 and later, where enableShutterSound exists; on earlier
 * versions only the mode, label and stored value change. Taps are ignored without a camera, while
 * busy, or when cameraMode is below 1.
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

class SoundToggleListener implements View.OnClickListener {

    final SnapTime snapTime;

    SoundToggleListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public void onClick(View v) {
        if (snapTime.camera != null) {
            if (snapTime.cameraMode >= 1 && !snapTime.busy) {
                try {
                    switch (snapTime.shutterSoundMode) {

                        case 0:
                            // shutterSoundMode is set before enableShutterSound, so if that call
                            // throws, the catch keeps the new mode while the label, icon and
                            // stored value stay at the old ones.
                            snapTime.shutterSoundMode = 1;
                            if (Build.VERSION.SDK_INT >= 17) snapTime.camera.enableShutterSound(false);
                            snapTime.modeLabel = snapTime.getString(R.string.pref_SoundVib);
                            snapTime.soundButton.setBackgroundResource(R.drawable.sound_vib);
                            break;

                        case 1:
                            snapTime.shutterSoundMode = 2;
                            // Modes 1 and 2 both silence the camera; here they differ only in
                            // label and icon.
                            if (Build.VERSION.SDK_INT >= 17) snapTime.camera.enableShutterSound(false);
                            snapTime.modeLabel = snapTime.getString(R.string.pref_SoundOff);
                            snapTime.soundButton.setBackgroundResource(R.drawable.sound_off);
                            break;

                        case 2:
                            snapTime.shutterSoundMode = 0;
                            if (Build.VERSION.SDK_INT >= 17) snapTime.camera.enableShutterSound(true);
                            snapTime.modeLabel = snapTime.getString(R.string.pref_SoundOn);
                            snapTime.soundButton.setBackgroundResource(R.drawable.sound_on);
                            break;
                    }

                    snapTime.showHelpText(snapTime.modeLabel, 1000, 500);

                    SharedPreferences settings = snapTime.getApplicationContext()
                            .getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("<SHUTTER_SOUND>", snapTime.shutterSoundMode);
                    editor.commit();
                } catch (UnsupportedOperationException e) {
                } catch (RuntimeException e) {
                } catch (Exception e) {
                }
            }
        }
    }
}
