/*
 * Save button of the user stamp dialog. It copies the typed text into the activity's memo line,
 * redraws the stamp when a photo is loaded and marks the photo unsaved. It then stores the text
 * under the user stamp key and hides the system UI.
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

class UserStampSaveListener2 implements DialogInterface.OnClickListener {

	private final EditText inputField;
	
	final UserStampEditClickListener parent;

    UserStampSaveListener2(UserStampEditClickListener parent, EditText inputField) {
      this.parent = parent;
      this.inputField = inputField;
    }
    
    @Override
	public void onClick(DialogInterface dialog, int whichButton) {
    	SharedPreferences.Editor prefEditor;
        String userVal = inputField.getText().toString();
        // Both branches set memoLine to the typed text, so an empty field clears the memo line and
        // stores an empty string.
        if (userVal.length() > 0) {
        	parent.owner.memoLine = userVal;
        } else {
        	parent.owner.memoLine = "";
        }
        // Redraws only when a photo path is set, because there is nothing to stamp without one.
        if (parent.owner.photoPath != null && parent.owner.photoPath.length() > 0) {
        	parent.owner.drawStamp();
        }
        // Set even when no photo is loaded; saving still needs a photo path and a stamped bitmap.
        parent.owner.unsaved = true;
        prefEditor = parent.owner.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE).edit();
        prefEditor.putString("<USER_PHOTOSTAMP_STR>", parent.owner.memoLine);
        prefEditor.commit();
		parent.owner.hideSystemUi();
	}
}
