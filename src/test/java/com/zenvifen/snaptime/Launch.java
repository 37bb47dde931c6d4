package com.zenvifen.snaptime;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zenvifen.snaptime.stubs.StandInCamera;
import com.zenvifen.snaptime.stubs.StandInGeocoder;
import com.zenvifen.snaptime.stubs.StandInMediaScanner;
import com.zenvifen.snaptime.stubs.StandInSurface;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command: launches the camera screen under Robolectric with the stand-in cameras, prints
 * what it shows and saves a screenshot to target/snaptime-screen.png. Run it with
 * mvn -B -q test-compile exec:java (its name keeps surefire from running it as a test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInCamera.class, StandInSurface.class, StandInGeocoder.class, StandInMediaScanner.class},
        qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    public static void main(String[] args) {
        // Running through JUnit applies the runner annotations and shadows. Each failure's trace
        // is printed, and the exit code is 1 if any test failed.
        org.junit.runner.Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        StandInCamera.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        SnapTime snapTime = Robolectric.buildActivity(SnapTime.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SnapTime camera screen");
        // cameraMode indexes the array, so only the values 0 to 2 can be printed.
        System.out.println("  mode:       " + new String[]{"video", "photo", "square"}[snapTime.cameraMode]);
        System.out.println("  camera:     " + (snapTime.backCamera ? "back" : "front")
                + (snapTime.previewing ? ", previewing" : ", not previewing"));
        // The stamp's line breaks become " | " so it prints on one line.
        System.out.println("  live stamp: " + snapTime.liveStampText.replace("\n", " | "));

        ViewGroup root = (ViewGroup) snapTime.findViewById(android.R.id.content);
        // The bitmap takes the size that setup laid the content view out at; a zero size would
        // make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        // Black remains wherever no surface frame or view paints.
        canvas.drawColor(Color.BLACK);
        // As the compositor does: the surfaces first, the window's views above them.
        ViewGroup layout = (ViewGroup) root.getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof SurfaceView) {
                // A null frame or a hidden surface leaves the black fill in place.
                Bitmap frame = ((StandInSurface) Shadow.extract(child)).getFrame();
                if (frame != null && child.getVisibility() == View.VISIBLE) canvas.drawBitmap(frame, child.getLeft(), child.getTop(), null);
            }
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof SurfaceView || child.getVisibility() != View.VISIBLE) continue;
            // Each child draws in its own coordinates, so the canvas is moved to the child's left
            // and top and then restored. Only direct children are placed; each one draws its own
            // descendants.
            canvas.save();
            canvas.translate(child.getLeft(), child.getTop());
            child.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory, and opening the stream fails if target
        // does not exist.
        File file = new File("target/snaptime-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file.getAbsolutePath());
        snapTime.finish();
    }
}
