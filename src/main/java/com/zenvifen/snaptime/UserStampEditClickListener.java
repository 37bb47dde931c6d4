/*
 * Opens a dialog for editing the user stamp text. The field starts with the text saved under the
 * user stamp key in the USER_OPTION preferences and is limited to one line of at most 60
 * characters. The save button hands the field to UserStampSaveListener2 and cancel goes to
 * UserStampCancelListener2.
 */
package com.zenvifen.snaptime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

class UserStampEditClickListener implements View.OnClickListener {

    final MyPhotoStamp owner;

    UserStampEditClickListener(MyPhotoStamp owner) {
      this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences prefs = owner.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
        // An empty string is the default when no user stamp text has been saved yet.
        String userPhotoStampStr = prefs.getString("<USER_PHOTOSTAMP_STR>", "");
        AlertDialog.Builder alert = new AlertDialog.Builder(owner);
        EditText input = new EditText(owner);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        input.setSingleLine(true);

        input.setText(userPhotoStampStr);
        // Moves the cursor after the prefilled text so typing appends to it.
        input.setSelection(input.getText().length());
        alert.setView(input);
        // Back and outside touches don't close the dialog, so it ends only through save or cancel.
        alert.setCancelable(false);
		alert.setPositiveButton(owner.getString(R.string.txtsave), new UserStampSaveListener2(this, input));
        alert.setNegativeButton(owner.getString(R.string.txtcancel), new UserStampCancelListener2(this));
        AlertDialog alertDialog = alert.create();
		alertDialog.setTitle(owner.getString(R.string.pref_userStamp));
		alertDialog.show();		
	}
}
