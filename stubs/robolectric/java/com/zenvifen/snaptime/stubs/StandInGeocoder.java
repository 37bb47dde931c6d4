// Stand-in for the geocoding server: a Robolectric shadow of android.location.Geocoder that answers
// a reverse lookup with the nearest place of a small table.
package com.zenvifen.snaptime.stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class StandInGeocoder {
    /** latitude, longitude, country, region, city, street, number */
    private static final Object[][] PLACES = {
            {35.6812, 139.7671, "Japan", "Tokyo", "Chiyoda", "Marunouchi", "1-9"},
            {37.5665, 126.9780, "South Korea", "Seoul", "Jung-gu", "Sejong-daero", "110"},
            {40.7128, -74.0060, "United States", "New York", "New York", "Broadway", "260"},
            {51.5072, -0.1276, "United Kingdom", "England", "London", "Whitehall", "1"},
            {48.8566, 2.3522, "France", "Ile-de-France", "Paris", "Rue de Rivoli", "1"},
    };

    @Implementation
    protected static boolean isPresent() {
        // Always true here, whereas Android's Geocoder.isPresent gives false on devices without a
        // geocoding service.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException("latitude or longitude out of range");
        }
        // Unlike Android's Geocoder, which asks a backend and may return several addresses, none,
        // or throw IOException, this ignores maxResults and always returns exactly one.
        Object[] nearest = PLACES[0];
        for (Object[] place : PLACES) {
            if (distance(place, latitude, longitude) < distance(nearest, latitude, longitude)) nearest = place;
        }
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setCountryName((String) nearest[2]);
        address.setAdminArea((String) nearest[3]);
        address.setLocality((String) nearest[4]);
        address.setThoroughfare((String) nearest[5]);
        address.setSubThoroughfare((String) nearest[6]);
        return Collections.singletonList(address);
    }

    private static double distance(Object[] place, double latitude, double longitude) {
        double dLat = (Double) place[0] - latitude, dLon = (Double) place[1] - longitude;
        return dLat * dLat + dLon * dLon;
    }
}
