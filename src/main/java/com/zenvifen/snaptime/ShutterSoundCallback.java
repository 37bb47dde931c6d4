/*
 * Camera shutter callback whose onShutter does nothing; the SnapTime reference it stores is not
 * read.
 */
package com.zenvifen.snaptime;

import android.hardware.Camera;

class ShutterSoundCallback implements Camera.ShutterCallback {

    final SnapTime snapTime;

    ShutterSoundCallback(
            SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public void onShutter() {
    }
}
