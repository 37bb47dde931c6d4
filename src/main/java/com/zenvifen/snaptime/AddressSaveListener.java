/*
 * Stores the address typed in the dialog in the photo screen's address line (empty input clears
 * it), marks the photo unsaved, and saves the text in the user-option preferences so later
 * sessions can read it back. commit() writes the preferences synchronously before the system bars
 * are hidden again.
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

class AddressSaveListener implements DialogInterface.OnClickListener {

  private final EditText addressEditText;
  final AddressStampEditClickListener owner;

  AddressSaveListener(AddressStampEditClickListener owner, EditText addressEditText) {
    this.owner = owner;
    this.addressEditText = addressEditText;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton) {
    String value = addressEditText.getText().toString();
    if (value.length() > 0) {
      owner.owner.addressLine = value;
    } else
      owner.owner.addressLine = ""; // clear info
    // Redraws only when a photo path is set, since drawStamp reloads the photo from that path;
    // otherwise the new text waits for the next draw.
    if (owner.owner.photoPath != null && owner.owner.photoPath.length() > 0)
      owner.owner.drawStamp();
    owner.owner.unsaved = true;
    // save it to Shared Preference as address text
    SharedPreferences.Editor prefsEditor = owner.owner.getApplicationContext()
        .getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE)
        .edit();
    prefsEditor.putString("<ADDRESS_PHOTOSTAMP_STR>", owner.owner.addressLine);
    prefsEditor.commit();
    // system ui re-hide
    owner.owner.hideSystemUi();
  }
}
