/*
 * List adapter for the stamp font picker that draws each row's text in its own typeface and checks
 * the row matching the stored font choice. The choice is read again from USER_OPTION for every
 * row, so a value saved under the same key shows the next time the rows are drawn.
 */
package com.zenvifen.snaptime;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

class FontListAdapter extends  ArrayAdapter
{
	final UserSettingActivity activity;

	FontListAdapter(UserSettingActivity activity, Context context, int resource) {
		super(context, resource);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView checkedText;
		Typeface tf;
		SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("USER_OPTION", Application.MODE_PRIVATE);
		// The default of 1 means that, with nothing stored, row 0 (the system typeface) is
		// checked.
		int idx = pref.getInt("<STAMP_FONT>", 1);
		View view = super.getView(position, convertView, parent);
		checkedText = view.findViewById(android.R.id.text1);
		// Row 0 uses the system typeface, and row n loads fontPaths[n - 1]. A stored 3 checks row
		// 2, which uses fontPaths[1].
		if (position == 0)
			checkedText.setTypeface(Typeface.DEFAULT);
		else {
			tf = Typeface.createFromAsset(activity.getAssets(), activity.dateFormatter.fontPaths[position - 1]);
			checkedText.setTypeface(tf);
		}
		// stored font setting is 1-based
		idx--;
		// Both branches set the state because convertView may be a recycled row still carrying an
		// old check mark.
		if (position == idx)
			checkedText.setChecked(true);
		else
			checkedText.setChecked(false);
		return view;
	}
}
