package com.zenvifen.snaptime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Single-choice list of the seven stamp positions. The checked row is stampPosition - 1, so the
 * label array order must match positions 1-7.
 */
public class StampPositionDialogFragment extends DialogFragment {

  MyPhotoStamp stamp;
  CharSequence[] positionValues;
  private CharSequence[] positionLabels;
  SharedPreferences preferences;
  int selectedIndex;
  String selectedValue;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (stamp == null) stamp = (MyPhotoStamp) getActivity();

    preferences = PreferenceManager.getDefaultSharedPreferences(stamp
        .getApplicationContext());

    // read entries/choices for preference
    positionLabels = getResources().getStringArray(R.array.stampPosition);
    positionValues = getResources().getStringArray(
        R.array.stampPositionSetting);

    // zh (index 3) falls to the en default.
    switch (stamp.getLanguageIndex()) {
    case 1:
      // ja
      selectedValue = preferences.getString("prefNewStampPosition", "ja");
      break;
    case 2:
      // ko
      selectedValue = preferences.getString("prefNewStampPosition", "ko");
      break;
    case 0:
    default:
      // en
      selectedValue = preferences.getString("prefNewStampPosition", "en");
      break;
    }
  }

  // listener for stamp position selection from interactive dialog
  DialogInterface.OnClickListener clickListener = new StampPositionClickListener(
      this);

  // for the system, which re-creates a showing dialog with its activity; onCreate takes that activity
  public StampPositionDialogFragment() {
  }

  public StampPositionDialogFragment(MyPhotoStamp stamp) {
    this.stamp = stamp;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the Builder class for convenient dialog construction
    AlertDialog.Builder builder = new AlertDialog.Builder(stamp);
    builder.setTitle(getString(R.string.pref_stamp_position));
    // No button: choosing a row applies it and closes the dialog.
    builder.setPositiveButton(null, null);
    selectedIndex = stamp.stampPosition - 1;
    builder.setSingleChoiceItems(positionLabels, selectedIndex,
        clickListener);
    // Create the AlertDialog object and return it
    return builder.create();
  }
}
