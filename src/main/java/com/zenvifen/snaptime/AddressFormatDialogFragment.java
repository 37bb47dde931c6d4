/*
 * Builds the single-choice address-format dialog and holds the state its click listener reads and
 * writes: values, the chosen value and index, the default preferences and the SnapTime activity.
 * onCreate must run before onCreateDialog, because it loads the label and value arrays and reads
 * the stored choice, whose default depends on the language code. onCreateDialog then maps that
 * value to the index the list shows as checked.
 */
package com.zenvifen.snaptime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class AddressFormatDialogFragment extends DialogFragment {

    /**
     * Setting values in the same order as labels; the listener stores values[position].
     */
    CharSequence[] values;
    String selectedValue;
    private CharSequence[] labels;
    /**
     * Index of the checked item, or -1 when selectedValue is not among values.
     */
    int selectedIndex;

    SharedPreferences prefs;
    SnapTime snapTime;
    DialogInterface.OnClickListener clickListener = new AddressFormatClickListener(this);


    /** For the system, which re-creates a showing dialog with its activity; onCreate takes that activity. */
    public AddressFormatDialogFragment() {
        super();
    }

    /***
     * <p>Constructor.</p>
     *
     * @param snapTime the related SnapTime instance
     */
    public AddressFormatDialogFragment(final SnapTime snapTime) {
        super();
        this.snapTime = snapTime;
    }

    private int getSelectedIndex() {
        return indexOfValue(selectedValue);
    }


    /***
     * <p>find index of value from Values</p>
     *
     * @param  value the target value to find index
     *
     * @return found index
     */
    public int indexOfValue(String value) {
        if (value == null || values == null) {
            return -1;
        }

        // Scans from the end, so with duplicates the last match wins: values {a, b, a} and "a"
        // give 2.
        for (int i = values.length - 1; i >= 0; i--) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (snapTime == null) snapTime = (SnapTime) getActivity();

        prefs = PreferenceManager.getDefaultSharedPreferences(snapTime.getApplicationContext());
        labels = getResources().getStringArray(R.array.addressStampFormat);
        values = getResources().getStringArray(R.array.addressStampFormatSetting);

        // Language code 1 defaults to "ja", 2 to "ko" and anything else to "en"; the default is
        // used only when the key is unset.
        switch (snapTime.getLanguageCode()) {
            case 1:
                selectedValue = prefs.getString("prefAddressFormat", "ja");
                break;
            case 2:
                selectedValue = prefs.getString("prefAddressFormat", "ko");
                break;
            default:
                selectedValue = prefs.getString("prefAddressFormat", "en");
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(snapTime);
        builder.setTitle(getString(R.string.pref_addressformat));
        builder.setPositiveButton(null, null);
        // Recomputed each time the dialog is built; with -1 no item starts checked.
        selectedIndex = getSelectedIndex();
        builder.setSingleChoiceItems(labels, selectedIndex, clickListener);
        return builder.create();
    }
}
