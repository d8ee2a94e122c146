/*
 * Registers itself with the system location service for a single provider, GPS when enabled and
 * otherwise network, and receives fixes on the main looper. The updating flag makes repeated calls
 * to startLocationUpdates register only once, and stopLocationUpdates clears the flag so updates
 * can start again. A cached last-known fix is posted ahead of the first live one. Each fix is
 * stored in lastLocation before the observer hears of it.
 */
package com.mitabex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Device location for a screen, on Android's own location service. Fixes reach the observer on
 * the main thread with error code -1. When every location provider is off, the location settings
 * open for request code 100, which the activity handles.
 */
public class LocationManager implements LocationListener {

    public interface LocationObserver {
        void onLocationAvailable(Location location, int errorCode);
    }

    /**
     * Minimum time between fixes, in milliseconds.
     */
    private static final long UPDATE_INTERVAL = 5000;

    private final Activity activity;
    private final LocationObserver observer;
    private final android.location.LocationManager service;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Location lastLocation;
    private boolean updating;

    /**
     * Starts the updates at once. The flag is kept for the callers' form (they pass false).
     */
    public LocationManager(Activity activity, boolean flag, LocationObserver observer) {
        this.activity = activity;
        this.observer = observer;
        // May be null; then no updates are requested.
        service = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        startLocationUpdates();
    }

    public boolean isLocationAvailable() {
        return lastLocation != null;
    }

    /**
     * Hands the last fix to the observer again.
     */
    public void updateObserver() {
        if (lastLocation != null)
            observer.onLocationAvailable(lastLocation, -1);
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        if (service == null || updating)
            return;
        boolean gps = service.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean network = service.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        // Returns without setting updating, so a later call checks the providers again.
        if (!gps && !network) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 100);
            return;
        }
        try {
            String provider = gps ? android.location.LocationManager.GPS_PROVIDER : android.location.LocationManager.NETWORK_PROVIDER;
            // Minimum distance 0, so fixes come by time alone.
            service.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, this, Looper.getMainLooper());
            updating = true;
            final Location known = service.getLastKnownLocation(provider);
            if (known != null)
                handler.post(() -> {
                    // Skips the cached fix when a live one arrived first, so an older position
                    // never replaces a newer one.
                    if (lastLocation == null)
                        onLocationChanged(known);
                });
        } catch (SecurityException e) {
            // Without location permission the request throws; if it throws before registration,
            // updating stays false.
            e.printStackTrace();
        }
    }

    public void stopLocationUpdates(boolean removeObserver) {
        // Drops a cached fix still waiting in the queue, so none reaches the observer after
        // stopping.
        handler.removeCallbacksAndMessages(null);
        if (service != null)
            service.removeUpdates(this);
        updating = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        observer.onLocationAvailable(location, -1);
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
