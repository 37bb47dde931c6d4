/*
 * Passes the "<TIME_FORMAT>" key to ListIndexChangeListener and adds no behaviour of its own.
 */
package com.zenvifen.snaptime;

// time format
class TimeFormatChangeListener extends ListIndexChangeListener
{
    TimeFormatChangeListener(UserSettingActivity activity) {
        super("<TIME_FORMAT>");
    }
}
