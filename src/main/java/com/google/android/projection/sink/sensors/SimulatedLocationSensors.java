/*
 * Supplies location, GPS satellite status and keyboard lockout, as types 1, 21 and 13, from a
 * simulated location provider when GPS simulation is enabled. Each incoming location may be
 * stripped of accuracy, bearing or speed; it is then stored as the latest location and announced
 * through reportAvailable(1). A repeating task announces type 21 every second, and sendUpdateImpl
 * reports either from the stored location or fixed satellite values. registerSensorsImpl starts
 * both sources and unregisterSensorsImpl stops them.
 */
package com.google.android.projection.sink.sensors;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.projection.sink.debug.DebugContext;
import com.google.android.projection.sink.debug.SimulatedLocationProvider;
import com.google.android.projection.sink.settings.Settings;

import java.util.Set;

public class SimulatedLocationSensors extends SensorCollectorBase {
    private static final int GPS_UPDATE_INTERVAL = 1000;
    private final boolean mEnabled;
    private final boolean mSimulateMissingAccuracy;
    private final boolean mSimulateMissingBearing;
    private final boolean mSimulateMissingSpeed;
    private final DebugContext mDebugContext;
    private final SimulatedLocationProvider mLocationProvider;
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Null locations are ignored, so mLocation keeps the previous location.
            if (location != null) {
                // The removals change the Location object the provider passed in, before it is
                // stored.
                if (SimulatedLocationSensors.this.mSimulateMissingAccuracy) {
                    location.removeAccuracy();
                }
                if (SimulatedLocationSensors.this.mSimulateMissingBearing) {
                    location.removeBearing();
                }
                if (SimulatedLocationSensors.this.mSimulateMissingSpeed) {
                    location.removeSpeed();
                }

                mLocation = location;
                reportAvailable(1);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Intentionally empty.
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Intentionally empty.
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Intentionally empty.
        }
    };
    private Location mLocation;
    /**
     * Reschedules itself every GPS_UPDATE_INTERVAL ms until unregisterSensorsImpl removes it.
     */
    private final Runnable mGpsStatusUpdate = new Runnable() {
        @Override
        public void run() {
            SimulatedLocationSensors.this.reportAvailable(21);
            SimulatedLocationSensors.this.postDelayed(this, GPS_UPDATE_INTERVAL);
        }
    };

    public SimulatedLocationSensors(Context context, DebugContext debugContext) {
        this.mDebugContext = debugContext;
        // Without a Context, simulation counts as enabled but there is no provider, so no location
        // updates are requested and mLocation stays null; debugContext is not read here.
        if (context == null) {
            this.mLocationProvider = null;
            this.mEnabled = true;
            this.mSimulateMissingAccuracy = false;
            this.mSimulateMissingBearing = false;
            this.mSimulateMissingSpeed = false;
            return;
        }
        this.mLocationProvider = debugContext.getSimulatedLocationProvider();
        Settings settings = new Settings(context);
        this.mEnabled = settings.isGpsSimulationEnabled();
        this.mSimulateMissingAccuracy = settings.isSimulateMissingAccuracyEnabled();
        this.mSimulateMissingBearing = settings.isSimulateMissingBearingEnabled();
        this.mSimulateMissingSpeed = settings.isSimulateMissingSpeedEnabled();
    }

    @Override
    public void discoverSensorsImpl(Set<Integer> result) {
        if (this.mEnabled) {
            // All three types are claimed together or not at all, depending only on mEnabled.
            result.add(Integer.valueOf(1));
            result.add(Integer.valueOf(21));
            result.add(Integer.valueOf(13));
        }
    }

    @Override
    public boolean sendUpdateImpl(SensorSinkWrapper sink, int sensorType) {
        if (sensorType == 21) {
            // Fixed values: mode 6, in use, 8 satellites, and no per-satellite arrays.
            sink.reportGpsSatelliteData(6, true, 8, null, null, null, null, null);
        } else if (sensorType == 1) {
            sink.reportLocation(this.mLocation);
            // Location and keyboard lockout both come from the stored mLocation, which is still
            // null before the first location arrives.
            LocationSensors.reportKeyboardLockout(this.mDebugContext, sink, this.mLocation);
        } else if (sensorType == 13) {
            LocationSensors.reportKeyboardLockout(this.mDebugContext, sink, this.mLocation);
        } else {
            throw new RuntimeException();
        }
        // Always true, so SensorManager never asks a later feed for these types.
        return true;
    }

    @Override
    public void registerSensorsImpl() {
        if (isHandled(21)) {
            post(this.mGpsStatusUpdate);
        }
        // Location updates need both type 1 handled here and a provider, and the provider is
        // absent when constructed without a Context.
        if (isHandled(1) && this.mLocationProvider != null) {
            this.mLocationProvider.requestUpdates(this.mLocationListener);
        }
    }

    @Override
    public void unregisterSensorsImpl() {
        // Stops both sources whether or not each was started.
        if (this.mLocationProvider != null) {
            this.mLocationProvider.removeUpdates(this.mLocationListener);
        }
        removeCallbacks(this.mGpsStatusUpdate);
    }
}
