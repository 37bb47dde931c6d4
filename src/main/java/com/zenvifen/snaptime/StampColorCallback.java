/*
 * Receives the colour chosen in the picker and, for mode 1, makes it the stamp colour. It stores
 * the colour on SnapTime, tints the stamp colour view, saves it under "<STAMP_COLOR_SET>" and
 * hides the system UI again. Any other mode is ignored.
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.content.SharedPreferences;

class StampColorCallback implements OnDimensionsChangedListener {

    final StampColorClickListener stampColorListener;

    StampColorCallback(StampColorClickListener stampColorListener) {
        this.stampColorListener = stampColorListener;
    }

    @Override
    public void onDimensionsChanged(int value, int mode) {
        // Mode 1 is the value StampColorClickListener passes when it opens the picker.
        switch (mode) {
            case 1:
                stampColorListener.snapTime.stampColor = value;
                stampColorListener.snapTime.stampColorView.setColorFilter(stampColorListener.snapTime.stampColor);
                SharedPreferences settings = stampColorListener.snapTime.getApplicationContext()
                        .getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("<STAMP_COLOR_SET>", stampColorListener.snapTime.stampColor);
                editor.commit();

                stampColorListener.snapTime.hideSystemUi();
                break;
        }
    }
}
