/*
 * Sends a button tap to the activity's onBackPressed, so the button follows whatever back handling
 * the activity defines.
 */
package com.zenvifen.snaptime;

import android.view.View;

// Behaves like the back key.
class BackPressListener implements View.OnClickListener {

    final SnapTime snapTime;

    BackPressListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    public void onClick(View v) {
        snapTime.onBackPressed();
    }
}
