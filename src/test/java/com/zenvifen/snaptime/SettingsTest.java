/*
 * Opens the settings screen the way the camera does, from the intent its settings button starts,
 * and changes preferences through clicks and list dialogs. Each test then closes the screen and
 * resumes the camera to check what the camera read back. openSettings pauses the camera before
 * building the settings screen, and backToCamera destroys that screen before resuming the camera,
 * so changes reach the camera through its resume. The file also covers the font screen, the
 * location permission flow, the network checks on support and share, and the pro purchase states.
 */
package com.zenvifen.snaptime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.zenvifen.snaptime.billing.InventoryResult;
import com.zenvifen.snaptime.billing.Purchase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The settings screen as the camera screen opens it, and what the camera reads back on return. */
public class SettingsTest extends CameraTestBase {
    ActivityController<UserSettingActivity> settingsController;
    UserSettingActivity settings;

    /** Starts the camera, presses its settings button and opens the screen it starts. */
    private UserSettingActivity openSettings() {
        startCamera();
        snapTime.findViewById(R.id.settingsButton).performClick();
        Intent intent = shadowOf(snapTime).getNextStartedActivity();
        // The camera is paused as if another screen covered it; the settings screen is built with
        // the same intent the button started.
        controller.pause();
        settingsController = Robolectric.buildActivity(UserSettingActivity.class, intent).setup();
        settings = settingsController.get();
        return settings;
    }

    private void backToCamera() {
        settingsController.pause().stop().destroy();
        // Resuming is where the camera picks up changed options; an idle runs whatever it posts.
        controller.resume();
        idle();
    }

    private void click(String key) {
        // Preferences are clicked against prefScreen, the screen that holds them; an idle lets the
        // dialogs and saves they post run.
        settings.findPreference(key).performClick(settings.prefScreen);
        idle();
    }

    private void choose(ListPreference list, int row) {
        list.performClick(settings.prefScreen);
        idle();
        // Rows count from 0; several tests below show the stored value is the row plus 1.
        latestDialog().getListView().performItemClick(null, row, row);
        idle();
    }

    /** The date drawn in the typeface, to tell fonts apart. */
    private static Bitmap drawn(Typeface typeface) {
        // A 160 x 30 bitmap holds ten characters at size 20; comparing two renders with sameAs
        // tells two typefaces apart.
        Bitmap bitmap = Bitmap.createBitmap(160, 30, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(20);
        new Canvas(bitmap).drawText("2024-01-01", 0, 25, paint);
        return bitmap;
    }

    @Test
    public void listChoicesShowTheirEntryAndTheCameraUsesThemOnReturn() {
        // Location is turned on so the address format list is enabled.
        settings().edit().putBoolean("prefPhotoLocation", true).commit();
        openSettings();
        choose(settings.newDateFormatPref, 1);
        choose(settings.timeFormatPref, 1);
        choose(settings.newStampPositionPref, 2);
        choose(settings.cameraGuidePref, 1);
        choose(settings.addressFormatPref, 3);
        assertEquals("yyyy-MM-dd", settings.newDateFormatPref.getSummary());
        assertEquals("HH:mm:ss", settings.timeFormatPref.getSummary());
        assertEquals("Top left", settings.newStampPositionPref.getSummary());
        assertEquals("Grid (thirds)", settings.cameraGuidePref.getSummary());
        assertEquals("City, Country", settings.addressFormatPref.getSummary());
        backToCamera();
        // Row 1 of each format gives a digits-only date and 24-hour time with seconds.
        assertTrue(snapTime.buildStampText(), snapTime.buildStampText().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Rows 2, 1 and 3 read back as 3, 2 and 4.
        assertEquals(3, snapTime.stampPosition);
        assertEquals(2, snapTime.cameraGuide);
        assertEquals(4, snapTime.addressFormat);
    }

    @Test
    public void sizeListsOfferTheCamerasSizesAndTheNextShotsUseTheChoice() throws Exception {
        openSettings();
        choose(settings.backCameraSizePref, 2);
        choose(settings.frontCameraSizePref, 1);
        choose(settings.backVideoSizePref, 0);
        choose(settings.frontVideoSizePref, 1);
        // Photo entries show their aspect ratio; video entries show a size class instead.
        assertArrayEquals(new String[]{"1920 x 1080 (16:9)", "1280 x 720 (16:9)", "640 x 480 (4:3)", "320 x 240 (4:3)"},
                settings.backCameraSizePref.getEntries());
        assertArrayEquals(new String[]{"1920 x 1080 (FHD)", "1280 x 720 (HD)", "640 x 480 (VGA)"}, settings.backVideoSizePref.getEntries());
        assertEquals("640 x 480 (4:3)", settings.backCameraSizePref.getSummary());
        assertEquals("640 x 480 (4:3)", settings.frontCameraSizePref.getSummary());
        assertEquals("1920 x 1080 (FHD)", settings.backVideoSizePref.getSummary());
        assertEquals("640 x 480 (VGA)", settings.frontVideoSizePref.getSummary());
        // The stored video width is the back camera's choice, row 0, even though a front video
        // size was chosen later.
        assertEquals(1920, userOptions().getInt("<VIDEO_SIZE_WIDTH>", 0));
        backToCamera();
        // A back photo at 640 x 480 is saved upright, so it is 480 wide.
        assertEquals(480, BitmapFactory.decodeFile(takePhoto().getPath()).getWidth());
        snapTime.findViewById(R.id.cameraSwitchButton).performClick();
        latestDialog().getListView().performItemClick(null, 1, 1);
        snapTime.initThread.join();
        idle();
        // After switching to camera 1, its chosen 640 x 480 size is set on the camera.
        assertEquals(640, snapTime.camera.getParameters().getPictureSize().width);
        snapTime.findViewById(R.id.videoModeButton).performClick();
        // In video mode the shutter starts recording with the front camera's chosen video size.
        snapTime.shutterButton.performClick();
        assertEquals(640, shadowOf(snapTime.mediaRecorder).getVideoWidth());
    }

    @Test
    public void aSizeListThatFailsToFillStillReleasesTheCamera() {
        // Index 9 points past the four entries, so filling the list fails.
        userOptions().edit().putInt("<PHOTO_SIZE_IDX>", 9).commit(); // beyond the back camera's four sizes
        openSettings();
        settings.backCameraSizePref.performClick(settings.prefScreen);
        idle();
        backToCamera();
        // The camera previews again after the return, which needs the camera that was opened for
        // the list to have been released.
        assertTrue(snapTime.previewing);
    }

    @Test
    public void saveFolderSwitchChoosesTheAppOrTheCameraFolder() {
        openSettings();
        SwitchPreference folder = (SwitchPreference) settings.findPreference("prefPhotoFolder");
        // No camera folder exists yet: a dialog says so, the switch stays on and the app folder
        // stays the target.
        click("prefPhotoFolder");
        assertEquals("Camera folder not found", shadowOf(latestDialog()).getTitle());
        assertTrue(folder.isChecked());
        assertEquals("/DCIM/SnapTime", userOptions().getString("<CAMERA_FOLDER>", null));

        File cameraFolder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        assertTrue(cameraFolder.mkdirs());
        // Replaces the media provider so the folder lookup finds a photo in DCIM/Camera; the row's
        // values follow, by position, the projection the lookup asks for.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(columns);
                cursor.addRow(new Object[]{1, cameraFolder + "/x.jpg", "Camera", 0, "image/jpeg"});
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        // Storage is not yet reported as mounted, so the switch still stays on.
        click("prefPhotoFolder");
        assertEquals("Storage not ready", shadowOf(latestDialog()).getTitle());
        assertTrue(folder.isChecked());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click("prefPhotoFolder");
        // Once storage is mounted, the switch turns off, the summary names the camera folder and
        // the next shot is saved there.
        assertFalse(folder.isChecked());
        assertEquals("Save folder: /DCIM/Camera", folder.getSummary());
        backToCamera();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), takePhoto().getParentFile());
    }

    @Test
    public void locationSwitchAsksPermissionAndLocationSettings() {
        // The permission is denied and both providers are off, so the GPS and address preferences
        // start disabled.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        openSettings();
        assertFalse(settings.gpsPref.isEnabled() || settings.addressFormatPref.isEnabled());
        click("prefPhotoLocation");
        // The permission request appears as an activity started for result with code 1234.
        assertEquals(1234, shadowOf(settings).getNextStartedActivityForResult().requestCode);
        // The positive button of the dialog that follows opens the location source settings with
        // code 4321.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, opened.intent.getAction());
        assertEquals(4321, opened.requestCode);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Returning with GPS now on checks the switch and enables both dependent preferences.
        shadowOf(settings).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertTrue(settings.photoLocationPref.isChecked() && settings.gpsPref.isEnabled() && settings.addressFormatPref.isEnabled());

        // A denied answer for code 1234 unchecks the switch and disables both again.
        settings.onRequestPermissionsResult(1234, new String[2], new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(settings.photoLocationPref.isChecked() || settings.gpsPref.isEnabled() || settings.addressFormatPref.isEnabled());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off again, declining the dialog leaves everything off.
        click("prefPhotoLocation");
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(settings.photoLocationPref.isChecked() || settings.gpsPref.isEnabled() || settings.addressFormatPref.isEnabled());
    }

    @Test
    public void fontDialogShowsTheFontsAndTheCameraStampsInTheChosenOne() {
        // Font 3 is stored, so the dialog checks row 2.
        userOptions().edit().putInt("<STAMP_FONT>", 3).commit();
        openSettings();
        click("prefDigiFont");
        ListView list = latestDialog().getListView();
        // Ten fonts: row 0 is the default typeface, and each row draws differently from the row
        // before it.
        assertEquals(10, list.getAdapter().getCount());
        CheckedTextView[] rows = new CheckedTextView[10];
        for (int i = 0; i < 10; i++) rows[i] = (CheckedTextView) list.getAdapter().getView(i, null, list);
        assertSame(Typeface.DEFAULT, rows[0].getTypeface());
        for (int i = 1; i < 10; i++) assertFalse(drawn(rows[i].getTypeface()).sameAs(drawn(rows[i - 1].getTypeface())));
        assertTrue(rows[2].isChecked() && !rows[1].isChecked() && !rows[3].isChecked());
        // Row 5 stores 6, and the camera then stamps in row 5's typeface.
        list.performItemClick(rows[5], 5, 5);
        assertEquals(6, userOptions().getInt("<STAMP_FONT>", 0));
        backToCamera();
        assertTrue(drawn(rows[5].getTypeface()).sameAs(drawn(snapTime.typeface)));
    }

    @Test
    public void digiFontScreenOffersFiveFontsAndOkStoresTheCheckedOne() {
        userOptions().edit().putInt("<STAMP_FONT>", 4).commit();
        // This screen's buttons count from 1 like the stored value, so a stored 4 checks option4.
        SetDigiFontActivity fonts = Robolectric.buildActivity(SetDigiFontActivity.class).setup().get();
        assertTrue(fonts.option4Button.isChecked());
        assertSame(Typeface.DEFAULT, fonts.option1Button.getTypeface());
        assertFalse(drawn(fonts.option5Button.getTypeface()).sameAs(drawn(fonts.option4Button.getTypeface())));
        // OK with no change stores the checked font again.
        fonts.findViewById(R.id.okButton).performClick();
        assertEquals(4, userOptions().getInt("<STAMP_FONT>", 0));
        assertTrue(fonts.isFinishing());
        // On a second screen, option 2 is clicked and OK stores 2.
        fonts = Robolectric.buildActivity(SetDigiFontActivity.class).setup().get();
        fonts.option2Button.performClick();
        fonts.findViewById(R.id.okButton).performClick();
        assertEquals(2, userOptions().getInt("<STAMP_FONT>", 0));
    }

    @Test
    public void seekBarsAndSwitchesStoreTheirValuesForTheCamera() {
        openSettings();
        for (String key : new String[]{"prefStampSize", "prefWatermarkSize", "prefWatermarkTransparency", "prefQrTransparency", "prefStampCharCount"}) {
            // Each seek-bar row is built through getView so that its SeekBar exists; setting the
            // progress stores the value.
            View row = settings.findPreference(key).getView(null, settings.getListView());
            ((SeekBar) row.findViewById(R.id.seekBarPrefSeekBar)).setProgress(10);
        }
        for (String key : new String[]{"prefExif", "prefPhotoBackup", "prefFrontMirror", "prefVideoAudio", "prefVideoStamp",
                "prefFlashTimer", "prefShadowStamp", "prefButtonBackground"}) {
            click(key);
        }
        backToCamera();
        // Progress 10 reads back as 18, 26 and 20 for stamp size, watermark size and character
        // count, offsets of 8, 16 and 10, while both transparencies stay at 10.
        assertEquals(18, snapTime.stampSize);
        assertEquals(26, snapTime.watermarkSize);
        assertEquals(10, snapTime.watermarkTransparency);
        assertEquals(10, snapTime.qrTransparency);
        assertEquals(20, snapTime.stampCharCount);
        // Each click flips its switch once, so these checks also pin the defaults: the first five
        // switches were on and the last three off.
        assertFalse(snapTime.exifEnabled || snapTime.frontMirror || snapTime.videoAudio || snapTime.videoStamp || snapTime.shadowStamp);
        assertTrue(snapTime.photoBackup && snapTime.flashTimerOn && snapTime.showButtonBackground);
    }

    @Test
    public void supportAndShareNeedTheNetwork() {
        openSettings();
        Intent mail = new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:"));
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // The registered resolve infos give the mail and share intents a handler to find.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(mail, ShadowResolveInfo.newResolveInfo("Mail", "com.example.mail"));
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(share, ShadowResolveInfo.newResolveInfo("Chat", "com.example.chat"));
        click("prefSupport");
        Intent started = shadowOf(settings).getNextStartedActivity();
        // Support opens a mailto intent with one address; share goes through a chooser that wraps
        // a text intent.
        assertEquals("mailto:", started.getDataString());
        assertArrayEquals(new String[]{"support@example.com"}, started.getStringArrayExtra(Intent.EXTRA_EMAIL));
        click("prefShare");
        started = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/snaptime", started.getStringExtra(Intent.EXTRA_TEXT));

        ConnectivityManager network = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both clicks start nothing and show a toast instead.
        shadowOf(network).setActiveNetworkInfo(null);
        click("prefSupport");
        click("prefShare");
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getProFlowAnswersUnpaidAndProCategoriesFollowProUnlocked() {
        openSettings();
        assertSame(settings.proSettingsCategory, settings.prefScreen.findPreference("prefProSettings"));
        assertNull(settings.prefScreen.findPreference("prefGetProCat"));
        // Opens the store the screen keeps purchase state in, by its name.
        SecurePrefs inApp = new SecurePrefs(settings, "snaptimegoogleinapp", "YOUR_PREFS_KEY", true);
        assertNull(inApp.get("<InAppAdvanced>"));

        // a purchase of another item locks the pro settings and shows Get pro
        settings.purchaseFinishedListener.onInAppStateChanged(new InventoryResult(0, "ok"), new Purchase("other", ""));
        assertEquals("disabled", inApp.get("<InAppAdvanced>"));
        assertNull(settings.prefScreen.findPreference("prefProSettings"));
        // a failed answer changes nothing
        settings.purchaseFinishedListener.onInAppStateChanged(new InventoryResult(6, "error"), new Purchase("advanced", ""));
        // After the failed answer, a Get pro click with the network on leaves the state locked and
        // the get pro category shown.
        click("prefGetPro");
        assertFalse(settings.proUnlocked);
        assertEquals("disabled", inApp.get("<InAppAdvanced>"));
        assertSame(settings.getProCategory, settings.prefScreen.findPreference("prefGetProCat"));

        ConnectivityManager network = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, Get pro shows a toast instead of starting a purchase.
        shadowOf(network).setActiveNetworkInfo(null);
        click("prefGetPro");
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        // offline the stored state is read; proUnlocked as the code sets it keeps the pro settings
        UserSettingActivity offline = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        assertSame(offline.proSettingsCategory, offline.prefScreen.findPreference("prefProSettings"));
        assertNull(offline.prefScreen.findPreference("prefGetProCat"));
    }
}
