/*
 * Steps the back camera's flash through a four-state cycle on each tap and persists the result.
 * The states are 0 off, 1 on, 2 auto and 3 torch, matching the labels and icons set in each case.
 * A step is taken only when firstContained yields the target mode from the supported list; from
 * auto, a missing torch mode falls back to off. The mode is written to the camera parameters,
 * shown as help text and stored under "<CAMERA_FLASH>", and the camera settings are then
 * reapplied. Taps do nothing without a flash, when backCamera is false or while busy; during
 * recording they show a toast.
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.View;

class FlashToggleListener implements View.OnClickListener {

    final SnapTime snapTime;

    FlashToggleListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public void onClick(View v) {
        if (snapTime.hasFlash && snapTime.backCamera && !snapTime.busy) {
            if (snapTime.recording)
                snapTime.showToast(snapTime.getString(R.string.videorecording));
            else {
                if (snapTime.camera != null) {
                    if (snapTime.camera.getParameters() != null) {
                        try {
                            Camera.Parameters parameters = snapTime.camera.getParameters();
                            String mode = null;
                            // When firstContained gives null, the case leaves flashMode, the label
                            // and the icon unchanged, so the same state is shown and saved again.
                            switch (snapTime.flashMode) {

                                case 0:
                                    mode = snapTime.firstContained(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_ON);
                                    if (mode != null) {
                                        snapTime.modeLabel = snapTime.getString(R.string.pref_FlashOn);
                                        snapTime.flashButton.setBackgroundResource(R.drawable.flash_on);
                                        snapTime.flashMode = 1;
                                    }
                                    break;

                                case 1:
                                    mode = snapTime.firstContained(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_AUTO);
                                    if (mode != null) {
                                        snapTime.modeLabel = snapTime.getString(R.string.pref_FlashAuto);
                                        snapTime.flashButton.setBackgroundResource(R.drawable.flash_auto);
                                        snapTime.flashMode = 2;
                                    }
                                    break;

                                case 2:
                                    mode = snapTime.firstContained(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_TORCH);
                                    if (mode != null) {
                                        snapTime.modeLabel = snapTime.getString(R.string.pref_FlashTorch);
                                        snapTime.flashButton.setBackgroundResource(R.drawable.flash_torch);
                                        snapTime.flashMode = 3;
                                    } else {
                                        mode = snapTime.firstContained(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_OFF);
                                        if (mode != null) {
                                            snapTime.modeLabel = snapTime.getString(R.string.pref_FlashOff);
                                            snapTime.flashButton.setBackgroundResource(R.drawable.flash_off);
                                            snapTime.flashMode = 0;
                                        }
                                    }
                                    break;

                                case 3:
                                    mode = snapTime.firstContained(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_OFF);
                                    if (mode != null) {
                                        snapTime.modeLabel = snapTime.getString(R.string.pref_FlashOff);
                                        snapTime.flashButton.setBackgroundResource(R.drawable.flash_off);
                                        snapTime.flashMode = 0;
                                    }
                                    break;
                            }

                            // Parameters are written back only when a mode was found, so
                            // setFlashMode is never handed null here.
                            if (mode != null) {
                                parameters.setFlashMode(mode);
                                snapTime.camera.setParameters(parameters);
                            }

                            snapTime.showHelpText(snapTime.modeLabel, 1000, 500);

                            SharedPreferences settings = snapTime.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt("<CAMERA_FLASH>", snapTime.flashMode);
                            editor.commit();
                        } catch (UnsupportedOperationException e) {
                        } catch (RuntimeException e) {
                        } catch (Exception e) {
                        }

                        // Runs whether or not the block above threw, since every exception there
                        // is swallowed.
                        snapTime.applyCameraSettings(snapTime.camera);
                    }
                }
            }
        }
    }
}
