/*
 * Turns location fixes from the platform into app broadcasts. Each fix is sent as a
 * MYLOCATION_CHANGED intent carrying coordinates, altitude, provider and the service's
 * lastLocation flag. Provider status callbacks do nothing.
 */
package com.zenvifen.snaptime;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class LocationUpdateListener implements LocationListener {

	final MyLocationService svc;
	
	public LocationUpdateListener(MyLocationService svc) {
		this.svc = svc;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		try {
			// Null fixes and fixes with latitude outside -90..90 or longitude outside -180..180
			// are dropped without a broadcast.
			if (location != null
			&& location.getLatitude() >= -90
			&& location.getLatitude() <= 90
			&& location.getLongitude() >= -180
			&& location.getLongitude() <= 180) {
				Intent broadcast = new Intent("com.zenvifen.snaptime.MYLOCATION_CHANGED");
				broadcast.putExtra("<LATITUDE>", location.getLatitude());
				broadcast.putExtra("<LONGITUDE>", location.getLongitude());
				// The altitude extra is always present; -999.0 marks a fix that has no altitude.
				if (location.hasAltitude())
					broadcast.putExtra("<ALTITUDE>", location.getAltitude());
				else
					broadcast.putExtra("<ALTITUDE>", -999.0);
				broadcast.putExtra("<PROVIDER>", location.getProvider());
				// Sends the flag's current value and then clears it, so later fixes report false
				// until the service sets it again.
				broadcast.putExtra("<LAST_LOCATION>", svc.lastLocation);
				svc.sendBroadcast(broadcast);
				svc.lastLocation = false;
			}
		} catch (NullPointerException  e) {
		} catch (UnsupportedOperationException e) {
		} catch (RuntimeException e) {
		} catch (Exception e) {
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
