/*
 * Stores the chosen camera guide's 1-based position under <CAMERA_GUIDE>.
 */
package com.zenvifen.snaptime;

// camera guide, 1 none
class CameraGuideChangeListener extends ListIndexChangeListener
{
    CameraGuideChangeListener(UserSettingActivity activity) {
        super("<CAMERA_GUIDE>");
    }
}
