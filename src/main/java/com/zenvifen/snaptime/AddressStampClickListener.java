/*
 * Builds and shows the address stamp dialog, with a single-line field prefilled from the
 * USER_OPTION preferences and save, search-location and cancel buttons handled by companion
 * listeners. Save and cancel get their listeners through the builder. The search button gets its
 * handler only when the dialog is shown. Each companion listener keeps this object and reaches the
 * activity state through its snapTime field.
 */
package com.zenvifen.snaptime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

// Opens a dialog to enter the address stamp text.
class AddressStampClickListener implements View.OnClickListener {

    /**
     * The activity whose fields and methods every companion listener of this dialog reads and
     * writes.
     */
    final SnapTime snapTime;

    AddressStampClickListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    public void onClick(View stampView) {
        // This needs portrait and a live overlayHolder surface. Otherwise the click is ignored.
        if (snapTime.portrait && snapTime.overlayHolder != null && snapTime.overlayHolder.getSurface() != null) {
            if (snapTime.recording) {
                snapTime.showToast(snapTime.getString(R.string.videorecording));
            } else {
                SharedPreferences prefs = snapTime.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
                // Falls back to "@Earth" when no address text has been saved yet.
                String s = prefs.getString("<ADDRESS_STAMP_STR>", "@Earth");
                AlertDialog.Builder builder = new AlertDialog.Builder(snapTime);
                final EditText input = new EditText(snapTime);
                // Limits the field to stampCharCount characters.
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(snapTime.stampCharCount)});
                input.setSingleLine(true);
                input.setText(s);
                input.setSelection(input.getText().length());
                builder.setView(input);
                // The dialog is not cancelable, so only save or cancel closes it.
                builder.setCancelable(false);
                builder.setPositiveButton(snapTime.getString(R.string.txtsave), new AddressStampSaveListener(this, input));
                // The listener is null here because AddressDialogShowListener sets the real
                // handler after show, so a tap on this button does not close the dialog.
                builder.setNeutralButton(snapTime.getString(R.string.txtsearchlocation), null);
                builder.setNegativeButton(snapTime.getString(R.string.txtcancel), new AddressStampCancelListener(this));
                final AlertDialog dialog = builder.create();
                dialog.setTitle(snapTime.getString(R.string.pref_addressStamp));
                dialog.setOnShowListener(new AddressDialogShowListener(this, input));
                dialog.show();
            }
        }
    }
}
