/*
 * Handles the shutter tap in both camera modes. With cameraMode below 1 it toggles video
 * recording, stopping only once recordingReady is set. Starting means preparing the recorder,
 * applying flash with the camera locked, opening the subtitle writer when stamps are wanted,
 * unlocking the camera and starting the recorder. The UI and a once-a-second VideoCountdownTimer
 * are then switched to the recording state. In other modes it posts captureTask to captureHandler
 * unless recording is under way.
 */
package com.zenvifen.snaptime;

import android.view.View;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

class VideoRecordClickListener implements View.OnClickListener {

    final SnapTime snapTime;

    VideoRecordClickListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public void onClick(View v) {
        if (snapTime.camera != null) {
            if (snapTime.cameraMode < 1) {
                if (snapTime.recording) {
                    // Stop taps are ignored until VideoCountdownTimer has set recordingReady.
                    if (snapTime.recordingReady) {
                        snapTime.stopRecording();
                        snapTime.releaseRecorder();
                    }
                } else {
                    if (snapTime.prepareRecorder()) {
                        snapTime.clearHelpText();
                        if (snapTime.camera != null) {
                            // The camera is locked for the flash change and unlocked again before
                            // the recorder starts.
                            snapTime.camera.lock();
                            if (snapTime.hasFlash) snapTime.applyFlashMode(snapTime.camera, false);
                        }
                        if (snapTime.showStamp && snapTime.videoStamp) {
                            try {
                                // If opening fails, the exception is swallowed and this call does
                                // not assign srtWriter; VideoCountdownTimer checks it for null.
                                snapTime.srtWriter = new BufferedWriter(
                                        new OutputStreamWriter(new FileOutputStream(snapTime.subtitleFile.toString()), "UTF8"));
                            } catch (IOException | OutOfMemoryError | UnsupportedOperationException e) {
                            } catch (RuntimeException e) {
                            } catch (Exception e) {
                            }
                        }

                        if (snapTime.camera != null) snapTime.camera.unlock();

                        // Called on the UI thread, runOnUiThread runs the start at once, before
                        // the flags below are set; a failed start has released the recorder.
                        snapTime.runOnUiThread(new VideoStartRunnable(this));
                        if (snapTime.mediaRecorder == null) return;
                        snapTime.recording = true;
                        snapTime.recordingReady = false;
                        snapTime.touchRingView.setVisibility(View.INVISIBLE);
                        // A cameraGuide below 2 shows the focus ring while recording.
                        if (snapTime.cameraGuide < 2)
                            snapTime.focusRingView.setVisibility(View.VISIBLE);
                        else
                            snapTime.focusRingView.setVisibility(View.INVISIBLE);

                        // Any earlier timer is cancelled before being replaced, so only one
                        // updates the display.
                        if (snapTime.videoTimer != null) snapTime.videoTimer.cancel();

                        snapTime.videoTimer = new VideoCountdownTimer(this, Long.MAX_VALUE, 1000);
                        snapTime.videoTimer.start();
                        snapTime.shutterButton.setBackgroundResource(R.drawable.video_stop);
                    } else {
                        snapTime.releaseRecorder();
                    }
                }
            } else {
                if (snapTime.recording) {
                    snapTime.showToast(snapTime.getString(R.string.videorecording));
                } else {
                    // Cleared before the capture task is posted.
                    snapTime.touchShotPending = false;
                    if (snapTime.captureHandler != null && snapTime.captureTask != null)
                        snapTime.captureHandler.post(snapTime.captureTask);
                }
            }
        }
    }
}
