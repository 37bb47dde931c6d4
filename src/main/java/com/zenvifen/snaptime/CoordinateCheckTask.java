/*
 * Runs as an AsyncTask. doInBackground picks six address lines for a latitude/longitude pair on a
 * worker thread. onPostExecute then copies them into SnapTime.addressLines on the main thread,
 * selects the line for the chosen format and posts a screen refresh. AddressLookupTask overrides
 * only doInBackground and falls back to this one.
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;

/**
 * Used when offline: no address can be looked up, so the last stored address lines are shown
 * again, but only for a fix near the place where they were looked up; elsewhere there are no
 * address lines and the coordinate line is stamped. onPostExecute also serves AddressLookupTask.
 */
class CoordinateCheckTask extends AsyncTask<Double, Void, String[]> {

    final SnapTime snapTime;

    CoordinateCheckTask(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    // Metres from <ADDRESS_PLACE> within which the stored address still holds.
    static final float NEAR = 100;

    // Returns the six stored address lines, <ADDRESS_STR0> to <ADDRESS_STR5>, for a fix near
    // <ADDRESS_PLACE> ("latitude,longitude" where they were looked up), else six empty lines.
    @Override
    protected String[] doInBackground(Double... latLon) {
        SharedPreferences pref = snapTime.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
        String[] place = pref.getString("<ADDRESS_PLACE>", "").split(",");
        // Starts at Float.MAX_VALUE, so a missing or malformed place counts as far away and yields
        // six empty lines.
        float[] metres = {Float.MAX_VALUE};
        // An empty stored place splits into one element, so a distance is computed only for a
        // "lat,lon" pair. Example: a fix 80 m away keeps the stored lines, while one 150 m away
        // clears them.
        if (place.length == 2)
            Location.distanceBetween(latLon[0], latLon[1], Double.parseDouble(place[0]), Double.parseDouble(place[1]), metres);
        String[] lines = new String[6];
        for (int i = 0; i < lines.length; i++)
            lines[i] = metres[0] <= NEAR ? pref.getString("<ADDRESS_STR" + i + ">", "") : "";
        return lines;
    }

    @Override
    protected void onPostExecute(String[] lines) {
        // Fills indices 0 to 5 only. addressLines[6], the fallback line, keeps whatever it held.
        for (int i = 0; i < lines.length; i++)
            snapTime.addressLines[i] = lines[i];
        // addressFormat is 1-based. Without an address the coordinate line is stamped.
        snapTime.addressText = snapTime.addressLines[snapTime.addressFormat - 1];
        if (snapTime.addressText.length() == 0)
            snapTime.addressText = snapTime.addressLines[6];
        snapTime.refreshHandler.post(snapTime.refreshTask);
    }
}
