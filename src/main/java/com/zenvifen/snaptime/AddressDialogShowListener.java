/*
 * Attaches the search handler to the address dialog's neutral button once the dialog is shown, and
 * passes the same text field on to it.
 */
package com.zenvifen.snaptime;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

class AddressDialogShowListener implements DialogInterface.OnShowListener {

    final AddressStampClickListener owner;
    private final EditText input;

    AddressDialogShowListener(AddressStampClickListener owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    public void onShow(final DialogInterface dialog) {
        // Replacing the button's click handler keeps the dialog open when the button is tapped.
        Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
        b.setOnClickListener(new AddressSearchClickListener(this, input));
    }
}
