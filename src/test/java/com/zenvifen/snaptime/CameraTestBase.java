package com.zenvifen.snaptime;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The stand-in devices, the app's permissions and the camera screen as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInCamera.class, StandInSurface.class, StandInGeocoder.class, StandInMediaScanner.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class CameraTestBase {
    // Set by startCamera; tests use controller to recreate the screen and snapTime to read its
    // fields.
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
        return startCamera(new Intent(Intent.ACTION_MAIN));
    }

    SnapTime startCamera(Intent intent) {
        // setup takes the activity through creation to a resumed, visible state; idle then runs
        // the work those steps posted.
        controller = Robolectric.buildActivity(SnapTime.class, intent).setup();
        snapTime = controller.get();
        idle();
        return snapTime;
    }

    // The screen's own option store, opened by the name USER_OPTION and separate from the default
    // preferences returned by settings.
    static SharedPreferences userOptions() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
    }

    static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    static void waitFor(BooleanSupplier condition) {
        // The limit is 20 seconds. Each pass idles the looper, checks the condition, then sleeps
        // 20 ms so background threads can make progress.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            // Once the deadline passes, the test fails here instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Presses the shutter and waits until PhotoSaveTask has written the photo. */
    File takePhoto() {
        // Compared by reference: a new File object from the save marks completion, and
        // photoProcessing must also be false.
        File before = snapTime.lastPhoto;
        snapTime.shutterButton.performClick();
        waitFor(() -> snapTime.lastPhoto != before && !snapTime.photoProcessing);
        return snapTime.lastPhoto;
    }

    /** Whether the view's background is that drawable. */
    boolean shows(View view, int drawable) {
        // Constant states match when both drawables come from the same resource, even though the
        // Drawable instances differ.
        return view.getBackground().getConstantState().equals(snapTime.getDrawable(drawable).getConstantState());
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Pixels in the rectangle whose colour is within 40 of rgb on each channel. */
    static int countColor(Bitmap bitmap, int left, int top, int right, int bottom, int rgb) {
        int count = 0;
        // right and bottom are exclusive, and the rectangle must lie inside the bitmap or getPixel
        // throws.
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int pixel = bitmap.getPixel(x, y);
                // Each channel must differ by less than 40; against white, a channel of 220 counts
                // (35), but 215 does not (40).
                if (Math.abs(Color.red(pixel) - Color.red(rgb)) < 40 && Math.abs(Color.green(pixel) - Color.green(rgb)) < 40
                        && Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 40) count++;
            }
        }
        return count;
    }
}
