/*
 * Reverse-geocodes one latitude/longitude pair on the AsyncTask worker thread into six address
 * lines. It saves them together with the coordinates in USER_OPTION and returns them to the
 * inherited onPostExecute, which shows them. When the geocoder finds nothing, fails with an I/O
 * error or rejects the coordinates, the inherited offline check supplies lines from the earlier
 * store instead.
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Used when online: reverse-geocodes the position into the six address format lines and stores
 * them with the place where they were found. When no address is found, falls back to the
 * offline check of the stored lines.
 */
class AddressLookupTask extends CoordinateCheckTask {

    AddressLookupTask(SnapTime snapTime) {
        super(snapTime);
    }

    // The lines follow the order of the address format list.
    @SuppressWarnings("deprecation")
    @Override
    protected String[] doInBackground(Double... latLon) {
        try {
            // This is a blocking network call, so it belongs in doInBackground. It asks for at
            // most one match, with the latitude in latLon[0] and the longitude in latLon[1].
            List<Address> found = new Geocoder(snapTime, Locale.getDefault()).getFromLocation(latLon[0], latLon[1], 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                String street = join(" ", a.getSubThoroughfare(), a.getThoroughfare());
                String[] lines = new String[6];
                // Example: number 10, street Main St, locality Springfield, admin area Ohio and
                // country US give "10 Main St, Springfield, Ohio, US". A missing part drops out
                // together with its separator.
                lines[0] = join(", ", street, a.getLocality(), a.getAdminArea(), a.getCountryName());
                lines[1] = join(" ", a.getCountryName(), a.getAdminArea(), a.getLocality(), a.getThoroughfare(), a.getSubThoroughfare());
                lines[2] = join(" ", a.getAdminArea(), a.getLocality(), a.getThoroughfare(), a.getSubThoroughfare());
                lines[3] = join(", ", a.getLocality(), a.getCountryName());
                lines[4] = join(", ", a.getAdminArea(), a.getCountryName());
                lines[5] = join(", ", a.getCountryName());
                SharedPreferences.Editor editor = snapTime.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE).edit();
                for (int i = 0; i < lines.length; i++)
                    editor.putString("<ADDRESS_STR" + i + ">", lines[i]);
                // The place goes into the same commit as the lines, so the offline check never
                // pairs new lines with an old place. commit() is synchronous, which is fine on
                // this worker thread.
                editor.putString("<ADDRESS_PLACE>", latLon[0] + "," + latLon[1]).commit();
                return lines;
            }
        } catch (IOException e) {
        } catch (IllegalArgumentException e) {
        }
        // This is reached when nothing was found or the lookup threw. The stored lines then apply
        // only if this fix lies within NEAR metres of where they were found.
        return super.doInBackground(latLon);
    }

    // Joins the non-empty parts with sep.
    private static String join(String sep, String... parts) {
        // Example: join(", ", null, "Paris", "", "France") gives "Paris, France". Parts that are
        // all null or empty give "".
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null && part.length() > 0) {
                if (sb.length() > 0)
                    sb.append(sep);
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
