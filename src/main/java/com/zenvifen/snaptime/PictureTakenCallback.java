package com.zenvifen.snaptime;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.View;

// A picture has been taken: save it and restart the preview.

class PictureTakenCallback implements Camera.PictureCallback {

    final SnapTime snapTime;

    PictureTakenCallback(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    public void onPictureTaken(byte[] data, Camera camera) {

        // Without data or photoDir, nothing is shown or saved, but the preview is still restarted
        // below.
        if (data != null && snapTime.photoDir != null) {

            try {
                // Show a thumbnail of the photo.
                Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (photo != null) {
                    snapTime.showThumbnail(photo, true);
                    // The bitmap is recycled as soon as showThumbnail returns, so showThumbnail
                    // must not keep it.
                    photo.recycle();
                }

            } catch (OutOfMemoryError o) {
            } catch (UnsupportedOperationException e) {
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }

            // The raw bytes are saved even when the thumbnail decode failed.
            new PhotoSaveTask(snapTime).execute(data);
        }

        // This resets the countdown display for the next timed shot.
        if (snapTime.timerSeconds > 0) {
            snapTime.timerCountText.clearAnimation();
            snapTime.timerCountText.setText(String.valueOf(snapTime.timerSeconds));
            snapTime.timerCountText.setVisibility(View.VISIBLE);
        } else {
            snapTime.timerCountText.setVisibility(View.INVISIBLE);
        }

        // Re-start preview and re-apply the focus settings.
        snapTime.busy = false;
        snapTime.touchShotPending = false;
        if (camera != null) {
            try {
                // The preview stops after a picture is taken. Focus is re-applied before it
                // restarts.
                camera.cancelAutoFocus();
                snapTime.applyCameraSettings(camera);
                camera.startPreview();
                // This is set only when the restart succeeded.
                snapTime.previewing = true;
            } catch (UnsupportedOperationException e) {
                // If we got this far ... don't crash. Camera failure goes here.
            } catch (RuntimeException e) {
                // If we got this far ... don't crash. Camera failure goes here.
            } catch (Exception e) {
                // If we got this far ... don't crash. Camera failure goes here.
            }
        }

    }
}
