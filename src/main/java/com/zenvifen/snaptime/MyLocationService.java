/*
 * A started, unbound service. onStartCommand subscribes LocationUpdateListener to GPS and network
 * updates on the main looper, first passing in each provider's last known fix. onDestroy
 * unsubscribes it again. lastLocation is state shared with the listener: it is set just before a
 * cached fix is handed over, so the listener can tell that fix from a live one.
 */
package com.zenvifen.snaptime;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;

/**
 * Requests GPS and network fixes and hands them to LocationUpdateListener, which broadcasts them.
 */
public class MyLocationService extends Service {

    // Set for a cached fix; LocationUpdateListener sends it as <LAST_LOCATION> and clears it.
    boolean lastLocation = false;
    final LocationUpdateListener listener = new LocationUpdateListener(this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            // Disabled providers are skipped; with neither provider enabled, the service receives
            // no fixes at all.
            if (manager.isProviderEnabled(provider)) {
                try {
                    // The last known fix goes out first, marked as not fixed.
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null) {
                        lastLocation = true;
                        listener.onLocationChanged(last);
                    }
                    // Asks for an update every 1000 ms with no minimum distance. Callbacks arrive
                    // on the main looper, so the listener runs on the UI thread.
                    manager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // permission denied for this provider (e.g. only approximate location)
                }
            }
        }
        // START_STICKY has the system recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // One call removes the listener from every provider it was registered with.
        manager.removeUpdates(listener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
