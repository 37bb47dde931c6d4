/*
 * Writes the stamped photo once the save is confirmed. The bitmap is rotated by the complement of
 * the EXIF rotation and compressed into the chosen file. When the source had an EXIF date its EXIF
 * data is copied over, and the media scanner is told about the new file. Success clears unsaved
 * and hides the system UI; any exception shows a failure toast and leaves unsaved set.
 */
package com.zenvifen.snaptime;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class SavePhotoOkListener implements DialogInterface.OnClickListener {
	private final File outputFile;

	final SavePhotoClickListener parent;

    SavePhotoOkListener(SavePhotoClickListener parent, File outputFile) {
      this.parent = parent;
	  this.outputFile = outputFile;
    }

    public void onClick(DialogInterface dialog, int which) {
    	FileOutputStream fos = null;
    	Bitmap rotated;
    	
    	try {			
			// Each angle is turned into its complement to 360: 90 becomes 270 and 270 becomes 90,
			// while 0 and 180 pass unchanged because each equals its own complement.
			if (parent.owner.exifRotation==90) {
				// The shown bitmap stays as it is, so a failed save can be tried again.
				rotated = parent.owner.stampHelper.rotateBitmap(parent.owner.stampedBitmap, 270);
			} else if (parent.owner.exifRotation==270) {
				rotated = parent.owner.stampHelper.rotateBitmap(parent.owner.stampedBitmap, 90);
			} else {
				rotated = parent.owner.stampHelper.rotateBitmap(parent.owner.stampedBitmap, parent.owner.exifRotation);
			}			
		    try {
		        fos = new FileOutputStream(outputFile);
		        // The image is written as JPEG at quality 95. A failed write skips the steps below.
		        if (!rotated.compress(Bitmap.CompressFormat.JPEG, 95, fos))
		        	throw new IOException("JPEG not written: " + outputFile);
		        // On success the stream is flushed and closed here. The finally block closes it
		        // again and ignores any IOException from that second close.
		        fos.flush();
		        fos.close();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
				}
			}
			// Runs after the file is closed, so the EXIF copy works on a complete JPEG.
			if (parent.owner.hasExifDate) {
				parent.owner.stampHelper.copyExif(parent.owner.photoPath, outputFile.getAbsolutePath());
			}
			// Asks the media scanner to index the new file so it shows up in galleries.
			parent.owner.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile)));
			// Reached only when every step above succeeded; on any exception unsaved stays true,
			// so the save can be tried again.
			parent.owner.unsaved = false;
			parent.owner.hideSystemUi();
		} catch (UnsupportedOperationException e) {
			parent.owner.showToast("Fails to save the photo");
		} catch (RuntimeException e) {
			parent.owner.showToast("Fails to save the photo");
		} catch (Exception e) {
			parent.owner.showToast("Fails to save the photo");
		}	
	}
}
