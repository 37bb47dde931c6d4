// Stand-in for the media scanner service: a Robolectric shadow of android.media.MediaScannerConnection
// that answers a scan with a content Uri of the media store, on the main thread, as the service does.
package com.zenvifen.snaptime.stubs;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class StandInMediaScanner {
    private static int nextId = 1;

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        for (int i = 0; i < paths.length; i++) {
            final String path = paths[i];
            // With null mimeTypes every path goes to the images table, whereas the real scanner
            // infers the type itself; no file is read.
            Uri table = mimeTypes != null && mimeTypes[i].startsWith("video")
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            final Uri uri = Uri.withAppendedPath(table, String.valueOf(nextId++));
            if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
        }
    }
}
