/*
 * Feeds a listener simulated positions from a Handler-posted task that ticks every update period.
 * Each tick reports the current location and route progress, then moves a non-looping
 * RouteSimulator forward by the period times the speed factor. Without a route, ticks report
 * nothing and getLocation returns the fixed location. A route must be set before startUpdates for
 * ticks to begin.
 */
package com.google.android.projection.sink.debug.simulation;

import android.location.Location;
import android.os.Handler;

import java.util.List;

public final class LocationSimulator {
    private static final boolean DBG = false;
    private static final String TAG = "AHU.LOCATION";
    private Location mFixedLocation;
    private final Handler mHandler;
    private final Listener mListener;
    private RouteSimulator mRouteSimulator;
    private int mRouteSpeedFactor;
    private boolean mRouteResumed;
    private int mUpdatePeriodMillis;
    private final Runnable mUpdateRunnable;

    public static interface Listener {
        void onSimulationUpdate(Location location, double progress);
    }

    public LocationSimulator(Listener listener) {
        this.mRouteSpeedFactor = 1;
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a Looper thread, and every tick runs there.
        this.mHandler = new Handler();
        this.mUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                // The tick reschedules itself before doing any work, so it keeps running while no
                // route is set until stopUpdates removes it.
                LocationSimulator.this.mHandler.postDelayed(this, LocationSimulator.this.mUpdatePeriodMillis);
                if (LocationSimulator.this.mRouteSimulator != null) {
                    LocationSimulator.this.mListener.onSimulationUpdate(LocationSimulator.this.getLocation(), LocationSimulator.this.getProgress());
                    if (LocationSimulator.this.mRouteResumed) {
                        // Route time advances by period times factor, in seconds: a 500 ms period
                        // with factor 4 moves 2.0 s along the route per tick.
                        LocationSimulator.this.mRouteSimulator.update((LocationSimulator.this.mUpdatePeriodMillis * LocationSimulator.this.mRouteSpeedFactor) / 1000.0);
                    }
                }
            }
        };
        this.mListener = listener;
    }

    private Location getLocation() {
        if (this.mRouteSimulator != null) {
            Location l = this.mRouteSimulator.getLocation();
            // Speed is scaled to the faster playback, or set to zero while paused: a 10 m/s
            // segment at factor 3 reports 30 m/s.
            l.setSpeed(this.mRouteResumed ? l.getSpeed() * this.mRouteSpeedFactor : 0.0f);
            return l;
        }
        return this.mFixedLocation;
    }

    private double getProgress() {
        if (this.mRouteSimulator != null) {
            return this.mRouteSimulator.getProgress();
        }
        // NaN means no route is loaded.
        return Double.NaN;
    }

    public void setRoute(List<SimulationRoutePoint> points) {
        // The current route position is saved first, so clearing or replacing the route leaves
        // that position as the fixed location.
        if (this.mRouteSimulator != null) {
            this.mFixedLocation = getLocation();
        }
        if (points != null) {
            this.mRouteSimulator = new RouteSimulator(points, false);
        } else {
            this.mRouteSimulator = null;
        }
    }

    public void startUpdates(int updatePeriodMillis) {
        this.mUpdatePeriodMillis = updatePeriodMillis;
        // Removing any queued tick before running one keeps a single chain of ticks, so repeated
        // calls do not multiply the updates.
        stopUpdates();
        if (this.mRouteSimulator != null) {
            this.mUpdateRunnable.run();
        }
    }

    public int getRouteSpeedFactor() {
        return this.mRouteSpeedFactor;
    }

    public void resetRoute() {
        this.mRouteSimulator.reset();
    }

    public void setFixedLocation(Location location) {
        this.mFixedLocation = location;
    }

    public void setRouteResumed(boolean routeResumed) {
        this.mRouteResumed = routeResumed;
    }

    public void setRouteSpeedFactor(int routeSpeedFactor) {
        this.mRouteSpeedFactor = routeSpeedFactor;
    }

    public void stopUpdates() {
        this.mHandler.removeCallbacks(this.mUpdateRunnable);
    }
}
