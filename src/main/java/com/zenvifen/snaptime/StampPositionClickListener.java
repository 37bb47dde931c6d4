/*
 * Applies a choice from the stamp position list. The new position is stored on the photo screen,
 * the photo is restamped when a path is set, and the position is saved in the user-option
 * preferences. Picking the already selected item only closes the dialog and re-hides the system
 * bars.
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class StampPositionClickListener implements DialogInterface.OnClickListener {

  final StampPositionDialogFragment owner;

  StampPositionClickListener(StampPositionDialogFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int item) {
    if (owner.selectedIndex != item) {
      owner.selectedIndex = item;
      owner.selectedValue = owner.positionValues[owner.selectedIndex]
          .toString();
      // List indexes 0–6 map to positions 1–7; for example, index 5 gives 6, bottom right.
      owner.stamp.stampPosition = owner.selectedIndex + 1;
      if (owner.stamp.photoPath != null && owner.stamp.photoPath.length() > 0)
        owner.stamp.drawStamp();
      // save it as preference value
      Context context = owner.stamp.getApplicationContext();
      SharedPreferences.Editor prefsEditor =
          context.getSharedPreferences("USER_OPTION",
              Context.MODE_PRIVATE).edit();
      prefsEditor.putInt("<POSITION_PHOTOSTAMP_SET>",
          owner.stamp.stampPosition);
      prefsEditor.commit();
    }
    dialog.dismiss();
    // system ui re-hide
    owner.stamp.hideSystemUi();
  }
}
