/*
 * Callback interface told which list preference had an entry selected.
 */
package com.zenvifen.snaptime;

public interface PreferenceChangeListener {
	public void onListPreferenceSelected(MyDynamicListPreference preference);
}
