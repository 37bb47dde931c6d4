/*
 * On each tap with the back camera idle, steps focusMode from 0 to 1 to 2 and back to 0, and skips
 * any step the camera's supported focus or scene modes do not allow. A successful step writes a
 * scene mode to the camera, updates the button image and shows the mode label. The value is then
 * stored under <FOCUS_MODE> and passed on through applyCameraSettings. Exceptions anywhere in the
 * step are swallowed, and focusMode keeps whatever was last assigned to it.
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.View;

// Clicks cycle between Continuous, Auto and HDR [if available] camera modes.
class FocusModeToggleListener implements View.OnClickListener {

    final SnapTime snapTime;

    FocusModeToggleListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    public void onClick(View v) {

        // With no camera, the front camera, or a busy camera, the tap does nothing.
        if (snapTime.camera != null && snapTime.backCamera && !snapTime.busy) {

            // Bails out before any change if the camera returns no parameters.
            if (snapTime.camera.getParameters() == null) return;

            // sm is reassigned to firstContained's result, so a null sm means the scene mode is
            // left unset.
            String af = "", sm = "";
            // cp is one snapshot of the parameters, and each setParameters call writes the whole
            // snapshot back.
            Camera.Parameters cp = snapTime.camera.getParameters();

            try {
                // Example: starting at 1 on a camera with no hdr scene mode, case 1 falls back to
                // continuous-picture and focusMode becomes 0, so the cycle runs 0 to 1 and back.
                switch (snapTime.focusMode) {
                    case 0:
                        // Continuous -> Auto focus if available ... set scene mode, too.
                        af = "auto";
                        // A non-null result from firstContained is treated as "supported". This
                        // block only sets the scene mode on cp. The focus mode itself changes only
                        // through focusMode, which applyCameraSettings gets after the switch.
                        if (snapTime.firstContained(cp.getSupportedFocusModes(), af) != null) {
                            sm = "auto";
                            // If the camera lists no auto scene mode, the scene mode stays as it
                            // is but focusMode still moves to 1.
                            sm = snapTime.firstContained(cp.getSupportedSceneModes(), sm);
                            if (sm != null) {
                                cp.setSceneMode(sm);
                                snapTime.camera.setParameters(cp);
                            }
                            snapTime.focusMode = 1;
                            snapTime.focusModeButton.setBackgroundResource(R.drawable.auto_mode);
                            snapTime.modeLabel = snapTime.getString(R.string.pref_Auto);
                            snapTime.showHelpText(snapTime.modeLabel, 1000, 500);
                        } else {
                            af = "continuous-picture";
                            if (snapTime.firstContained(cp.getSupportedFocusModes(), af) != null) {
                                sm = "auto";
                                sm = snapTime.firstContained(cp.getSupportedSceneModes(), sm);
                                if (sm != null) {
                                    cp.setSceneMode(sm);
                                    snapTime.camera.setParameters(cp);
                                }
                                // Reassigning 0 keeps the button, the label and the stored value
                                // in step even though the mode did not change.
                                snapTime.focusMode = 0;
                                snapTime.focusModeButton.setBackgroundResource(R.drawable.continuous_mode);
                                snapTime.modeLabel = snapTime.getString(R.string.pref_Continuous);
                                snapTime.showHelpText(snapTime.modeLabel, 1000, 500);
                            }
                        }
                        break;

                    case 1:
                        // Auto -> HDR scene mode ... if available
                        sm = "hdr";
                        // The assignment inside the test keeps the matched hdr name for
                        // setSceneMode.
                        if ((sm = snapTime.firstContained(cp.getSupportedSceneModes(), sm)) != null) {
                            cp.setSceneMode(sm);
                            snapTime.camera.setParameters(cp);
                            snapTime.focusMode = 2;
                            snapTime.focusModeButton.setBackgroundResource(R.drawable.hdr_mode);
                            snapTime.modeLabel = snapTime.getString(R.string.pref_HDR);
                            snapTime.showHelpText(snapTime.modeLabel, 1000, 500);
                        } else {
                            // Without hdr, the cycle goes straight back to continuous.
                            af = "continuous-picture";
                            // If continuous is also unsupported, nothing changes and focusMode
                            // stays 1.
                            if (snapTime.firstContained(cp.getSupportedFocusModes(), af) != null) {
                                sm = "auto";
                                sm = snapTime.firstContained(cp.getSupportedSceneModes(), sm);
                                if (sm != null) {
                                    cp.setSceneMode(sm);
                                    snapTime.camera.setParameters(cp);
                                }
                                snapTime.focusMode = 0;
                                snapTime.focusModeButton.setBackgroundResource(R.drawable.continuous_mode);
                                snapTime.modeLabel = snapTime.getString(R.string.pref_Continuous);
                                snapTime.showHelpText(snapTime.modeLabel, 1000, 500);
                            }
                        }
                        break;

                    case 2:
                        // HDR -> Continuous, or Auto if continuous focus is not available
                        af = "continuous-picture";
                        if (snapTime.firstContained(cp.getSupportedFocusModes(), af) != null) {
                            sm = "auto";
                            sm = snapTime.firstContained(cp.getSupportedSceneModes(), sm);
                            // If no auto scene mode is listed, setParameters is skipped and the
                            // camera keeps its current scene mode.
                            if (sm != null) {
                                cp.setSceneMode(sm);
                                snapTime.camera.setParameters(cp);
                            }
                            snapTime.focusMode = 0;
                            snapTime.focusModeButton.setBackgroundResource(R.drawable.continuous_mode);
                            snapTime.modeLabel = snapTime.getString(R.string.pref_Continuous);
                            snapTime.showHelpText(snapTime.modeLabel, 1000, 500);
                        } else {
                            af = "auto";
                            // If neither continuous nor auto is supported, focusMode stays at 2.
                            if (snapTime.firstContained(cp.getSupportedFocusModes(), af) != null) {
                                sm = "auto";
                                sm = snapTime.firstContained(cp.getSupportedSceneModes(), sm);
                                if (sm != null) {
                                    cp.setSceneMode(sm);
                                    snapTime.camera.setParameters(cp);
                                }
                                snapTime.focusMode = 1;
                                snapTime.focusModeButton.setBackgroundResource(R.drawable.auto_mode);
                                snapTime.modeLabel = snapTime.getString(R.string.pref_Auto);
                                snapTime.showHelpText(snapTime.modeLabel, 1000, 500);
                            }
                        }
                        break;
                }

                // Save preference.
                SharedPreferences prefs = snapTime.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Stored even when no branch changed focusMode, so the preference matches the
                // field after any tap that reaches this line.
                editor.putInt("<FOCUS_MODE>", snapTime.focusMode);
                editor.commit();
                snapTime.applyCameraSettings(snapTime.camera);

            } catch (UnsupportedOperationException e) {
                // If we got this far ... don't crash.
            }
            catch (RuntimeException e) {
                // If we got this far ... don't crash.
            } catch (Exception e) {
                // Camera failure goes here
            }
        }
    }
}
