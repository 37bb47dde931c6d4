/*
 * Forwards a click to the activity's back-press handling, as if the back key were pressed.
 */
package com.zenvifen.snaptime;

import android.view.View;

class BackPressClickListener implements View.OnClickListener {
    final MyPhotoStamp owner;

    BackPressClickListener(MyPhotoStamp owner) {
      this.owner = owner;
    }

    public void onClick(View v) {
        owner.onBackPressed();
    }
}
