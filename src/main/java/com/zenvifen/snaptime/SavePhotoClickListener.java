/*
 * Builds the save confirmation for a stamped photo. It needs unsaved changes, a photo path and a
 * stamped bitmap, and otherwise does nothing. The output file goes in the source's folder, named
 * as the base name plus _PS.jpg. A non-cancelable dialog names it, OK passes it to
 * SavePhotoOkListener and cancel just closes.
 */
package com.zenvifen.snaptime;

import android.app.AlertDialog;
import android.view.View;

import java.io.File;

class SavePhotoClickListener implements View.OnClickListener {

	final MyPhotoStamp owner;

    SavePhotoClickListener(MyPhotoStamp owner) {
      this.owner = owner;
    }

    public void onClick(View v) {
    	File outputFile;
        String inFolder;
        String inFile;
        String outFileStr;
        String tempFilePath;
        
        // Returns early when nothing is marked unsaved.
        if (!owner.unsaved) {
        	return;
        }
		if (owner.photoPath != null && owner.photoPath.length() > 0) {
			if (owner.stampedBitmap != null) {
				tempFilePath = new File(owner.photoPath).getPath();
				// The folder is everything before the last slash of the path.
				inFolder = tempFilePath.substring(0, tempFilePath.lastIndexOf("/"));
		    	tempFilePath = new File(owner.photoPath).getName();
		    	// A name without an extension is taken whole.
		    	inFile = tempFilePath.lastIndexOf(".") < 0 ? tempFilePath : tempFilePath.substring(0, tempFilePath.lastIndexOf("."));
				// For /sdcard/DCIM/IMG_1.png the folder is /sdcard/DCIM, the base name IMG_1 and
				// the output /sdcard/DCIM/IMG_1_PS.jpg.
				outFileStr = inFile + "_PS.jpg";
				outputFile = new File(inFolder, outFileStr);
				AlertDialog.Builder builder = new AlertDialog.Builder(owner);
				builder.setMessage(owner.getString(R.string.filename) + " : " + inFolder + "/" + inFile + "_PS.jpg")
					.setCancelable(false)
					.setPositiveButton(owner.getString(R.string.txtok), new SavePhotoOkListener(this, outputFile))
					.setNegativeButton(owner.getString(R.string.txtcancel), new SavePhotoCancelListener(this));
				AlertDialog alert = builder.create();
				alert.setTitle(owner.getString(R.string.photosave));
				alert.show();
			}
        }
    }
}
