/*
 * Builds and shows the user stamp dialog, with a single-line field prefilled from USER_OPTION and
 * save and cancel buttons whose listeners receive this object and the field. Unlike the address
 * dialog, it has no search button and no show listener.
 */
package com.zenvifen.snaptime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

// Opens a dialog to enter the user stamp text.
class UserStampClickListener implements View.OnClickListener {

    final SnapTime snapTime;

    UserStampClickListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    public void onClick(View stampView) {
        // This needs portrait and a live overlayHolder surface. Otherwise the click is ignored.
        if (snapTime.portrait && snapTime.overlayHolder != null && snapTime.overlayHolder.getSurface() != null) {
            // While recording, only a toast appears and no dialog is built.
            if (snapTime.recording) {
                snapTime.showToast(snapTime.getString(R.string.videorecording));
            } else {
                SharedPreferences prefs = snapTime.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
                // Falls back to a default text when nothing has been saved under <USER_STAMP_STR>.
                String s = prefs.getString("<USER_STAMP_STR>", "SnapTime\u00AE");
                AlertDialog.Builder builder = new AlertDialog.Builder(snapTime);
                final EditText input = new EditText(snapTime);
                // Limits the field to stampCharCount characters.
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(snapTime.stampCharCount)});
                input.setSingleLine(true);
                input.setText(s);
                input.setSelection(input.getText().length());
                builder.setView(input);
                // The dialog is not cancelable, so only save or cancel closes it, and both hide
                // the system UI again.
                builder.setCancelable(false);
                builder.setPositiveButton(snapTime.getString(R.string.txtsave), new UserStampSaveListener(this, input));
                builder.setNegativeButton(snapTime.getString(R.string.txtcancel), new UserStampCancelListener(this));
                AlertDialog dialog = builder.create();
                dialog.setTitle(snapTime.getString(R.string.pref_userStamp));
                dialog.show();
            }
        }
    }
}
