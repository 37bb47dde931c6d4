/*
 * Handles the click that returns or shares the latest capture. A cameraMode below 1 works on
 * videoFile, and 1 or more works on lastPhoto; the file must exist and be readable. When the
 * activity was started for a capture result, the file is copied to outputUri if one was given,
 * otherwise its file URI is returned. The thumbnail or photo bitmap goes in the "data" extra, and
 * onBackPressed is called. Outside a capture intent the file is passed to FileShareTask.
 */
package com.zenvifen.snaptime;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.FileUriExposedException;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ResultReturnClickListener implements View.OnClickListener {

    final SnapTime snapTime;

    ResultReturnClickListener(final SnapTime snapTime) {
        this.snapTime = snapTime;
    }
    @Override
    public void onClick(final View v) {

        // Video branch: busy returns silently, a running recording shows a toast, and a missing or
        // unreadable videoFile leaves the click with no effect.
        if (snapTime.cameraMode < 1) {

            if (snapTime.busy) {
                return;
            }

            if (snapTime.recording) {
                snapTime.showToast(snapTime.getString(R.string.videorecording));

            } else if ((snapTime.videoFile != null) && (snapTime.videoFile.exists()) && (snapTime.videoFile.canRead())) {
                if (snapTime.isImageCaptureIntent) {
                    if (snapTime.outputUri != null) {
                        // Copy the recorded video into the caller-supplied output URI
                        InputStream inputStream = null;
                        OutputStream outputStream = null;
                        // Both streams are opened inside try so that finally can close whichever
                        // one opened when the other open or the copy fails.
                        try {
                            inputStream = new FileInputStream(snapTime.videoFile);
                            outputStream = snapTime.getContentResolver().openOutputStream(snapTime.outputUri);
                            // Copies in 1024-byte chunks until read returns -1; a 2500-byte file
                            // goes over as 1024, 1024 and 452 bytes.
                            final byte[] buffer = new byte[1024];
                            int bytesRead;
                            while ((bytesRead = inputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, bytesRead);
                            }
                            // Closing here flushes the output before the result is set.
                            inputStream.close();
                            outputStream.close();

                            // The result carries no data URI, since the video now sits at
                            // outputUri; thumbBitmap is added as "data" only when present.
                            final Intent captureResult = new Intent();
                            if (snapTime.thumbBitmap != null) {
                                captureResult.putExtra("data", snapTime.thumbBitmap);
                            }
                            snapTime.setResult(Activity.RESULT_OK, captureResult);
                        } catch (final IOException e) {
                            final Intent captureResult = new Intent();
                            // An IOException reports RESULT_CANCELED with an empty Intent.
                            snapTime.setResult(Activity.RESULT_CANCELED, captureResult);
                        } catch (final NullPointerException e) {
                            // A NullPointerException sets no result and only shows a toast; any
                            // other RuntimeException is dropped silently.
                            snapTime.showToast("Fail to send the video");
                        } catch (final RuntimeException e) {
                        } finally {
                            // Closes both streams on every exit. After the normal path this is a
                            // second close, which the streams ignore.
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (final IOException e1) {
                                }
                            }
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (final IOException e1) {
                                }
                            }
                        }
                    } else {
                        try {
                            final Intent data = new Intent();
                            data.setDataAndType(Uri.parse("file://" + snapTime.videoFile), "video/*");
                            if (snapTime.thumbBitmap != null) {
                                data.putExtra("data", snapTime.thumbBitmap);
                            }
                            snapTime.setResult(Activity.RESULT_OK, data);
                        } catch (final UnsupportedOperationException e) {
                        } catch (final RuntimeException e) {
                        } catch (final Exception e) {

                        }
                    }
                    // Called on every capture-intent path, whether the result was set, cancelled
                    // or never set.
                    snapTime.onBackPressed();
                } else {
                    // Outside a capture intent the file goes to FileShareTask; the new object is
                    // not kept here.
                    new FileShareTask(snapTime, snapTime, snapTime.videoFile);
                }
            }
        } else {

            // Photo branch: unlike the video branch, it checks neither busy nor recording, only
            // that lastPhoto exists and is readable.
            if ((snapTime.lastPhoto != null) && (snapTime.lastPhoto.exists()) && (snapTime.lastPhoto.canRead())) {
                if (snapTime.isImageCaptureIntent) {
                    if (snapTime.outputUri != null) {
                        // Copy the captured photo into the caller-supplied output URI
                        InputStream inputStream = null;
                        OutputStream outputStream = null;
                        try {
                            inputStream = new FileInputStream(snapTime.lastPhoto);
                            outputStream = snapTime.getContentResolver().openOutputStream(snapTime.outputUri);
                            final byte[] buffer = new byte[1024];
                            int bytesRead;
                            // Same 1024-byte copy loop as the video branch.
                            while ((bytesRead = inputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, bytesRead);
                            }
                            inputStream.close();
                            outputStream.close();

                            final Intent captureResult = new Intent();
                            // photoBitmap fills the "data" extra here, where the video branch uses
                            // thumbBitmap.
                            if (snapTime.photoBitmap != null) {
                                captureResult.putExtra("data", snapTime.photoBitmap);
                            }
                            snapTime.setResult(Activity.RESULT_OK, captureResult);
                        } catch (final FileUriExposedException e) {
                            final Intent captureResult = new Intent();
                            // FileUriExposedException and IOException both end in RESULT_CANCELED
                            // with an empty Intent.
                            snapTime.setResult(Activity.RESULT_CANCELED, captureResult);
                        } catch (final IOException e) {
                            final Intent captureResult = new Intent();
                            snapTime.setResult(Activity.RESULT_CANCELED, captureResult);
                        } catch (final NullPointerException e) {
                            // As in the video branch, a NullPointerException shows a toast and
                            // sets no result.
                            snapTime.showToast("Fail to send the photo");
                        } catch (final RuntimeException e) {
                        } finally {
                            // Closes whatever was opened, as in the video branch.
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (final IOException e1) {
                                }
                            }
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (final IOException e1) {
                                }
                            }
                        }
                    } else {
                        try {
                            final Intent data = new Intent();
                            data.setDataAndType(Uri.parse("file://" + snapTime.lastPhoto), "image/*");
                            if (snapTime.photoBitmap != null) {
                                data.putExtra("data", snapTime.photoBitmap);
                            }
                            snapTime.setResult(Activity.RESULT_OK, data);
                        } catch (final UnsupportedOperationException e) {
                        } catch (final FileUriExposedException e) {
                            // Only FileUriExposedException reports RESULT_CANCELED here; the other
                            // caught exceptions leave the result unset.
                            final Intent captureResult = new Intent();
                            snapTime.setResult(Activity.RESULT_CANCELED, captureResult);
                        } catch (final RuntimeException e) {
                        } catch (final Exception e) {

                        }
                    }
                    // Leaves the activity after every capture-intent path, as in the video branch.
                    snapTime.onBackPressed();
                } else {
                    // Shares the photo through FileShareTask when no capture result is expected.
                    new FileShareTask(snapTime, snapTime, snapTime.lastPhoto);
                }
            }
        }
    }
}
