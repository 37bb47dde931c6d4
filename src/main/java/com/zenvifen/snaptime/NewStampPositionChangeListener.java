/*
 * Stores the chosen stamp position's 1-based index under <NEW_STAMP_POSITION>.
 */
package com.zenvifen.snaptime;

// stamp position, 1 to 7
class NewStampPositionChangeListener extends ListIndexChangeListener
{
    NewStampPositionChangeListener(UserSettingActivity activity) {
        super("<NEW_STAMP_POSITION>");
    }
}
