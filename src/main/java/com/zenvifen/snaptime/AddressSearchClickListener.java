/*
 * Fills the address dialog's text field with the current location address when location is
 * enabled, then hides the system UI.
 */
package com.zenvifen.snaptime;

import android.view.View;
import android.widget.EditText;

class AddressSearchClickListener implements View.OnClickListener {

    final AddressDialogShowListener owner;
    private final EditText input;

    AddressSearchClickListener(AddressDialogShowListener owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    public void onClick(View view) {
        // With location off, the field keeps whatever the user typed.
        if (owner.owner.snapTime.locationEnabled) {
            input.setText(owner.owner.snapTime.addressText);
            input.setSelection(input.getText().length());
        }
        owner.owner.snapTime.hideSystemUi();
    }
}
