/*
 * Drives video mode through Robolectric's MediaRecorder and MediaMetadataRetriever shadows. One
 * shutter click starts recording, advancing the main looper's clock drives the elapsed-time text
 * and the subtitle cues, and a second click stops, releases the recorder and sets the thumbnail.
 * Tests then read the recorder shadow, the subtitle file, toasts, and the intents the activity
 * starts or returns. FailingRecorder applies only to the test whose Config names it.
 */
package com.zenvifen.snaptime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/** Video recording from the camera screen, with an SRT subtitle cue a second. */
public class VideoTest extends CameraTestBase {

    @Test
    public void videoModeRecordsWithOneSubtitleCueASecond() throws Exception {
        // With audio off in settings, entering video mode must give the no-audio toast and keep
        // the recorder off the camcorder audio source.
        settings().edit().putBoolean("prefVideoAudio", false).commit();
        userOptions().edit().putInt("<VIDEO_SIZE_WIDTH>", 640).putInt("<VIDEO_SIZE_HEIGHT>", 480)
                .putBoolean("<USER_INPUT_MEMO>", true).putString("<USER_STAMP_STR>", "Site 7").commit();
        startCamera();
        snapTime.findViewById(R.id.videoModeButton).performClick();
        assertEquals(snapTime.getString(R.string.audiorecording_set_no), ShadowToast.getTextOfLatestToast());
        snapTime.shutterButton.performClick();
        // The shadow is taken once here, so its state can still be read after the stop, when the
        // activity may no longer hold the recorder.
        ShadowMediaRecorder recorder = shadowOf(snapTime.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(640, recorder.getVideoWidth());
        assertEquals(480, recorder.getVideoHeight());
        assertNotEquals(MediaRecorder.AudioSource.CAMCORDER, recorder.getAudioSource());
        // The recorder writes into photoDir under the video's name, and the subtitles go beside it
        // with .srt in place of .mp4.
        assertEquals(new File(snapTime.photoDir, snapTime.videoFile.getName()).getPath(), recorder.getOutputPath());
        assertEquals(snapTime.videoFile.getPath().replace(".mp4", ".srt"), snapTime.subtitleFile.getPath());

        // what a phone's frame retriever finds in the two-second video, for its thumbnail
        String path = snapTime.videoFile.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // The frame time is in microseconds: 1,000,000 is one second, half of the 2000 ms duration
        // set above.
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, frame);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds on the clock give the elapsed text in H:MM:SS form.
        assertEquals("0:00:02", snapTime.helpTextPortrait.getText().toString());
        snapTime.shutterButton.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(frame.sameAs(((BitmapDrawable) snapTime.thumbnailView.getDrawable()).getBitmap()));
        assertEquals(R.drawable.shutter_video, shadowOf(snapTime.shutterButton.getBackground()).getCreatedFromResId());
        StringBuilder cues = new StringBuilder();
        // Expects three cues for two seconds, starting at 0, 1 and 2. For i = 0 the cue reads 1,
        // then 00:00:00,000 --> 00:00:01,000, a date-time row and the memo. The whole file must
        // match, so a missing or extra cue fails; format fills only the %d parts, and the \d parts
        // stay regex digits.
        for (int i = 0; i < 3; i++) {
            cues.append(String.format("%d\n00:00:0%d,000 --> 00:00:0%d,000\n\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d\nSite 7\n\n", i + 1, i, i + 1));
        }
        String srt = new String(Files.readAllBytes(snapTime.subtitleFile.toPath()), "UTF-8");
        assertTrue(srt, srt.matches(cues.toString()));
    }

    /** A recorder whose start fails, as a phone's does when the encoder can't be had. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            throw new IllegalStateException("start failed");
        }
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void aRecordingThatFailsToStartFreesTheRecorderAndStaysIdle() {
        startCamera();
        snapTime.findViewById(R.id.videoModeButton).performClick();
        snapTime.shutterButton.performClick();
        assertNull(snapTime.mediaRecorder);
        assertFalse(snapTime.recording);
        assertEquals(R.drawable.shutter_video, shadowOf(snapTime.shutterButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void whileRecordingTheModeStampSettingsAndCameraButtonsAnswerWithAToast() {
        startCamera();
        snapTime.findViewById(R.id.videoModeButton).performClick();
        snapTime.shutterButton.performClick();
        for (int id : new int[]{R.id.photoModeButton, R.id.squareModeButton, R.id.videoModeButton, R.id.showStampButton,
                R.id.stampModeButton, R.id.settingsButton, R.id.cameraSwitchButton, R.id.thumbnailView}) {
            // The reset before each click keeps a toast left by the previous button from
            // satisfying this one; the resource entry name labels which button failed.
            ShadowToast.reset();
            snapTime.findViewById(id).performClick();
            assertEquals(snapTime.getResources().getResourceEntryName(id), snapTime.getString(R.string.videorecording),
                    ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, snapTime.cameraMode);
        assertTrue(snapTime.showStamp && snapTime.recording && snapTime.backCamera);
        // Besides the toasts, none of the buttons may start an activity.
        assertNull(shadowOf(snapTime).getNextStartedActivity());
    }

    @Test
    public void thumbnailSharesTheLastVideo() throws Exception {
        startCamera();
        snapTime.findViewById(R.id.videoModeButton).performClick();
        record();
        snapTime.thumbnailView.performClick();
        idle();
        // The thumbnail shares through a chooser wrapping an ACTION_SEND of the mp4, whose stream
        // is a MediaStore video URI rather than a file URI.
        Intent chooser = shadowOf(snapTime).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void videoCaptureIntentGetsTheVideoBack() throws Exception {
        startCamera(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        record();
        snapTime.thumbnailView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(snapTime).getResultCode());
        // Without EXTRA_OUTPUT, the result carries a file URI of the recorded video and the
        // activity finishes.
        assertEquals(Uri.fromFile(snapTime.videoFile), shadowOf(snapTime).getResultIntent().getData());
        assertTrue(snapTime.isFinishing());

        // The first activity is paused before another is started. StandInCamera throws when a
        // camera that is still held is opened, so this step relies on pause releasing the camera.
        controller.pause();
        File output = File.createTempFile("caller", ".mp4");
        startCamera(new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output)));
        byte[] video = record();
        snapTime.thumbnailView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(snapTime).getResultCode());
        // With EXTRA_OUTPUT, the video's bytes must land in the caller's file unchanged.
        assertArrayEquals(video, Files.readAllBytes(output.toPath()));
        assertTrue(snapTime.isFinishing());
    }

    /** Records two seconds in video mode and gives the video file some bytes. */
    private byte[] record() throws IOException {
        snapTime.shutterButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        snapTime.shutterButton.performClick();
        // The stand-in recorder writes no file; the thumbnail's share and return need one to exist.
        byte[] video = new byte[3000];
        // The byte cast wraps, so the 3000 bytes cycle through 0..127 and then -128..-1; a copy
        // that drops or shifts bytes fails the array comparison.
        for (int i = 0; i < video.length; i++) video[i] = (byte) i;
        Files.write(snapTime.videoFile.toPath(), video);
        return video;
    }
}
