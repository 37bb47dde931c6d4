/*
 * Drives the recording clock. Given Long.MAX_VALUE and a 1000 ms interval by
 * VideoRecordClickListener, it ticks once a second until cancelled, so onFinish has nothing to do.
 * Each tick shows elapsed time as h:mm:ss in the portrait or landscape help area and sets
 * recordingReady once enough ticks have passed. When video stamping is on and a subtitle writer is
 * open, each tick also appends a one-second SubRip cue with the current stamp text. tickCount is
 * the elapsed-seconds value used by both the display and the cue times.
 */
package com.zenvifen.snaptime;

import android.os.CountDownTimer;
import android.view.View;

import java.io.IOException;

class VideoCountdownTimer extends CountDownTimer {

    final VideoRecordClickListener videoRecordListener;
    /**
     * Incremented only at the end of onTick, so each tick works with the seconds elapsed before it
     * and the first shows 0:00:00.
     */
    long tickCount = 0;

    VideoCountdownTimer(VideoRecordClickListener videoRecordListener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.videoRecordListener = videoRecordListener;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Splits elapsed seconds: 3725 gives hour 1, minute 2, second 5, shown as 1:02:05.
        int second = (int) (tickCount % 60);
        int minute = (int) (tickCount % 3600 / 60);
        int hour = (int) (tickCount / 3600);

        // Set from tickCount 2 onward; VideoRecordClickListener ignores stop taps until then.
        if (tickCount > 1)
            videoRecordListener.snapTime.recordingReady = true;

        if (videoRecordListener.snapTime.portrait) {
            videoRecordListener.snapTime.helpLayoutLandscape.setVisibility(View.INVISIBLE);
            videoRecordListener.snapTime.helpLayoutPortrait.setVisibility(View.VISIBLE);
            videoRecordListener.snapTime.helpTextPortrait.setVisibility(View.VISIBLE);
            videoRecordListener.snapTime.helpTextPortrait.setText(String.format("%d:%02d:%02d", hour, minute, second));
            videoRecordListener.snapTime.recordingButtonPortrait.setVisibility(View.VISIBLE);
            videoRecordListener.snapTime.recordingButtonPortrait.startAnimation(videoRecordListener.snapTime.helpFadeIn);
        } else {
            videoRecordListener.snapTime.helpLayoutPortrait.setVisibility(View.INVISIBLE);
            videoRecordListener.snapTime.helpLayoutLandscape.setVisibility(View.VISIBLE);
            videoRecordListener.snapTime.helpTextLandscape.setVisibility(View.VISIBLE);
            videoRecordListener.snapTime.helpTextLandscape.setText(String.format("%d:%02d:%02d", hour, minute, second));
            videoRecordListener.snapTime.recordingButtonLandscape.setVisibility(View.VISIBLE);
            videoRecordListener.snapTime.recordingButtonLandscape.startAnimation(videoRecordListener.snapTime.helpFadeIn);
            // Only the landscape layout is rotated to the device orientation.
            videoRecordListener.snapTime.helpLayoutLandscape.setRotation(videoRecordListener.snapTime.orientationDegrees);
        }

        // one subtitle cue per second of recording
        if (videoRecordListener.snapTime.showStamp && videoRecordListener.snapTime.videoStamp) {
            if (videoRecordListener.snapTime.srtWriter != null) {
                // Flags 5 and 6 alone do not produce a cue.
                if (videoRecordListener.snapTime.stampFlags[0] || videoRecordListener.snapTime.stampFlags[1] || videoRecordListener.snapTime.stampFlags[2] ||
                        videoRecordListener.snapTime.stampFlags[3] || videoRecordListener.snapTime.stampFlags[4]) {
                    try {
                        // Cue numbers start at 1; with tickCount 59 the cue is 60, timed
                        // 00:00:59,000 --> 00:01:00,000.
                        videoRecordListener.snapTime.srtWriter.write(String.format("%d", tickCount + 1));
                        videoRecordListener.snapTime.srtWriter.newLine();
                        long endTick = tickCount + 1;
                        videoRecordListener.snapTime.srtWriter.write(
                                String.format("%02d:%02d:%02d,000",
                                        hour, minute, second) +
                                        " --> " +
                                        String.format("%02d:%02d:%02d,000", endTick / 3600, endTick % 3600 / 60, endTick % 60)
                        );
                        videoRecordListener.snapTime.srtWriter.newLine();

                        if (videoRecordListener.snapTime.stampFlags[0] || videoRecordListener.snapTime.stampFlags[1]) {
                            videoRecordListener.snapTime.srtWriter.write(videoRecordListener.snapTime.buildStampText());
                            videoRecordListener.snapTime.srtWriter.newLine();
                        }

                        // At most one place line is written: the address text when flag 2 is set
                        // and the text is non-empty, otherwise the address stamp text under flag
                        // 3.
                        if (videoRecordListener.snapTime.stampFlags[2] &&
                                videoRecordListener.snapTime.addressText.length() > 0) {
                            videoRecordListener.snapTime.srtWriter.write(videoRecordListener.snapTime.addressText);
                            videoRecordListener.snapTime.srtWriter.newLine();
                        } else if (videoRecordListener.snapTime.stampFlags[3] &&
                                videoRecordListener.snapTime.addressStampText.length() > 0) {
                            videoRecordListener.snapTime.srtWriter.write(videoRecordListener.snapTime.addressStampText);
                            videoRecordListener.snapTime.srtWriter.newLine();
                        }

                        if (videoRecordListener.snapTime.stampFlags[4] &&
                                videoRecordListener.snapTime.userStampText.length() > 0) {
                            videoRecordListener.snapTime.srtWriter.write(videoRecordListener.snapTime.userStampText);
                            videoRecordListener.snapTime.srtWriter.newLine();
                        }

                        // Together with the preceding newLine, this leaves a blank line that ends
                        // the cue.
                        videoRecordListener.snapTime.srtWriter.write("\n");
                    } catch (IOException | IllegalStateException | OutOfMemoryError | UnsupportedOperationException e) {
                    } catch (RuntimeException e) {
                    } catch (Exception e) {
                    }
                }
            }
        }

        tickCount++;
    }
}
