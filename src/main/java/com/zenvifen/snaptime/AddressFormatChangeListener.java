/*
 * Stores the chosen address format's 1-based position under <ADDRESS_FORMAT> whenever the list
 * setting changes.
 */
package com.zenvifen.snaptime;

// address format
class AddressFormatChangeListener extends ListIndexChangeListener
{
    AddressFormatChangeListener(UserSettingActivity activity) {
        super("<ADDRESS_FORMAT>");
    }
}
