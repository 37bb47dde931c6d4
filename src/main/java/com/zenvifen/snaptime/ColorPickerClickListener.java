package com.zenvifen.snaptime;

import android.graphics.Color;
import android.view.View;

class ColorPickerClickListener implements View.OnClickListener {
    final MyPhotoStamp owner;

    ColorPickerClickListener(MyPhotoStamp owner) {
      this.owner = owner;
    }

    /**
     * Opens the colour picker with initial colour white and target id 1.
     */
    public void onClick(View v) {
        // The result handler acts only on target id 1.
        OnDimensionsChangedListener l = new ColorPickerResultHandler(this);
        ColorPickerDialog d = new ColorPickerDialog(owner, l, Color.WHITE, 1);
        d.show();
    } 
}
