/*
 * Saves the address stamp text from the dialog field into the activity and the USER_OPTION
 * preferences, and switches which location stamp flag is on. Non-empty text turns stampFlags[3] on
 * and stampFlags[2] off. Empty text clears the text and only stampFlags[3].
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

class AddressStampSaveListener implements DialogInterface.OnClickListener {

    final AddressStampClickListener owner;
    private final EditText input;

    AddressStampSaveListener(AddressStampClickListener owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        String s = input.getText().toString();
        if (s.length() > 0) {
            owner.snapTime.addressStampText = s;
            owner.snapTime.stampFlags[2] = false;
            owner.snapTime.stampFlags[3] = true;
        } else {
            owner.snapTime.addressStampText = "";
            // stampFlags[2] keeps its value here, so clearing the text does not turn the
            // <LOCATION_STAMP> flag back on.
            owner.snapTime.stampFlags[3] = false;
        }

        SharedPreferences prefs = owner.snapTime.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("<ADDRESS_STAMP_STR>", s);
        editor.putBoolean("<LOCATION_STAMP>", owner.snapTime.stampFlags[2]);
        editor.putBoolean("<USER_INPUT_LOCATION>", owner.snapTime.stampFlags[3]);
        // commit writes synchronously, so the values are stored before hideSystemUi runs.
        editor.commit();
        owner.snapTime.hideSystemUi();
    }
}
