package com.zenvifen.snaptime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * Used when offline: no address can be looked up, so the last stored address lines are shown
 * again. onPostExecute also serves AddressLookupTask.
 */
class CoordinateCheckTask extends AsyncTask<Double, Void, String[]> {

    final SnapTime snapTime;

    CoordinateCheckTask(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    // Returns the six stored address lines, <ADDRESS_STR0> to <ADDRESS_STR5>.
    @Override
    protected String[] doInBackground(Double... latLon) {
        SharedPreferences pref = snapTime.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
        String[] lines = new String[6];
        for (int i = 0; i < lines.length; i++)
            lines[i] = pref.getString("<ADDRESS_STR" + i + ">", "");
        return lines;
    }

    @Override
    protected void onPostExecute(String[] lines) {
        SharedPreferences.Editor editor = snapTime.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < lines.length; i++) {
            snapTime.stampLines[i] = lines[i];
            editor.putString("<ADDRESS_STR" + i + ">", lines[i]);
        }
        editor.commit();
        // addressFormat is 1-based. Without an address the coordinate line is stamped.
        snapTime.addressText = snapTime.stampLines[snapTime.addressFormat - 1];
        if (snapTime.addressText.length() == 0)
            snapTime.addressText = snapTime.stampLines[6];
        snapTime.refreshHandler.post(snapTime.refreshTask);
    }
}
