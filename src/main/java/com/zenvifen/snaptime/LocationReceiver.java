/*
 * Receives location broadcasts and copies a valid fix into the activity's shared fields. It
 * updates the GPS button, formats the coordinates into addressLines[6] and saves that string to
 * preferences. It then starts an address lookup when a network is connected, or a coordinate check
 * when it is not. Every exception inside the handler is swallowed, so a bad broadcast leaves the
 * earlier location in place.
 */
package com.zenvifen.snaptime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;

class LocationReceiver extends BroadcastReceiver
{
  final SnapTime snapTime;
	
	LocationReceiver(SnapTime snapTime)
	{
    this.snapTime = snapTime;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		// Only this app-specific action is handled; intents with any other action are ignored.
		if (action.equals("com.zenvifen.snaptime.MYLOCATION_CHANGED"))
		{
			try
			{
				final Bundle b = intent.getExtras();
				if (b != null)
				{
          // A missing extra defaults to -999.0, and any value at or below -990.0 counts as absent,
          // so both latitude and longitude must be present before any field changes.
          final double lat = intent.getDoubleExtra("<LATITUDE>", -999.0);
          final double lon = intent.getDoubleExtra("<LONGITUDE>", -999.0);
          if (lat > -990.0 && lon > -990.0)
					{
            final double alt = intent.getDoubleExtra("<ALTITUDE>", -999.0);
            final String prov = intent.getStringExtra("<PROVIDER>");
            final boolean lastLoc = intent.getBooleanExtra("<LAST_LOCATION>", false);
            // A last-known location marks the fix as not current; a fresh location sets
            // locationFixed.
            if (lastLoc)
            {
              snapTime.locationFixed = false;
            }
            else
            {
              snapTime.locationFixed = true;
            }
            // Set current location information.
            snapTime.latitude = lat;
            snapTime.longitude = lon;
            // A missing altitude leaves the previous altitude unchanged.
            if (alt > -990.0)
            {
              snapTime.altitude = alt;
            }
            // A null or empty provider becomes an empty string, which never matches the GPS
            // provider in the checks below.
            snapTime.gpsProcessingMethod = ((prov != null) && (prov.length() > 0)) ? prov : "";
                            
            // Change the status of the GPS receipt mark.
            if (snapTime.gpsOn)
						{
              // While gpsOn is set, the button shows the signal-on image only for fixes from the
              // GPS provider.
              if (snapTime.gpsProcessingMethod.equals(LocationManager.GPS_PROVIDER))
							{
                snapTime.gpsModeButton.setBackgroundResource(R.drawable.gps_signal_on);
							}
							else
							{
                snapTime.gpsModeButton.setBackgroundResource(R.drawable.gps_signal_off);
							}
						}
						
            // Use seven decimal places for GPS positions, five otherwise.
            String latStr;
            String lonStr;
            double scale;
            // Example: a latitude of 35.123456789 from GPS rounds to 351234568 / 1e7 and prints as
            // 35.1234568; from another provider it becomes 3512346 / 1e5 and prints as 35.12346.
            if (snapTime.gpsProcessingMethod.equals(LocationManager.GPS_PROVIDER))
						{
              scale = Math.pow(10, 7);
              latStr = String.format("%.7f", Math.round(lat * scale) / scale);
              lonStr = String.format("%.7f", Math.round(lon * scale) / scale);
						}
					  else
						{
              scale = Math.pow(10, 5);
              latStr = String.format("%.5f", Math.round(lat * scale) / scale);
              lonStr = String.format("%.5f", Math.round(lon * scale) / scale);
						}

            // Make the indication string of the position information (Latitude・Longitude) and store it.
            snapTime.addressLines[6] = latStr + "\u318D" + lonStr;
            
            // Written synchronously with commit under the key <ADDRESS_STR6> in the USER_OPTION
            // preferences.
            SharedPreferences pref = snapTime.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("<ADDRESS_STR6>", snapTime.addressLines[6]);
            editor.commit();

            // Both tasks receive the latitude and longitude just stored; network availability
            // decides which one runs.
            if (snapTime.isNetworkConnected())
  					{
              new AddressLookupTask(snapTime).execute(snapTime.latitude, snapTime.longitude);
  					}
            else
  					{
              new CoordinateCheckTask(snapTime).execute(snapTime.latitude, snapTime.longitude);
  					}
					}
				}
			}
      catch (NullPointerException npe)
			{
			}
      catch (UnsupportedOperationException uoe)
			{
			}
      catch (RuntimeException re)
			{
			}
			catch (Exception e)
			{
			}
		}
	}	
}
