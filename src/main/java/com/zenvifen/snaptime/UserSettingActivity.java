/*
 * Builds the app's settings screen from the settings XML, attaches a click or change listener to
 * each preference, and fills summaries from values kept in the USER_OPTION shared preferences.
 * onCreate inflates the preferences before any lookup, turns stored photo and video sizes into
 * "width x height" summaries, and keeps the photo-location switch, GPS switch and address-format
 * list in step with the device's location state. The same enable-or-reset pattern runs again in
 * onPreferenceClick, onActivityResult and onRequestPermissionsResult. When a network is present, a
 * BillingHelper is set up here, receives purchase results through onActivityResult and is disposed
 * in onDestroy; offline, a stored flag picks which settings category is shown.
 */
package com.zenvifen.snaptime;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.zenvifen.snaptime.billing.BillingHelper;
import com.zenvifen.snaptime.billing.BillingListener;
import com.zenvifen.snaptime.billing.InAppPurchaseListener;
import com.zenvifen.snaptime.billing.InventoryListener;
import com.zenvifen.snaptime.billing.Purchase;

import java.io.File;

/**
 * A UserSettingActivity exposes the Settings preference UI to users.
 */
public class UserSettingActivity extends PreferenceActivity implements OnPreferenceClickListener
{
    /**
     * Root screen; the pro-settings and get-pro categories are removed from it or added to it so
     * that only one of them is shown.
     */
    PreferenceScreen prefScreen;
    PreferenceCategory proSettingsCategory, getProCategory;
    private Preference digiFontPref, prefGetPro;
    private SwitchPreference photoFolderPref;
    SwitchPreference photoLocationPref, gpsPref;
    ListPreference timeFormatPref, newDateFormatPref, addressFormatPref, newStampPositionPref, cameraGuidePref;
    MyDynamicListPreference backCameraSizePref, frontCameraSizePref, backVideoSizePref, frontVideoSizePref;
    /**
     * Stays null when onCreate finds no network and is set back to null in onDestroy, so every use
     * first checks for null.
     */
    BillingHelper billingHelper = null;
    int[] backVideoWidths, backVideoHeights, backPhotoWidths, backPhotoHeights;
    int[] frontVideoWidths, frontVideoHeights, frontPhotoWidths, frontPhotoHeights;
    private final String licenseKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Written by showPlusOptions; offline, onCreate ORs it with the stored in-app flag to choose
     * the category to show.
     */
    boolean proUnlocked = true;
    ExifAndFormatUtils dateFormatter = new ExifAndFormatUtils();
    /**
     * Defaults only; onCreate replaces each one with the stored value, which falls back to these
     * same numbers.
     */
    int backPhotoWidth = 1920, backPhotoHeight = 1080, frontPhotoWidth = 1920, frontPhotoHeight = 1080;
    int backVideoWidth = 1280, backVideoHeight = 720, frontVideoWidth = 1280, frontVideoHeight = 720;

    /**
     * Each listener gets a reference to this activity when it is built; purchaseFinishedListener
     * is the one passed to launchPurchaseFlow.
     */
    InAppPurchaseListener setupListener = new AdvancedPurchaseListener(this);
    BillingListener purchaseListener = new SetupCallbackHolder(this);
    InventoryListener purchaseFinishedListener = new InAppStateListener(this);
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult; any other code
     * goes to the superclass.
     */
    private final int PERMISSIONS_REQUEST = 1234;

    /**
     * Attached to the four size preferences with setListener in onCreate, separately from their
     * change listeners.
     */
    private PreferenceChangeListener backCameraSizeListener = new PhotoSizeLoader(this);
    private PreferenceChangeListener frontCameraSizeListener = new FrontPhotoSizeLoader(this);
    private PreferenceChangeListener backVideoSizeListener = new VideoSizeLoader(this);
    private PreferenceChangeListener frontVideoSizeListener = new FrontVideoSizeLoader(this);

    /**
     * Reduces width:height by their greatest common divisor and returns text such as "16:9", or a
     * one-decimal "x: 9" form for wide ratios that don't reduce to a whole number over 9. The
     * result is added to size summaries only when it is not empty.
     */
    final String aspectRatioText(int width, int height) {
        int remainder, cd, aRatioW, aRatioH, gcd;
        double newAR;
        String aspectRatio;

        // gcd starts as the larger side, cd as the smaller one
        if (width < height) {
            gcd = height;
            cd = width;
        } else {
            gcd = width;
            cd = height;
        }
        // Euclid's algorithm: each pass keeps the remainder until it divides evenly. For 1920x1080
        // the pairs run (1080,1920), (1920,1080), (1080,840), (840,240), (240,120), ending with
        // gcd 120, which gives 16:9.
        while (cd % gcd != 0) {
            remainder = cd % gcd;
            cd = gcd;
            gcd = remainder;
        }
        if (gcd > 0) {
            aRatioW = width / gcd;
            aRatioH = height / gcd;
            newAR = width * 9.0 / height;
            // Decimal form only when the reduced ratio is above 1.6 and width*9/height has a
            // fractional tenth. For 2960x1440, gcd is 80, 37/18 is about 2.06 and newAR is 18.5,
            // so the text is "18.5: 9". For 1920x1080, newAR is 16.0 and the text stays "16:9".
            // For 640x480 the ratio is 1.33, so the text is "4:3".
            if (((double) aRatioW) / aRatioH > 1.6 && (int) (10.0 * newAR) % 10 != 0) {
                // String.format uses the default locale, so the decimal separator may be a comma.
                aspectRatio = String.format("%.1f", newAR) + ": 9";
            } else {
                aspectRatio = String.valueOf(aRatioW) + ":" + String.valueOf(aRatioH);
            }
        } else {
            // A gcd that is not positive (for example negative sizes) gives an empty string, which
            // callers treat as "no ratio".
            aspectRatio = "";
        }
        return aspectRatio;
    }

    /**
     * Counts read-only media as available; isStorageReady adds the writable check on top of this.
     */
    public static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns false when there is no active network or it is not connected; support, share,
     * purchase and billing setup all depend on it.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns the index of the first camera facing the front, or -1 when there is none, including
     * on devices with no cameras.
     */
    final int findFrontCameraId() {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Same scan as findFrontCameraId, but for the first back-facing camera; -1 when none is found.
     */
    final int findBackCameraId() {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * True only when external storage is mounted read-write; a read-only mount passes the first
     * check and fails the second.
     */
    private boolean isStorageReady() {
        boolean result = isExternalStorageAvailable();
        if (result) {
            result = isExternalStorageWritable();
        }
        return result;
    }

    /**
     * The dialog cannot be cancelled, so the user must choose yes or no. Its two button listeners
     * decide what happens next.
     */
    public void showLocationSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.setlocationmsg)).setCancelable(false).setPositiveButton(getString(R.string.txtyes), new LocationSettingsClickListener(this)).setNegativeButton(getString(R.string.txtno), new ResetOptionsClickListener(this));
        AlertDialog settingsAlert = builder.create();
        settingsAlert.setTitle(getString(R.string.setlocation));
        settingsAlert.show();
    }

    public void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    boolean checkPurchase(Purchase purchase) {
        boolean result = true;
        // the payload is compared, but every purchase is accepted
        if (purchase.getDeveloperPayload().equals("YOUR_SECRET_KEY")) {
        }
        return result;
    }

    /**
     * Only records the flag; nothing in this method adds or removes the pro category.
     */
    void showPlusOptions(boolean enabled) {
        proUnlocked = enabled;
    }

    /**
     * Reports whether any location source is on, using the API that matches the platform level.
     * Every failure path yields false.
     */
    public boolean isLocationEnabled() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    // Network or GPS being on is enough; the empty branches keep result true and
                    // only the final else turns it false.
                    if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } catch (IllegalArgumentException e) {
                result = false;
            } catch (NullPointerException e) {
                result = false;
            } catch (SecurityException e) {
                result = false;
            } catch (RuntimeException e) {
                result = false;
            } catch (Exception e) {
                result = false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Starts at LOCATION_MODE_OFF, so a missing setting counts as disabled.
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(getApplicationContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                //nothing to do;
            }
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                result = false;
            }
        } else {
            // Before KitKat, location counts as on when the allowed-providers list is not empty;
            // null and "" both give false.
            String locationProviders = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            result = !TextUtils.isEmpty(locationProviders);
        }
        return result;
    }

    /**
     * Requests fine and coarse location together when either one is not granted. Both branches
     * send the same request, and the answer arrives later in onRequestPermissionsResult.
     * checkSelfPermission needs API 23, so the only caller guards the call with SDK_INT > 22.
     */
    public void requestLocationPermission() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            boolean shouldRequest = false;
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                shouldRequest = true;
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    shouldRequest = true;
                }
            }
            if (shouldRequest) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST);
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception while handling a result is caught and ignored, so a failed result never
        // closes the screen.
        try {
            switch (requestCode) {
                // 10001 is the request code passed to launchPurchaseFlow. The helper handles its
                // own result; when it returns false, the result goes to the superclass. With no
                // helper the result is dropped.
                case 10001:
                    if (billingHelper != null) {
                        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                            super.onActivityResult(requestCode, resultCode, data);
                        }
                    } else {
                        //nothing to do
                    }
                    break;
                // On return with request 4321, location state is checked again: if it is on, the
                // dependent preferences are enabled; if it is off, all three location preferences
                // are reset, as in onCreate.
                case 4321:
                    super.onActivityResult(requestCode, resultCode, data);
                    if (isLocationEnabled()) {
                        gpsPref.setEnabled(true);
                        addressFormatPref.setEnabled(true);
                    } else {
                        photoLocationPref.setChecked(false);
                        gpsPref.setChecked(false);
                        gpsPref.setEnabled(false);
                        addressFormatPref.setEnabled(false);
                    }
                    break;
                default:
                    break;
            }

        } catch (UnsupportedOperationException e) {
        } catch (RuntimeException e) {
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the preferences are inflated before any findPreference call, and
        // the lookups before their listeners are attached. Most lookups are cast without a null
        // check, so each key must exist in the settings XML with a matching type.
        boolean isLocationEnabled;
        String cameraPath, cameraDir = "DCIM/SnapTime", widthHeight;
        String PREF_NAME = "USER_OPTION", aspectRatio;
        SharedPreferences userPrefs;

        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.menu_settings);
        }

        // Installed on the UI thread before the preferences are inflated, so exceptions thrown
        // during the rest of setup reach this handler.
        Thread.currentThread().setUncaughtExceptionHandler(new SilentExceptionHandler2(this));
        addPreferencesFromResource(R.xml.settings);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        prefScreen = (PreferenceScreen) findPreference("preference_screen");

        proSettingsCategory = (PreferenceCategory) findPreference("prefProSettings");
        getProCategory = (PreferenceCategory) findPreference("prefGetProCat");

        prefGetPro = (Preference) findPreference("prefGetPro");
        prefGetPro.setOnPreferenceClickListener(this);

        photoFolderPref = (SwitchPreference) findPreference("prefPhotoFolder");
        photoFolderPref.setOnPreferenceClickListener(this);

        photoLocationPref = (SwitchPreference) findPreference("prefPhotoLocation");
        photoLocationPref.setOnPreferenceClickListener(this);

        gpsPref = (SwitchPreference) findPreference("prefGpsOn");

        newDateFormatPref = (ListPreference) findPreference("prefNewDateFormat");
        newDateFormatPref.setOnPreferenceChangeListener(new DateFormatChangeListener(this));

        timeFormatPref = (ListPreference) findPreference("prefTimeFormat");
        timeFormatPref.setOnPreferenceChangeListener(new TimeFormatChangeListener(this));

        addressFormatPref = (ListPreference) findPreference("prefAddressFormat");
        addressFormatPref.setOnPreferenceChangeListener(new AddressFormatChangeListener(this));

        newStampPositionPref = (ListPreference) findPreference("prefNewStampPosition");
        // The stored value is a 1-based position in the entries list. A value of "2" shows
        // entries[1]; a value that is not a number or is out of range throws here.
        newStampPositionPref.setSummary(newStampPositionPref.getEntries()[Integer.parseInt(newStampPositionPref.getValue()) - 1]);
        newStampPositionPref.setOnPreferenceChangeListener(new NewStampPositionChangeListener(this));

        cameraGuidePref = (ListPreference) findPreference("prefCameraGuide");
        cameraGuidePref.setSummary(cameraGuidePref.getEntries()[Integer.parseInt(cameraGuidePref.getValue()) - 1]);
        cameraGuidePref.setOnPreferenceChangeListener(new CameraGuideChangeListener(this));

        digiFontPref = findPreference("prefDigiFont");
        digiFontPref.setOnPreferenceClickListener(this);

        findPreference("prefSupport").setOnPreferenceClickListener(this);
        findPreference("prefShare").setOnPreferenceClickListener(this);

        userPrefs = getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // The summary built further down uses this folder, which falls back to /DCIM/SnapTime when
        // nothing is stored.
        cameraPath = userPrefs.getString("<CAMERA_FOLDER>", "/" + cameraDir);

        backCameraSizePref = (MyDynamicListPreference) findPreference("prefBackCameraSize");
        backPhotoWidth = userPrefs.getInt("<PHOTO_SIZE_WIDTH>", 1920);
        backPhotoHeight = userPrefs.getInt("<PHOTO_SIZE_HEIGHT>", 1080);
        // The summary reads like "1920 x 1080 (16:9)"; the bracket is left off when
        // aspectRatioText returns an empty string.
        widthHeight = String.valueOf(backPhotoWidth) + " x " + String.valueOf(backPhotoHeight);
        aspectRatio = aspectRatioText(backPhotoWidth, backPhotoHeight);
        if (aspectRatio.length() > 0) {
            widthHeight = widthHeight + " (" + aspectRatio + ")";
        }
        backCameraSizePref.setSummary(widthHeight);

        backCameraSizePref.setListener(backCameraSizeListener);

        backCameraSizePref.setOnPreferenceChangeListener(new PhotoSizeChangeListener(this));

        frontCameraSizePref = (MyDynamicListPreference) findPreference("prefFrontCameraSize");
        frontPhotoWidth = userPrefs.getInt("<FRONT_PHOTO_SIZE_WIDTH>", 1920);
        frontPhotoHeight = userPrefs.getInt("<FRONT_PHOTO_SIZE_HEIGHT>", 1080);
        widthHeight = String.valueOf(frontPhotoWidth) + " x " + String.valueOf(frontPhotoHeight);
        aspectRatio = aspectRatioText(frontPhotoWidth, frontPhotoHeight);
        if (aspectRatio.length() > 0) {
            widthHeight = widthHeight + " (" + aspectRatio + ")";
        }
        frontCameraSizePref.setSummary(widthHeight);

        frontCameraSizePref.setListener(frontCameraSizeListener);
        frontCameraSizePref.setOnPreferenceChangeListener(new FrontPhotoSizeChangeListener(this));

        backVideoSizePref = (MyDynamicListPreference) findPreference("prefBackVideoSize");
        backVideoWidth = userPrefs.getInt("<VIDEO_SIZE_WIDTH>", 1280);
        backVideoHeight = userPrefs.getInt("<VIDEO_SIZE_HEIGHT>", 720);
        widthHeight = String.valueOf(backVideoWidth) + " x " + String.valueOf(backVideoHeight);
        // The video label depends on width alone: 1920 is FHD, 1280 is HD and 640 is VGA, whatever
        // the height. Any other width gets no label.
        switch (backVideoWidth) {
            case 1920:
                widthHeight = widthHeight + " (FHD)";
                break;
            case 1280:
                widthHeight = widthHeight + " (HD)";
                break;
            case 640:
                widthHeight = widthHeight + " (VGA)";
                break;
        }
        backVideoSizePref.setSummary(widthHeight);

        backVideoSizePref.setListener(backVideoSizeListener);
        backVideoSizePref.setOnPreferenceChangeListener(new VideoSizeChangeListener(this));

        frontVideoSizePref = (MyDynamicListPreference) findPreference("prefFrontVideoSize");
        frontVideoWidth = userPrefs.getInt("<FRONT_VIDEO_SIZE_WIDTH>", 1280);
        frontVideoHeight = userPrefs.getInt("<FRONT_VIDEO_SIZE_HEIGHT>", 720);
        widthHeight = String.valueOf(frontVideoWidth) + " x " + String.valueOf(frontVideoHeight);
        switch (frontVideoWidth) {
            case 1920:
                widthHeight = widthHeight + " (FHD)";
                break;
            case 1280:
                widthHeight = widthHeight + " (HD)";
                break;
            case 640:
                widthHeight = widthHeight + " (VGA)";
                break;
        }
        frontVideoSizePref.setSummary(widthHeight);

        frontVideoSizePref.setListener(frontVideoSizeListener);
        frontVideoSizePref.setOnPreferenceChangeListener(new FrontVideoSizeChangeListener(this));

        // A location switch saved as on is turned off when system location is now off, so the GPS
        // and address options are never left enabled without a location source.
        if (photoLocationPref.isChecked()) {
            isLocationEnabled = isLocationEnabled();
            if (isLocationEnabled) {
                gpsPref.setEnabled(true);
                addressFormatPref.setEnabled(true);
            } else {
                photoLocationPref.setChecked(false);
                gpsPref.setChecked(false);
                gpsPref.setEnabled(false);
                addressFormatPref.setEnabled(false);
            }
        } else {
            gpsPref.setChecked(false);
            gpsPref.setEnabled(false);
            addressFormatPref.setEnabled(false);
        }

        // The switch title shows which folder is in use; checked means the app's own folder.
        if (photoFolderPref.isChecked()) {
            photoFolderPref.setTitle(getString(R.string.pref_appholder));
        } else {
            photoFolderPref.setTitle(getString(R.string.pref_cameraholder));
        }
        photoFolderPref.setSummary(getString(R.string.pref_saveholder_sum) + " " + cameraPath);

        // With a network, the pro UI is not set here; the helper runs its setup and reports
        // through the listener it is given. Without one, the choice is made right away from local
        // state.
        if (isNetworkAvailable()) {
            billingHelper = new BillingHelper(getApplicationContext(), licenseKey);

            // enable debug logging (for a production application, you should set this to false).
            billingHelper.enableDebugLogging(false);

            // start billing setup
            billingHelper.startSetup(new InventoryCallbackListener(this));
        } else {
            String advancedProUnlock = new SecurePrefs(getApplicationContext(), "snaptimegoogleinapp", "YOUR_PREFS_KEY", true).get("<InAppAdvanced>");

            // Pro counts as unlocked if the field is already true or the stored value is exactly
            // "enabled"; a missing value (null) does not unlock it.
            proUnlocked = proUnlocked || advancedProUnlock != null && advancedProUnlock.equals("enabled");

            // Exactly one of the two categories stays on the screen: the one not wanted is removed
            // and the other is added.
            if (proUnlocked) {
                prefScreen.removePreference(getProCategory);
                prefScreen.addPreference(proSettingsCategory);
            } else {
                prefScreen.removePreference(proSettingsCategory);
                prefScreen.addPreference(getProCategory);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The helper is disposed and set to null before the superclass teardown, so later code
        // that checks for null skips it.
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up is handled the same way as Back.
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean isLocationEnabled;

        // Dispatches by preference key; only the font picker returns early, and every path returns
        // false.
        if (preference.getKey().equals("prefPhotoLocation")) {
            // android.preference calls onClick before this listener runs, so isChecked already
            // shows the new state of the switch.
            if (photoLocationPref.isChecked()) {
                if (Build.VERSION.SDK_INT > 22) {
                    requestLocationPermission();
                }
                // The permission request is asynchronous, so location state is checked right away
                // without waiting for the answer; if location is off, the settings dialog offers
                // to turn it on.
                isLocationEnabled = isLocationEnabled();
                if (isLocationEnabled) {
                    gpsPref.setEnabled(true);
                    addressFormatPref.setEnabled(true);
                } else {
                    showLocationSettingsDialog();
                }
            } else {
                gpsPref.setChecked(false);
                gpsPref.setEnabled(false);
                addressFormatPref.setEnabled(false);
            }
        } else {
            if (preference.getKey().equals("prefGetPro")) {
                if (isNetworkAvailable()) {
                    if (billingHelper != null) {
                        // The request code 10001 ties the purchase result back to
                        // onActivityResult; nothing happens when billing was never set up.
                        billingHelper.launchPurchaseFlow(this, "advanced", 10001, purchaseFinishedListener, "YOUR_SECRET_KEY");
                    }
                } else {
                    showToast(getString(R.string.netchktitle));
                }
            } else {
                if (preference.getKey().equals("prefPhotoFolder")) {
                    if (photoFolderPref.isChecked()) {
                        photoFolderPref.setTitle(getString(R.string.pref_appholder));

                        photoFolderPref.setSummary(getString(R.string.pref_saveholder_sum) + " " + "/DCIM/SnapTime");

                        // commit writes synchronously, so the stored folder is updated before this
                        // click handler returns.
                        SharedPreferences.Editor prefsEditor = getApplicationContext().getSharedPreferences("USER_OPTION", MODE_PRIVATE).edit();
                        prefsEditor.putString("<PhotoPath>", "SnapTime");
                        prefsEditor.putString("<CAMERA_FOLDER>", "/DCIM/SnapTime");
                        prefsEditor.commit();
                    } else {
                        Cursor imagecursor = null;
                        String lastPhotoPath = null;
                        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.MIME_TYPE};
                        // 0: camera folder found, 1: no camera photo, 2: storage not ready
                        int cameraDirRet = 1;
                        try {
                            // Sorted newest first, so the first matching row is the most recent
                            // photo in a camera-style folder.
                            imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                            if (imagecursor != null && imagecursor.getCount() > 0) {
                                imagecursor.moveToFirst();
                                do {
                                    lastPhotoPath = imagecursor.getString(imagecursor.getColumnIndex(projection[1]));
                                    String folderName;
                                    // Only paths containing one of these folder names count as
                                    // camera photos; other rows are skipped and cameraDirRet is
                                    // not touched.
                                    if (lastPhotoPath.contains(("Camera/")) || lastPhotoPath.contains(("100ANDRO/")) || lastPhotoPath.contains(("100MEDIA/")) || lastPhotoPath.contains(("100LGDSC/"))) {
                                        folderName = new File(lastPhotoPath).getPath();
                                        folderName = folderName.substring(0, folderName.lastIndexOf("/")); // parentPhotoPath
                                        if (new File(folderName).exists() && isStorageReady()) {
                                            cameraDirRet = 0;
                                            break;
                                        }
                                        // A match whose folder is missing or whose storage is not
                                        // writable sets 2 but the scan goes on, so a later match
                                        // can still set 0.
                                        cameraDirRet = 2;
                                    }
                                } while (imagecursor.moveToNext());
                            } else {
                                cameraDirRet = 1;
                            }
                        } catch (UnsupportedOperationException e) {
                        } catch (RuntimeException e) {
                        } catch (Exception e) {
                        } finally {
                            if (imagecursor != null) {
                                imagecursor.close();
                            }
                        }

                        // Only 0 reaches here, with lastPhotoPath being the matched photo. The
                        // last two path segments form the folder:
                        // "/storage/emulated/0/DCIM/Camera/IMG_1.jpg" gives parent
                        // ".../DCIM/Camera", folderName "Camera", upperPath ".../DCIM", so
                        // cameraFolder is "/DCIM/Camera".
                        if (cameraDirRet < 1) {
                            String parentPhotoPath = lastPhotoPath.substring(0, lastPhotoPath.lastIndexOf("/"));
                            String folderName = parentPhotoPath.substring(parentPhotoPath.lastIndexOf("/") + 1);
                            String upperPath = parentPhotoPath.substring(0, parentPhotoPath.lastIndexOf("/"));
                            String cameraFolder = "/" + upperPath.substring(upperPath.lastIndexOf("/") + 1) + "/" + folderName;

                            photoFolderPref.setTitle(getString(R.string.pref_cameraholder));
                            photoFolderPref.setSummary(getString(R.string.pref_saveholder_sum) + " " + cameraFolder);

                            SharedPreferences.Editor prefsEditor = getApplicationContext().getSharedPreferences("USER_OPTION", MODE_PRIVATE).edit();
                            // Unlike the app-folder case, the whole photo path is stored here, not
                            // a folder name.
                            prefsEditor.putString("<PhotoPath>", lastPhotoPath);
                            prefsEditor.putString("<CAMERA_FOLDER>", cameraFolder);
                            prefsEditor.commit();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            // cameraDirRet is 1 or 2 here; the dialog text says whether no camera
                            // photo was found or storage was not ready.
                            switch (cameraDirRet) {
                                case 0:
                                    // impossible case
                                    break;
                                case 1:
                                    builder.setTitle(R.string.nofoldertitle_1);
                                    builder.setMessage(R.string.nofoldermsg_1);
                                    break;
                                case 2:
                                    // not prepared
                                    builder.setTitle(R.string.nofoldertitle_2);
                                    builder.setMessage(R.string.nofoldermsg_2);
                                    break;
                            }
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.txtok, new DismissClickListener(this));
                            builder.create().show();

                            // On failure it falls back to the app folder and stores the same
                            // values as the checked branch.
                            photoFolderPref.setTitle(getString(R.string.pref_appholder));
                            photoFolderPref.setSummary(getString(R.string.pref_saveholder_sum) + " " + "/DCIM/SnapTime");

                            SharedPreferences.Editor prefsEditor = getApplicationContext().getSharedPreferences("USER_OPTION", MODE_PRIVATE).edit();
                            prefsEditor.putString("<PhotoPath>", "SnapTime");
                            prefsEditor.putString("<CAMERA_FOLDER>", "/DCIM/SnapTime");
                            prefsEditor.commit();

                            // The switch is turned back on so that it matches the fallback folder
                            // just saved.
                            photoFolderPref.setChecked(true);
                        }
                    }
                } else {
                    if (preference.getKey().equals("prefDigiFont")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.pref_digi_font));

                        // The same activity is passed twice, presumably once as context and once
                        // for the adapter's own use.
                        final FontListAdapter arrayAdapter = new FontListAdapter(this, this, android.R.layout.select_dialog_singlechoice);

                        // Ten identical rows with today's date as "yyyy-MM-dd" serve as sample
                        // text; the click listener reacts to the row that is chosen.
                        final String formattedDate = dateFormatter.formatWithPattern("yyyy-MM-dd");
                        for (int prefCounter = 0; prefCounter < 10; prefCounter++) {
                            arrayAdapter.add(formattedDate);
                        }
                        builder.setNegativeButton(getString(R.string.txtcancel), new CancelClickListener(this));
                        builder.setAdapter(arrayAdapter, new FontSelectClickListener(this));

                        builder.show();

                        // Returning false lets the preference go on with its default click
                        // handling after the dialog is shown.
                        return false;
                    } else {
                        if (preference.getKey().equals("prefSupport")) {
                            if (isNetworkAvailable()) {
                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                // only email apps should handle this
                                intent.setData(Uri.parse("mailto:"));
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.pref_support_email)});
                                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                                // Starts the activity only when some app can take the intent,
                                // which avoids ActivityNotFoundException on devices without an
                                // email app.
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                            } else {
                                showToast(getString(R.string.netchktitle));
                            }
                        } else {
                            if (preference.getKey().equals("prefShare")) {
                                if (isNetworkAvailable()) {
                                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.pref_share_title));
                                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_link));
                                    // The chooser opens only when at least one app accepts
                                    // plain-text sends.
                                    if (shareIntent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
                                    }
                                } else {
                                    showToast(getString(R.string.netchktitle));
                                }
                            }

                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST:
                // Both location permissions must be granted. A cancelled request delivers an empty
                // array, which fails the length check and resets the switches as a denial would.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    gpsPref.setEnabled(true);
                    addressFormatPref.setEnabled(true);
                } else {
                    photoLocationPref.setChecked(false);
                    gpsPref.setChecked(false);
                    gpsPref.setEnabled(false);
                    addressFormatPref.setEnabled(false);
                }
                break;
            default:
                // Other request codes go to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
