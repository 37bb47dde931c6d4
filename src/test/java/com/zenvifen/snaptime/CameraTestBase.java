package com.zenvifen.snaptime;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.zenvifen.snaptime.stubs.StandInCamera;
import com.zenvifen.snaptime.stubs.StandInGeocoder;
import com.zenvifen.snaptime.stubs.StandInMediaScanner;
import com.zenvifen.snaptime.stubs.StandInSurface;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The stand-in devices, the app's permissions and the camera screen as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInCamera.class, StandInSurface.class, StandInGeocoder.class, StandInMediaScanner.class})
public abstract class CameraTestBase {
    ActivityController<SnapTime> controller;
    SnapTime snapTime;

    @Before
    public void installDevices() {
        StandInCamera.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    SnapTime startCamera() {
        controller = Robolectric.buildActivity(SnapTime.class).setup();
        snapTime = controller.get();
        idle();
        return snapTime;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
