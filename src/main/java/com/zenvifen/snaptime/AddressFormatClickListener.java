/*
 * Handles a tap in the address-format choice dialog, reading and writing state kept on
 * AddressFormatDialogFragment. A new choice is stored as its string value in the default
 * preferences, and as a 1-based number both in USER_OPTION and on the activity. It then selects
 * addressText from addressLines, and refreshTask is posted only when stampFlags[2] is set. Tapping
 * the item that is already checked skips all of this.
 */
package com.zenvifen.snaptime;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class AddressFormatClickListener implements DialogInterface.OnClickListener {

    final AddressFormatDialogFragment fragment;

    AddressFormatClickListener(final AddressFormatDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, int position) {
        if (fragment.selectedIndex != position) {
            fragment.selectedIndex = position;
            fragment.selectedValue = fragment.values[fragment.selectedIndex].toString();
            fragment.prefs.edit().putString("prefAddressFormat", fragment.selectedValue).commit();
            // addressFormat is 1-based: item index 2 is stored as 3, and addressLines is read back
            // at index 2.
            fragment.snapTime.addressFormat = fragment.selectedIndex + 1;
            final SharedPreferences userPref = fragment.snapTime.getApplicationContext().getSharedPreferences("USER_OPTION", Activity.MODE_PRIVATE);
            final SharedPreferences.Editor prefEditor = userPref.edit();
            prefEditor.putInt("<ADDRESS_FORMAT>", fragment.snapTime.addressFormat);
            prefEditor.commit();
            fragment.snapTime.addressText = fragment.snapTime.addressLines[fragment.snapTime.addressFormat - 1];
            if (fragment.snapTime.stampFlags[2]) {
                fragment.snapTime.refreshHandler.post(fragment.snapTime.refreshTask);
            }
        }
        // Dismissing the dialog and hiding the system UI happen on every tap, whether or not the
        // choice changed.
        dialog.dismiss();
        fragment.snapTime.hideSystemUi();
    }
}
