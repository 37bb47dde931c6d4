/*
 * Cancel button of the save confirmation: dismisses the dialog without writing anything and hides
 * the system UI again.
 */
package com.zenvifen.snaptime;

import android.content.DialogInterface;

class SavePhotoCancelListener implements DialogInterface.OnClickListener {
	
	final SavePhotoClickListener parent;

    SavePhotoCancelListener(SavePhotoClickListener parent) {
      this.parent = parent;
    }
    
    @Override
	public void onClick(DialogInterface dialog, int id) {
    	dialog.dismiss();
    	parent.owner.hideSystemUi();
    } 
}
