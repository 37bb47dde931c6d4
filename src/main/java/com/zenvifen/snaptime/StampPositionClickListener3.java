/*
 * Shows the stamp position dialog fragment under the tag stampposition and hides the system UI.
 * Any exception while creating or showing it is swallowed, and the click then has no effect.
 */
package com.zenvifen.snaptime;

import android.view.View;

class StampPositionClickListener3 implements View.OnClickListener {

	final MyPhotoStamp owner;

	StampPositionClickListener3(MyPhotoStamp owner) {
      this.owner = owner;
    }
	
	@Override
	public void onClick(View view) {
		try {
			StampPositionDialogFragment stampPositionFragment = new StampPositionDialogFragment(owner);
			stampPositionFragment.show(owner.getFragmentManager(), "stampposition");
			owner.hideSystemUi();
		} catch (NullPointerException e) {
		} catch (RuntimeException e) {
		} catch (Exception e) {
		}
	}
}
