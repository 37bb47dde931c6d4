package com.zenvifen.snaptime;

/**
 * Forwards the picked colour to the dialog's listener, then closes the dialog.
 */
class DialogResultListener implements OnDimensionsChangedListener {

    final ColorPickerDialog dialog;

    DialogResultListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDimensionsChanged(int color, int mode) {
        dialog.colorListener.onDimensionsChanged(color, mode);
        dialog.dismiss();
    }
}
