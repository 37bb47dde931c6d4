/*
 * Starts the system image picker for a new photo after clearing the date, memo and address lines
 * and setting pickingAgain. The chosen image comes back through the activity's result callback
 * under REQUEST_PICK_PHOTO.
 */
package com.zenvifen.snaptime;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

class PickImageClickListener implements View.OnClickListener {

	final MyPhotoStamp owner;

    PickImageClickListener(MyPhotoStamp owner) {
      this.owner = owner;
    }

	@Override
	public void onClick(View view) {
		owner.pickingAgain = true;
		owner.dateLine = "";
		owner.memoLine = "";
		owner.addressLine = "";
		Intent pick = new Intent(Intent.ACTION_PICK);
		pick.setType(MediaStore.Images.Media.CONTENT_TYPE);
		pick.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		owner.startActivityForResult(pick, MyPhotoStamp.REQUEST_PICK_PHOTO);
	}
}
