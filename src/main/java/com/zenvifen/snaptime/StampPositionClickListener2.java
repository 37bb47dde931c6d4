/*
 * Handles a tap in the stamp-position choice dialog, using state held on
 * StampPositionDialogFragment2. A new choice is saved as its string value in the default
 * preferences, and as a 1-based number in USER_OPTION and in the activity's stampPosition.
 * refreshTask is posted only when the stamp is shown and not suppressed. Every tap, changed or
 * not, closes the dialog and hides the system UI.
 */
package com.zenvifen.snaptime;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class StampPositionClickListener2 implements DialogInterface.OnClickListener {

    final StampPositionDialogFragment2 fragment;

    StampPositionClickListener2(final StampPositionDialogFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, int position) {
        if (fragment.selectedIndex != position) {
            fragment.selectedIndex = position;
            fragment.selectedValue = fragment.values[fragment.selectedIndex].toString();
            fragment.prefs.edit().putString("prefNewStampPosition", fragment.selectedValue).commit();
            // Index 0 becomes position 1, and index 3 becomes position 4.
            fragment.snapTime.stampPosition = fragment.selectedIndex + 1;
            final SharedPreferences userPref = fragment.snapTime.getApplicationContext().getSharedPreferences("USER_OPTION", Activity.MODE_PRIVATE);
            final SharedPreferences.Editor prefEditor = userPref.edit();
            prefEditor.putInt("<NEW_STAMP_POSITION>", fragment.snapTime.stampPosition);
            prefEditor.commit();

            if (fragment.snapTime.showStamp && !fragment.snapTime.stampSuppressed) {
                fragment.snapTime.refreshHandler.post(fragment.snapTime.refreshTask);
            }
        }
        dialog.dismiss();
        fragment.snapTime.hideSystemUi();
    }
}
