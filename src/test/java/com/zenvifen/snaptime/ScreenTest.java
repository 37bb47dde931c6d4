/*
 * Tests the camera screen's own buttons: the camera switch and the flash and focus icons that
 * follow it, the thumbnail's share and capture-result paths, the buttons that start other screens
 * or close this one, and the crash log. Each test opens the screen with startCamera from the base
 * class. A camera switch opens the new camera on initThread, so tests join that thread and idle
 * before checking. The crash log is written by the default uncaught-exception handler; a long
 * press on settings shows it and deletes it.
 */
package com.zenvifen.snaptime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Camera switch, thumbnail, the buttons that leave the screen, and the error log. */
public class ScreenTest extends CameraTestBase {

    /**
     * Picks a row of the camera switch dialog. A progress dialog shows while initThread opens the
     * camera, and it is gone once the thread has ended and posted work has run.
     */
    void chooseCamera(int item) throws InterruptedException {
        snapTime.findViewById(R.id.cameraSwitchButton).performClick();
        latestDialog().getListView().performItemClick(null, item, item);
        Dialog opening = ShadowDialog.getLatestDialog();
        assertTrue(opening.isShowing());
        snapTime.initThread.join();
        idle();
        assertFalse(opening.isShowing());
    }

    @Test
    public void cameraSwitchOpensTheChosenCameraAndTheIconsFollow() throws InterruptedException {
        // Flash mode 1 and focus mode 1 are stored before the screen starts.
        userOptions().edit().putInt("<CAMERA_FLASH>", 1).putInt("<FOCUS_MODE>", 1).commit();
        startCamera();
        assertTrue(shows(snapTime.flashButton, R.drawable.flash_on));
        chooseCamera(1);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Camera 1 has no flash, so the flash icon shows off whatever mode is stored.
        assertFalse(snapTime.backCamera || snapTime.hasFlash);
        assertTrue(shows(snapTime.flashButton, R.drawable.flash_off));
        assertTrue(shows(snapTime.focusModeButton, R.drawable.continuous_mode));
        // Back on camera 0, the flash icon follows the stored mode again and the focus icon shows
        // auto.
        chooseCamera(0);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shows(snapTime.flashButton, R.drawable.flash_on));
        assertTrue(shows(snapTime.focusModeButton, R.drawable.auto_mode));
    }

    @Test
    public void thumbnailSharesTheLastPhoto() {
        startCamera();
        snapTime.thumbnailView.performClick();
        assertEquals("nothing to share yet", null, shadowOf(snapTime).getNextStartedActivity());
        takePhoto();
        snapTime.thumbnailView.performClick();
        // An idle lets the share that the click posts run.
        idle();
        Intent chooser = shadowOf(snapTime).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND of the JPEG with a stream Uri.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void imageCaptureCallerGetsThePhotoInItsOutput() throws Exception {
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "capture.jpg");
        // Started as an image capture with an output file Uri, the way an outside caller would
        // start it.
        startCamera(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output)));
        File photo = takePhoto();
        // The thumbnail click hands the shot back: RESULT_OK with a data extra, the output file
        // holding the saved photo's bytes, and the screen finishing.
        snapTime.thumbnailView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(snapTime).getResultCode());
        assertNotNull(shadowOf(snapTime).getResultIntent().getParcelableExtra("data"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(output.toPath()));
        assertTrue(snapTime.isFinishing());
    }

    @Test
    public void settingsGalleryStampAndBackButtons() {
        startCamera();
        snapTime.findViewById(R.id.settingsButton).performClick();
        assertEquals(UserSettingActivity.class.getName(), shadowOf(snapTime).getNextStartedActivity().getComponent().getClassName());
        snapTime.findViewById(R.id.photoStampButton).performClick();
        assertEquals(MyPhotoStamp.class.getName(), shadowOf(snapTime).getNextStartedActivity().getComponent().getClassName());
        snapTime.findViewById(R.id.backButton).performClick();
        assertTrue(snapTime.isFinishing());
    }

    @Test
    public void crashIsLoggedAndTheLongClickShowsThenDeletesTheLog() {
        startCamera();
        View settings = snapTime.findViewById(R.id.settingsButton);
        // With no log yet, a long click only shows a toast.
        settings.performLongClick();
        assertEquals("About SnapTime", ShadowToast.getTextOfLatestToast());

        // Calls the installed default handler directly, so the test thread survives; the handler
        // writes the log file in the app's files folder.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File log = snapTime.getFileStreamPath("snaptime_log.txt");
        assertTrue(log.exists());
        // With a log present, a long click shows its text in a dialog and deletes the file.
        settings.performLongClick();
        assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("java.lang.IllegalStateException"));
        assertFalse(log.exists());
    }
}
