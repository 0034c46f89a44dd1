/*
 * Serves one-shot location requests. A caller registers a LocationListener, the helper requests
 * updates from the GPS provider or else the network provider, and the first fix is passed to every
 * registered listener before updates stop and the list is emptied. bestLastLocation separately
 * picks the freshest cached fix without starting updates. addListener, onLocationChanged and
 * stopUpdates all share the listener list.
 */
package app.transit;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class LocationHelper implements LocationListener {
    //  Minimum amount of time between updates in milliseconds
    private static final int MIN_UPDATE_TIME = 1000;

    //  Minimum distance between updates in meters
    private static final float MIN_DISPLACEMENT = 5f;

    private LocationManager locationManager;
    /**
     * Raw list of LocationListener objects; they are cast back when notified.
     */
    private List listeners;

    public LocationHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        listeners = new LinkedList();
    }

    private void requestProviderUpdates(String provider) {
        locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME, MIN_DISPLACEMENT, this);
    }

    /**
     * Picks the most recent last-known fix across the enabled providers by timestamp; for example,
     * GPS at time 1000 and network at 2000 yield the network fix. Returns null when no provider
     * has a fix, and a provider that throws SecurityException is logged and skipped.
     */
    public Location bestLastLocation() {
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        long lastUpdate = 0;

        for (String provider : providers) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);

                if (location != null && (bestLocation == null || location.getTime() > lastUpdate)) {
                    bestLocation = location;
                    lastUpdate = location.getTime();
                }
            } catch (SecurityException e) {
                Log.w("LocationUtils", "Permission denied for " + provider + ": " + e.getMessage());
            }
        }

        return bestLocation;
    }

    /**
     * GPS is preferred over network. If neither is enabled the listener is taken back out and
     * false is returned. Each call requests updates again with this helper as the system listener.
     */
    public boolean addListener(LocationListener listener) {
        listeners.add(listener);

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            requestProviderUpdates(LocationManager.GPS_PROVIDER);
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            requestProviderUpdates(LocationManager.NETWORK_PROVIDER);
        } else {
            listeners.remove(listener);
            return false;
        }

        return true;
    }

    public void stopUpdates() {
        try {
            locationManager.removeUpdates(this);
            listeners.clear();
        } catch (SecurityException e) {

        }
    }

    //  LocationListener events

    @Override
    public void onLocationChanged(Location location) {
        try {
            // Removing updates before notifying makes the delivery single-shot, so later fixes do
            // not reach listeners already served.
            locationManager.removeUpdates(this);
        } catch (SecurityException e) {

        }

        for (Object l : listeners) {
            LocationListener listener = (LocationListener) l;
            listener.onLocationChanged(location);
        }

        // Listeners are one-shot; a caller that needs another fix must call addListener again.
        listeners.clear();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String providerName) {

    }

    @Override
    public void onProviderDisabled(String providerName) {
        // Disabling a provider cancels updates and drops every pending listener without a
        // callback.
        stopUpdates();
    }
}
