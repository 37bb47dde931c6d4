/*
 * Applies the colour chosen in the colour picker to the stamp. For target id 1 it stores the
 * colour on the activity, tints the swatch view, redraws the stamp when a photo is loaded and
 * persists the colour in the USER_OPTION preferences.
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.content.SharedPreferences;

class ColorPickerResultHandler implements OnDimensionsChangedListener {

	final ColorPickerClickListener parent;

    ColorPickerResultHandler(ColorPickerClickListener parent) {
      this.parent = parent;
    }
    
	@Override
	public void onDimensionsChanged(int value, int targetId) {
		SharedPreferences.Editor prefEditor;
		
        // Any target id other than 1 is ignored.
        switch(targetId) {
        case 1:
        	parent.owner.stampColor = value;
	        parent.owner.stampColorView.setColorFilter(parent.owner.stampColor);
	        if (parent.owner.photoPath != null && parent.owner.photoPath.length() > 0) {
	        	parent.owner.drawStamp();
	        }
	
	        prefEditor = parent.owner.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE).edit();
	        prefEditor.putInt("<COLOR_PHOTOSTAMP_SET>", parent.owner.stampColor);
	        // commit writes synchronously, so the colour is stored before the handler returns.
	        prefEditor.commit();
            break;
        }
		
	}
}
