/*
 * Checks the state right after launch: the camera activity previews from the back camera with a
 * live stamp that starts with today's date, and the settings activity shows its default summaries.
 */
package com.zenvifen.snaptime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceCategory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StartTest extends CameraTestBase {

    @Test
    public void appStartsPreviewingWithTodaysDateInTheLiveStamp() {
        startCamera();
        assertTrue(snapTime.backCamera);
        assertTrue(snapTime.previewing);
        assertTrue(snapTime.liveStampText, snapTime.liveStampText.startsWith(new SimpleDateFormat("yyyy/MM/dd").format(new Date())));
    }

    @Test
    public void settingsScreenOpensWithItsSummaries() {
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        assertEquals("Bottom right", settings.newStampPositionPref.getSummary());
        assertEquals("None", settings.cameraGuidePref.getSummary());
        assertEquals("1920 x 1080 (16:9)", settings.backCameraSizePref.getSummary());
        assertTrue(settings.findPreference("prefStampSize") != null);
        PreferenceCategory pro = settings.proSettingsCategory;
        // Identity, not equality: the field must hold the very category that the preference screen
        // finds under its key.
        assertTrue(settings.prefScreen.findPreference("prefProSettings") == pro);
    }
}
