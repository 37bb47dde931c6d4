/*
 * A ListPreference whose listener fills its entries each time it is tapped. The dialog opens only
 * when entries exist. setListener must be called before the first tap, because onClick calls the
 * listener without a null check.
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A ListPreference whose entries are filled by a PreferenceChangeListener just before the list
 * opens.
 */
public class MyDynamicListPreference extends ListPreference {

    private PreferenceChangeListener listener;

    public MyDynamicListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setListener(PreferenceChangeListener l) {
        listener = l;
    }

    @Override
    protected void onClick() {
        // The loader opens the camera and sets the entries and values here.
        listener.onListPreferenceSelected(this);
        // Without entries (no camera) the list is not shown: ListPreference would throw.
        CharSequence[] entries = getEntries();
        if (entries != null && entries.length > 0)
            super.onClick();
    }
}
