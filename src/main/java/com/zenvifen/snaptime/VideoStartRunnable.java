/*
 * Starts the prepared MediaRecorder, doing nothing when none is set. If start throws, it releases
 * the recorder, clears recording and restores the video shutter icon.
 */
package com.zenvifen.snaptime;

class VideoStartRunnable implements Runnable {

    final VideoRecordClickListener videoRecordListener;

    VideoStartRunnable(VideoRecordClickListener videoRecordListener) {
        this.videoRecordListener = videoRecordListener;
    }

    @Override
    public void run() {
        if (videoRecordListener.snapTime.mediaRecorder != null)
            try {
                videoRecordListener.snapTime.mediaRecorder.start();
            } catch (Exception e) {
                videoRecordListener.snapTime.releaseRecorder();
                videoRecordListener.snapTime.recording = false;
                videoRecordListener.snapTime.shutterButton.setBackgroundResource(R.drawable.shutter_video);
            }
    }
}
