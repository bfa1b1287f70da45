/*
 * Listens for device location fixes between start and stop and forwards each fix, as latitude and
 * longitude, to a single listener. start first removes any earlier registration, then registers
 * for every enabled provider except the passive one. If no provider could be registered, it
 * reports onLocationUnavailable at once. getLocation works without registering anything: it
 * returns the newest last-known fix among the enabled providers. Callbacks arrive on the main
 * looper.
 */
package com.pelteza.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.pelteza.activities.CheckMateActivity;
import com.pelteza.app.CheckMateApp;

import java.util.List;

/**
 * The device's position for the city screens: while started it listens to the device's location
 * providers and hands every fix to its listener; without any provider it says so at once.
 */
public class UserLocationProvider implements LocationListener {

    public interface OnLocationListener {
        void onLocationFound(double latitude, double longitude);

        void onLocationUnavailable();
    }

    private final LocationManager locationManager;
    private OnLocationListener locationListener;
    /**
     * Set once at least one provider has accepted the registration; cleared by stop.
     */
    private boolean listening;

    public UserLocationProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(OnLocationListener listener) {
        locationListener = listener;
    }

    public OnLocationListener getLocationListener() {
        return locationListener;
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * Any earlier registration is removed first, so repeated starts do not register this listener
     * twice. A minimum time and distance of 0 ask for every update the providers produce.
     */
    public void start(CheckMateActivity activity) {
        stop(activity);
        List<String> providers = locationManager.getProviders(true);
        // The passive provider only repeats fixes requested by others, so it is not registered
        // here.
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        try {
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                listening = true;
            }
        } catch (SecurityException e) {
            stop(activity);
        }
        // Covers both no enabled providers and a permission failure. Without a listener, nothing
        // is reported.
        if (!listening && locationListener != null) {
            locationListener.onLocationUnavailable();
        }
    }

    /**
     * Removing the registrations is attempted even when nothing was registered; a permission error
     * there is only logged.
     */
    public void stop(CheckMateActivity activity) {
        try {
            locationManager.removeUpdates(this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        listening = false;
    }

    /** The most recent position any provider knows, or null. */
    public Location getLocation(CheckMateApp app) {
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return best;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (locationListener != null) {
            locationListener.onLocationFound(location.getLatitude(), location.getLongitude());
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
