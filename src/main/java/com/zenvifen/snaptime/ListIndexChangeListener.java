/*
 * Base listener for settings lists. Subclasses pass only the USER_OPTION key. onPreferenceChange
 * looks up the new value's position among the list values, shows the matching entry as the summary
 * and saves position plus one, which is the form the camera screen reads back.
 */
package com.zenvifen.snaptime;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Shows the chosen entry of a settings list as its summary and stores its 1-based position under
 * a USER_OPTION key that the camera screen reads.
 */
class ListIndexChangeListener implements Preference.OnPreferenceChangeListener
{
    private final String key;

    ListIndexChangeListener(String key) {
        this.key = key;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ListPreference list = (ListPreference) preference;
        // An unknown value gives -1, so nothing is saved, but the change is still accepted.
        int idx = list.findIndexOfValue(newValue.toString());
        if (idx != -1) {
            list.setSummary(list.getEntries()[idx]);
            SharedPreferences pref = list.getContext().getApplicationContext().getSharedPreferences("USER_OPTION", Application.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            // Saved 1-based: the third entry (index 2) is stored as 3.
            edit.putInt(key, idx + 1);
            edit.commit();
        }
        // Returning true lets the ListPreference persist its own value as well.
        return true;
    }
}
