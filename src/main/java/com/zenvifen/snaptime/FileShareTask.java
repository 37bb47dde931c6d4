/*
 * Asks the media scanner to index a saved file. Once the scanner hands back a content URI, it
 * opens the system share chooser for that URI on the UI thread. The constructor starts all of
 * this, so no further call is needed. The MIME type chosen there is reused for both the scan and
 * the share intent.
 */
package com.zenvifen.snaptime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Shares a saved photo or video. The constructor starts a media scan, and the content URI it
 * returns is sent through the share chooser.
 */
class FileShareTask implements MediaScannerConnection.OnScanCompletedListener {

    final Activity activity;
    final String mime;

    FileShareTask(Context context, Activity activity, File file) {
        this.activity = activity;
        // Only a name ending in .mp4 counts as video; every other file is scanned and shared as a
        // JPEG image.
        mime = file.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mime}, this);
    }

    // Called on the scanner's thread. A failed scan (null uri) shares nothing.
    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (uri == null)
            return;
        final Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mime);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without a storage permission of its own.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Activities are started from the main thread, so the chooser is sent there from the
        // scanner's callback thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(Intent.createChooser(send, null));
            }
        });
    }
}
