package com.zenvifen.snaptime;

/**
 * Forwards the chosen size to the dialog's listener, then closes the dialog.
 */
class DialogResultListener implements OnDimensionsChangedListener {

    final ColorPickerDialog dialog;

    DialogResultListener(ColorPickerDialog c) {
        dialog = c;
    }

    @Override
    public void onDimensionsChanged(int width, int height) {
        dialog.colorListener.onDimensionsChanged(width, height);
        dialog.dismiss();
    }
}
