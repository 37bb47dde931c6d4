/*
 * A long press resets the stamp colour to white. It retints the swatch, redraws the stamp if a
 * photo is loaded and saves white as the stored colour, the same steps a picker result takes.
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

class ColorResetLongClickListener implements View.OnLongClickListener {

    final MyPhotoStamp owner;

    ColorResetLongClickListener(MyPhotoStamp owner) {
      this.owner = owner;
    }

    @Override
	public boolean onLongClick(View v) {
		SharedPreferences.Editor prefEditor;
		
        owner.stampColor = Color.WHITE;
        owner.stampColorView.setColorFilter(owner.stampColor);
        if (owner.photoPath != null && owner.photoPath.length() > 0) {
        	owner.drawStamp();
        }

        prefEditor = owner.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE).edit();
        prefEditor.putInt("<COLOR_PHOTOSTAMP_SET>", owner.stampColor);
        prefEditor.commit();
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

}
