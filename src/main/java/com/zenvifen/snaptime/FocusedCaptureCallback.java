/*
 * Captures a picture once autofocus succeeds; when focus fails, nothing changes. On success the
 * touch ring turns green if a touch shot is pending, otherwise the focus ring does. The shutter
 * button then animates, exposure is locked, and takePicture is called in the way shutterSoundMode
 * picks.
 */
package com.zenvifen.snaptime;

import android.graphics.Color;
import android.hardware.Camera;

class FocusedCaptureCallback implements Camera.AutoFocusCallback {

    final SnapTime snapTime;

    FocusedCaptureCallback(final SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public void onAutoFocus(final boolean success, final Camera camera) {
        if (success) {
            if (snapTime.touchShotPending) {
                snapTime.touchRingView.setColorFilter(Color.GREEN);
            } else {
                snapTime.focusRingView.setColorFilter(Color.GREEN);
            }
            // Any exception is swallowed; pictureRequested then stays false, so a later focus
            // callback can try again.
            try {
                // pictureRequested guards against a second capture and is set after the switch,
                // even when no picture was taken.
                if (!snapTime.pictureRequested) {
                    snapTime.shutterButton.clearAnimation();
                    snapTime.shutterButton.startAnimation(snapTime.shutterAnimation);

                    // Locked before takePicture is called, and only on the first capture request.
                    snapTime.lockExposure(camera);

                    // Mode 0 passes shutterCallback. Modes 1 and 2 mute first and pass no shutter
                    // callback, and mode 1 also vibrates once takePicture returns. Any other mode
                    // takes no picture.
                    switch (snapTime.shutterSoundMode) {
                        case 0:
                            camera.takePicture(snapTime.shutterCallback, null, snapTime.pictureCallback);
                            break;
                        case 1:
                            snapTime.setSoundMuted(true);
                            camera.takePicture(null, null, snapTime.pictureCallback);
                            snapTime.vibrate();
                            break;
                        case 2:
                            snapTime.setSoundMuted(true);
                            camera.takePicture(null, null, snapTime.pictureCallback);
                            break;
                        default:
                            break;
                    }
                    snapTime.pictureRequested = true;
                }
            } catch (UnsupportedOperationException e) {
            } catch (RuntimeException e) {
            } catch (Exception e) {
            } finally {
                // Unmuted as soon as takePicture returns or throws, before the picture callback runs.
                snapTime.setSoundMuted(false);
            }
        }
    }
}
