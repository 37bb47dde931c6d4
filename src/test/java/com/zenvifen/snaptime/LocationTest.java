/*
 * Tests the screen's location and address features. Each test turns location on in the
 * preferences, starts the screen and the location service it launches, then feeds fixes to the
 * shadow LocationManager and waits for the address lookup to post its result. The checks cover the
 * address lines and stamp text, the GPS indicator, the position in a saved photo's EXIF data, the
 * format and stamp-position dialogs across recreation, the toasts shown when no format can be
 * chosen, and copying the located address into the typed-address dialog.
 */
package com.zenvifen.snaptime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Location and address stamps: the fix and its address, the stamped photo, the format dialog, the typed-address search. */
public class LocationTest extends CameraTestBase {
    /**
     * The address expected for the 35.6812, 139.7671 fix used throughout, in its comma-separated
     * form.
     */
    static final String TOKYO = "1-9 Marunouchi, Chiyoda, Tokyo, Japan";

    /** Location and the located-address stamp on; the camera started; the service it starts running. */
    private LocationManager startWithLocation() {
        // The switches and the stamp option are set before startCamera, so the screen reads them
        // as it starts.
        settings().edit().putBoolean("prefPhotoLocation", true).putBoolean("prefGpsOn", true).commit();
        userOptions().edit().putBoolean("<LOCATION_STAMP>", true).commit();
        startCamera();
        // Robolectric records started services but does not run them, so the intent is taken and
        // the service is created and started here. The assertion fails if a different service was
        // started first.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyLocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MyLocationService.class, service).create().startCommand(0, 1);
        return (LocationManager) snapTime.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts at the current time and grows by 1000 ms per fix, so each fix is newer than the one
     * before.
     */
    private long fixTime = System.currentTimeMillis();

    /** A fix from the provider, a second after the last (the service asks for one a second); waits for the address task's result. */
    private void locate(LocationManager manager, String provider, double latitude, double longitude) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(40);
        fix.setTime(fixTime += 1000);
        // Elapsed realtime comes from the same millisecond count, times 1,000,000 to give
        // nanoseconds.
        fix.setElapsedRealtimeNanos(fixTime * 1000000);
        shadowOf(manager).simulateLocation(fix);
        // The latitude is compared exactly, so the screen must store the fix's value unchanged.
        waitFor(() -> snapTime.latitude == latitude && snapTime.addressText.length() > 0);
    }

    /**
     * Presses the location button and compares the latest toast with that string resource.
     */
    private void assertLocationButtonToast(int message) {
        snapTime.locationSetButton.performClick();
        idle();
        assertEquals(snapTime.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpsFixIsLookedUpAsTheAddress() {
        locate(startWithLocation(), LocationManager.GPS_PROVIDER, 35.6812, 139.7671);
        assertEquals(139.7671, snapTime.longitude, 0);
        assertEquals(40, snapTime.altitude, 0);
        // Index 6 holds the coordinates with seven decimals, joined by U+318D.
        assertEquals("35.6812000\u318D139.7671000", snapTime.addressLines[6]);
        assertEquals(TOKYO, snapTime.addressLines[0]);
        assertEquals("Japan Tokyo Chiyoda Marunouchi 1-9", snapTime.addressLines[1]);
        assertEquals("Japan", snapTime.addressLines[5]);
        assertEquals(TOKYO, snapTime.addressText);
        assertEquals(TOKYO, userOptions().getString("<ADDRESS_STR0>", ""));
        // The GPS-on indicator drawable shows that a located fix is in use.
        assertEquals(R.drawable.gps_signal_on, shadowOf(snapTime.gpsModeButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void offlineFixKeepsTheLookedUpAddressOnlyNearItsPlace() {
        Context app = RuntimeEnvironment.getApplication();
        // The network provider is enabled before start, so the later network fixes are accepted.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocationManager manager = startWithLocation();
        locate(manager, LocationManager.GPS_PROVIDER, 35.6812, 139.7671);
        // Removing the active network puts the screen offline for the following fixes.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        locate(manager, LocationManager.NETWORK_PROVIDER, 40.758, -73.9855);
        // Far from the looked-up place while offline, the address falls back to coordinates with
        // five decimals, and the full-address entry is emptied.
        waitFor(() -> snapTime.addressText.equals("40.75800\u318D-73.98550"));
        assertEquals("", snapTime.addressLines[0]);
        assertEquals(R.drawable.gps_signal_off, shadowOf(snapTime.gpsModeButton.getBackground()).getCreatedFromResId());
        // back within a few metres of the looked-up place, still offline
        locate(manager, LocationManager.NETWORK_PROVIDER, 35.6813, 139.7671);
        // The fix is 0.0001 degrees of latitude, about 11 m, from the looked-up one, so the stored
        // address is used again.
        waitFor(() -> snapTime.addressText.equals(TOKYO));
    }

    @Test
    public void locatedAddressIsStampedAndTheFixWrittenToExif() throws Exception {
        // A 640 by 480 size is set; the pixel check below reads rows 580 to 639, so the decoded
        // image must be stored 640 tall.
        userOptions().edit().putInt("<PHOTO_SIZE_WIDTH>", 640).putInt("<PHOTO_SIZE_HEIGHT>", 480).commit();
        locate(startWithLocation(), LocationManager.GPS_PROVIDER, 35.6812, 139.7671);
        // The live stamp ends with the address on its own line.
        assertTrue(snapTime.liveStampText, snapTime.liveStampText.endsWith("\n" + TOKYO));
        File photo = takePhoto();
        ExifInterface exif = new ExifInterface(photo.getPath());
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        assertEquals(35.6812, latLong[0], 1e-4);
        assertEquals(139.7671, latLong[1], 1e-4);
        // The fix's provider name is written as the GPS processing method.
        assertEquals("gps", exif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD));
        // the address row, longer than the date row above it, reaches into the lower left
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
        // More than 100 near-white pixels must fall in the left 240 columns of the bottom 60 rows.
        assertTrue(countColor(bitmap, 0, 580, 240, 640, PhotoTest.WHITE) > 100);
    }

    @Test
    public void addressFormatChoiceSwitchesAndKeepsTheAddress() {
        locate(startWithLocation(), LocationManager.GPS_PROVIDER, 35.6812, 139.7671);
        snapTime.locationSetButton.performClick();
        idle();
        AlertDialog dialog = latestDialog();
        // Item position 3 is saved as format 4 and as the preference value city.
        dialog.getListView().performItemClick(null, 3, 3);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("Chiyoda, Japan", snapTime.addressText);
        assertTrue(snapTime.liveStampText, snapTime.liveStampText.endsWith("\nChiyoda, Japan"));
        assertEquals(4, userOptions().getInt("<ADDRESS_FORMAT>", 0));
        assertEquals("city", settings().getString("prefAddressFormat", ""));
    }

    /** The dialog of the camera screen's dialog fragment with that tag. */
    private AlertDialog shown(String tag) {
        // Read through controller.get() each time, because recreation replaces the activity, and
        // its fragments bring their dialogs back under their tags.
        return (AlertDialog) ((DialogFragment) controller.get().getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void theFormatAndPositionDialogsSurviveTheScreenBeingRecreated() {
        locate(startWithLocation(), LocationManager.GPS_PROVIDER, 35.6812, 139.7671);
        snapTime.locationSetButton.performClick();
        idle();
        // Recreating while the dialog is open checks that it comes back through its fragment.
        controller.recreate();
        idle();
        shown("locationformat").getListView().performItemClick(null, 3, 3);
        assertEquals("city", settings().getString("prefAddressFormat", ""));
        controller.get().positionSetButton.performClick();
        idle();
        controller.recreate();
        idle();
        // Item position 2 of the position dialog is saved as the string 3.
        shown("stampposition").getListView().performItemClick(null, 2, 2);
        assertEquals("3", settings().getString("prefNewStampPosition", ""));
    }

    @Test
    public void locationButtonTellsWhyNoFormatCanBeChosen() {
        startWithLocation();
        // loadSettings is called after each change, so the screen reads the permission and
        // provider state again before the button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        snapTime.loadSettings();
        assertLocationButtonToast(R.string.location_permission_error);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) snapTime.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        snapTime.loadSettings();
        assertLocationButtonToast(R.string.location_set_error);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        snapTime.loadSettings();
        assertLocationButtonToast(R.string.photolocation_search);
        // With an address saved and no network, the button shows the offline toast.
        userOptions().edit().putString("<ADDRESS_STR0>", TOKYO).commit();
        shadowOf((ConnectivityManager) snapTime.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        snapTime.loadSettings();
        assertLocationButtonToast(R.string.netchktitle);
        // None of these cases may open the format dialog.
        assertNull(snapTime.getFragmentManager().findFragmentByTag("locationformat"));
    }

    @Test
    public void addressSearchCopiesTheLocatedAddressIntoTheTypedAddress() {
        // The address is saved before start, so the search has something to copy.
        userOptions().edit().putString("<ADDRESS_STR0>", TOKYO).commit();
        startWithLocation();
        snapTime.findViewById(R.id.addressStampButton).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        // The neutral button fills the field with the located address and must leave the dialog
        // open.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(TOKYO, ((EditText) shadowOf(dialog).getView()).getText().toString());
        assertTrue(dialog.isShowing());
    }
}
