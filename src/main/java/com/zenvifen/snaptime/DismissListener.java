/*
 * Cancel action for the address dialog: closes it and re-hides the system bars without touching
 * any stamp text.
 */
package com.zenvifen.snaptime;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

  final AddressStampEditClickListener owner;

  DismissListener(AddressStampEditClickListener owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton) {

    dialog.dismiss();

    // system ui re-hide
    owner.owner.hideSystemUi();

  }

}
