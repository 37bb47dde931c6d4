/*
 * Cycles the camera colour effect when its view is clicked. The click is ignored when there is no
 * camera, a recording is running, the activity is busy, or the preview holder has no surface.
 * Otherwise the preview is stopped and the next effect is applied through setColorEffect. A help
 * label is then shown, with a not-supported suffix when setColorEffect returns false. Finally the
 * camera settings are reapplied and the preview restarts.
 */
package com.zenvifen.snaptime;

import android.view.View;

class EffectToggleListener implements View.OnClickListener {

    final SnapTime snapTime;

    EffectToggleListener(final SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public void onClick(final View v) {
        if (snapTime.camera == null) {
            return;
        }
        if (snapTime.recording) {
            return;
        }
        if (snapTime.busy) {
            return;
        }
        // A holder whose surface is null blocks the click; a null holder does not.
        if ((snapTime.previewHolder != null) && (snapTime.previewHolder.getSurface() == null)) {
            return;
        }

        if (snapTime.recording) {
            snapTime.showToast(snapTime.getString(R.string.videorecording));
        } else {
            // Exceptions from this first stop are ignored, and previewing is left as it was.
            try {
                if (snapTime.previewing) {
                    snapTime.camera.stopPreview();
                }
            } catch (UnsupportedOperationException e) {
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            // Cycle the color effect: none -> mono -> sepia -> none
            switch (snapTime.colorEffect) {
                // colorEffect: 0 none, 1 mono, 2 sepia. Any other
                // value changes nothing, and the previous label is shown again.
                case 0:
                    if(snapTime.setColorEffect(snapTime.camera, 1)){
                        snapTime.modeLabel = snapTime.getString(R.string.pref_Mono);
                    }else{
                        snapTime.modeLabel = snapTime.getString(R.string.pref_Mono)+" : "+snapTime.getString(R.string.not_support);
                    }
                    // colorEffect advances even when setColorEffect returns false, so the next
                    // click tries the following effect.
                    snapTime.colorEffect = 1;
                    break;
                case 1:
                    if(snapTime.setColorEffect(snapTime.camera, 2)){
                        snapTime.modeLabel = snapTime.getString(R.string.pref_Sepia);
                    }else{
                        snapTime.modeLabel = snapTime.getString(R.string.pref_Sepia)+" : "+snapTime.getString(R.string.not_support);
                    }
                    snapTime.colorEffect = 2;
                    break;
                case 2:
                    if(snapTime.setColorEffect(snapTime.camera, 0)){
                        snapTime.modeLabel = snapTime.getString(R.string.pref_None);
                    }else{
                        snapTime.modeLabel = snapTime.getString(R.string.pref_None)+" : "+snapTime.getString(R.string.not_support);
                    }
                    snapTime.colorEffect = 0;
                    break;
                default:
                    break;
            }
            snapTime.showHelpText(snapTime.modeLabel, 1000, 500);
            // Any exception while stopping, configuring or restarting is swallowed, leaving
            // previewing as last set.
            try {
                if (snapTime.camera != null) {

                    if (snapTime.previewing) {
                        snapTime.camera.stopPreview();
                        snapTime.previewing = false;
                    }

                    // Settings are applied while the preview is stopped; previewing turns true
                    // only after startPreview returns.
                    snapTime.applyCameraSettings(snapTime.camera);

                    snapTime.camera.startPreview();
                    snapTime.previewing = true;
                }
            } catch (UnsupportedOperationException e) {
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
        }
    }
}
