package com.zenvifen.snaptime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** The camera screen's capture controls: timer, touch shot, flash, focus, sound, effect, wheels, modes. */
public class ControlsTest extends CameraTestBase {

    /**
     * Expects the thumbnail view to hold a BitmapDrawable; the null checks in the mode test apply
     * to its bitmap.
     */
    Bitmap thumbnail() {
        return ((BitmapDrawable) snapTime.thumbnailView.getDrawable()).getBitmap();
    }

    /**
     * Sends a single event with down time and event time both now and no meta state, so callers
     * must send down, move and up in order themselves.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void timerCyclesResetsAndATimedShotCountsDownThenShoots() {
        startCamera();
        // The list gives the cycle from 0: each click steps to the next value, and the last wraps
        // back to 0; every step is saved under <CAMERA_TIMER>.
        for (int seconds : new int[]{2, 5, 10, 20, 30, 0}) {
            snapTime.timerButton.performClick();
            assertEquals(seconds, snapTime.timerSeconds);
            assertEquals(seconds, userOptions().getInt("<CAMERA_TIMER>", -1));
        }
        // Two clicks from 0 reach 5 seconds; the long click then resets the timer to 0 from any
        // value.
        snapTime.timerButton.performClick();
        snapTime.timerButton.performClick();
        assertEquals("5", snapTime.timerCountText.getText().toString());
        assertEquals("Self-timer 5 sec", snapTime.helpTextPortrait.getText().toString());
        assertTrue(shows(snapTime.timerButton, R.drawable.timer_on));
        snapTime.timerButton.performLongClick();
        assertEquals(0, snapTime.timerSeconds);
        assertEquals(View.INVISIBLE, snapTime.timerCountText.getVisibility());
        assertTrue(shows(snapTime.timerButton, R.drawable.timer_off));

        // One click sets 2 seconds. After 1.5 s the count shows 1 and no photo exists yet; 2 more
        // seconds pass the deadline, so the shot is taken and busy clears.
        snapTime.timerButton.performClick();
        snapTime.shutterButton.performClick();
        idle();
        assertTrue(snapTime.busy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("1", snapTime.timerCountText.getText().toString());
        assertNull(snapTime.lastPhoto);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> snapTime.lastPhoto != null && !snapTime.photoProcessing);
        assertFalse(snapTime.busy);
    }

    @Test
    public void eachTimerTickReleasesTheSoundPlayerOfTheTickBefore() {
        // Gives every sound source a 300 ms duration and no preparation delay, so players can be
        // prepared and played under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        userOptions().edit().putInt("<CAMERA_TIMER>", 5).commit();
        startCamera();
        snapTime.shutterButton.performClick();
        // At 1.1 s the first tick's player exists. One second later another tick must have
        // replaced it, and the old player's END state shows it was released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        MediaPlayer first = snapTime.shutterSoundPlayer;
        assertNotNull(first);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(first, snapTime.shutterSoundPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void touchShotFocusesOnTheTouchedSpotAndShoots() {
        startCamera();
        // With touch shot off, a tap on the preview takes no picture.
        touch(snapTime.previewView, MotionEvent.ACTION_DOWN, 20, 20);
        touch(snapTime.previewView, MotionEvent.ACTION_UP, 20, 20);
        idle();
        assertNull("touch shot is off", snapTime.lastPhoto);

        snapTime.touchShotButton.performClick();
        assertTrue(userOptions().getBoolean("<TOUCH_SHOT>", false));
        touch(snapTime.previewView, MotionEvent.ACTION_DOWN, 20, 20);
        touch(snapTime.previewView, MotionEvent.ACTION_UP, 20, 20);
        waitFor(() -> snapTime.lastPhoto != null && !snapTime.photoProcessing);
        // the upper left corner of the portrait screen is the sensor's lower left (sensor at 90 degrees)
        Camera.Area area = snapTime.camera.getParameters().getFocusAreas().get(0);
        // Focus areas use coordinates from -1000 to 1000, so a tap near the portrait top left must
        // map to x below -500 and y above 500.
        assertTrue(area.rect.toString(), area.rect.centerX() < -500 && area.rect.centerY() > 500);
    }

    @Test
    public void flashFocusSoundAndEffectButtonsCycleTheCameraAndPersist() {
        startCamera();
        // Starting from off, four clicks step through on, auto and torch and back to off, which is
        // saved as index 0; one more click saves 1.
        for (String flash : new String[]{"on", "auto", "torch", "off"}) {
            snapTime.flashButton.performClick();
            assertEquals(flash, snapTime.camera.getParameters().getFlashMode());
        }
        assertEquals(0, userOptions().getInt("<CAMERA_FLASH>", -1));
        snapTime.flashButton.performClick();
        assertEquals(1, userOptions().getInt("<CAMERA_FLASH>", -1));

        // The focus button cycles from continuous to auto, then to the HDR scene, then back to
        // continuous with the scene mode reset to auto, which is saved as 0.
        snapTime.focusModeButton.performClick();
        assertEquals("auto", snapTime.camera.getParameters().getFocusMode());
        snapTime.focusModeButton.performClick();
        assertEquals("hdr", snapTime.camera.getParameters().getSceneMode());
        assertTrue(shows(snapTime.focusModeButton, R.drawable.hdr_mode));
        snapTime.focusModeButton.performClick();
        assertEquals("continuous-picture", snapTime.camera.getParameters().getFocusMode());
        assertEquals("auto", snapTime.camera.getParameters().getSceneMode());
        assertEquals(0, userOptions().getInt("<FOCUS_MODE>", -1));

        // The saved values run 1, 2, 0; only 0, reached on the third click, turns the camera's own
        // shutter sound on.
        for (int sound = 1; sound <= 3; sound++) {
            snapTime.soundButton.performClick();
            assertEquals(sound % 3, userOptions().getInt("<SHUTTER_SOUND>", -1));
            assertEquals(sound == 3, shadowOf(snapTime.camera).isShutterSoundEnabled());
        }

        View effect = snapTime.findViewById(R.id.effectButton);
        for (String name : new String[]{"mono", "sepia", "none"}) {
            effect.performClick();
            assertEquals(name, snapTime.camera.getParameters().getColorEffect());
        }
        // Changing these parameters must leave the preview running.
        assertTrue(snapTime.previewing);
    }

    @Test
    public void aMutedShotThatFailsStillUnmutesTheSystemSound() {
        // Starting with <SHUTTER_SOUND> at 2, each shot fails because the preview is stopped, and
        // the system stream must still end up unmuted, in both focus modes.
        userOptions().edit().putInt("<SHUTTER_SOUND>", 2).commit();
        startCamera();
        AudioManager audio = (AudioManager) snapTime.getSystemService(Context.AUDIO_SERVICE);
        for (int focusMode = 0; focusMode < 2; focusMode++) { // continuous, then auto focus
            assertEquals(focusMode, snapTime.focusMode);
            snapTime.camera.stopPreview(); // the camera refuses the picture
            snapTime.shutterButton.performClick();
            // busy clearing marks the end of the failed attempt; no photo may exist then.
            waitFor(() -> !snapTime.busy);
            assertNull(snapTime.lastPhoto);
            assertFalse(audio.isStreamMute(AudioManager.STREAM_SYSTEM));
            snapTime.focusModeButton.performClick();
        }
    }

    @Test
    public void wheelsSetZoomAndExposure() {
        startCamera();
        View zoom = snapTime.zoomWheel, exposure = snapTime.findViewById(R.id.exposureWheel);
        float middle = zoom.getWidth() / 2f;
        touch(zoom, MotionEvent.ACTION_DOWN, middle, 10);
        touch(zoom, MotionEvent.ACTION_MOVE, middle + middle / 2, 10);
        // inputLocked holds while a wheel is dragged, and releasing the wheel clears it.
        assertTrue(snapTime.inputLocked);
        touch(zoom, MotionEvent.ACTION_UP, middle + middle / 2, 10);
        assertFalse(snapTime.inputLocked);
        assertEquals(15, snapTime.camera.getParameters().getZoom());

        touch(exposure, MotionEvent.ACTION_DOWN, middle, 10);
        touch(exposure, MotionEvent.ACTION_MOVE, middle - middle / 2, 10);
        touch(exposure, MotionEvent.ACTION_UP, middle - middle / 2, 10);
        // A quarter-width drag to the left gives -0.5, which must map to exposure compensation -3.
        assertEquals(-3, snapTime.camera.getParameters().getExposureCompensation());
    }

    @Test
    public void modeButtonsSwitchModeShutterIconAndThumbnail() {
        startCamera();
        // A photo is taken first, so the photo modes have a thumbnail to show and video mode can
        // be seen to clear it.
        takePhoto();
        assertNotNull(thumbnail());
        snapTime.findViewById(R.id.videoModeButton).performClick();
        idle();
        // cameraMode 0 is video, 1 photo and 2 square, matching the names the launcher prints.
        assertEquals(0, snapTime.cameraMode);
        assertTrue(shows(snapTime.shutterButton, R.drawable.shutter_video));
        assertNull(thumbnail());
        assertEquals("continuous-video", snapTime.camera.getParameters().getFocusMode());
        snapTime.findViewById(R.id.squareModeButton).performClick();
        idle();
        assertEquals(2, snapTime.cameraMode);
        assertTrue(shows(snapTime.shutterButton, R.drawable.shutter_photo));
        assertNotNull(thumbnail());
        snapTime.findViewById(R.id.photoModeButton).performClick();
        assertEquals(1, snapTime.cameraMode);
        assertEquals("Photo mode", snapTime.helpTextPortrait.getText().toString());
    }
}
