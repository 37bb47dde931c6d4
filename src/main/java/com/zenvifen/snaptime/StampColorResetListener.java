/*
 * On a long press, resets the stamp colour to white, retints its view and saves it under
 * "<STAMP_COLOR_SET>". It applies the same cameraMode and overlay-surface checks as the colour
 * picker.
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

class StampColorResetListener implements View.OnLongClickListener {

    final SnapTime snapTime;

    StampColorResetListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean consumed = false;

        if (snapTime.cameraMode >= 1) {
            if (snapTime.overlayHolder != null) {
                if (snapTime.overlayHolder.getSurface() != null) {
                    snapTime.stampColor = Color.WHITE;
                    snapTime.stampColorView.setColorFilter(snapTime.stampColor);

                    SharedPreferences settings = snapTime.getApplicationContext()
                            .getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("<STAMP_COLOR_SET>", snapTime.stampColor);
                    editor.commit();

                    consumed = true;
                }
            }
        }

        // Returns false when the checks fail, so the long press is not consumed and the view's
        // ordinary click can still run on release.
        return consumed;
    }
}
