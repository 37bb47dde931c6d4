/*
 * Saves the user stamp text from the dialog field to the activity and the <USER_STAMP_STR>
 * preference, then hides the system UI. An empty field is stored as an empty string, so the next
 * dialog opens empty rather than with the default text.
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

class UserStampSaveListener implements DialogInterface.OnClickListener {

    final UserStampClickListener owner;
    private final EditText input;

    UserStampSaveListener(UserStampClickListener owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        String s = input.getText().toString();
        // Only empty text clears qrCodeBitmap. New text keeps the current bitmap.
        if (s.length() > 0) {
            owner.snapTime.userStampText = s;
        } else {
            owner.snapTime.userStampText = "";
            owner.snapTime.qrCodeBitmap = null;
        }

        SharedPreferences prefs = owner.snapTime.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("<USER_STAMP_STR>", s);
        // commit writes synchronously, so the value is stored before hideSystemUi runs.
        editor.commit();
        owner.snapTime.hideSystemUi();
    }
}
