/*
 * Feeds simulated locations along a route between two places taken from the settings to registered
 * LocationListeners, and reports the simulator's speed factor to UI listeners. The first
 * requestUpdates fetches the route on an AsyncTask thread and starts the simulator there.
 * Simulator updates are posted through mHandler, so location listeners run on the thread that
 * built the provider. Outside the constructor, the simulator is touched only under
 * mLocationSimulatorLock, because the route task runs on another thread.
 */
package com.google.android.projection.sink.debug;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.android.projection.sink.debug.simulation.LocationSimulator;
import com.google.android.projection.sink.debug.simulation.SimulationRoutePoint;
import com.google.android.projection.sink.debug.simulation.WebSimulationRouteProvider;
import com.google.android.projection.sink.settings.Settings;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Provides access to client-like interface to simulated trip.
 */
@SuppressWarnings("deprecation")
public class SimulatedLocationProvider {
  /**
   * Bounds that the speed buttons clamp to; simulation starts, and resets, at the minimum.
   */
  private static final int ROUTE_SPEED_FACTOR_MIN = 0;
  private static final int ROUTE_SPEED_FACTOR_MAX = 1000;
  private static final String TAG = "SimulatedLocationProvider";

  private final Handler mHandler;

  private final LocationSimulator mLocationSimulator;
  private final Object mLocationSimulatorLock;
  /**
   * Set before the route is fetched, so later requestUpdates calls only add listeners and never
   * start a second fetch.
   */
  private boolean mLocationSimulatorStarted;
  private final Set<LocationListener> mLocationClients;
  private final Set<UiListener> mUiClients;
  private final Settings mSettings;

  private final LocationSimulator.Listener
      mLocationSimulatorListener =
          new LocationSimulator.Listener() {
            @Override
            public void onSimulationUpdate(final Location location, double progress) {
              // Null locations are skipped.
              if (location != null) {
                mHandler.post(new Runnable() {
                  @Override
                  public void run() {
                    for (LocationListener client : mLocationClients) {
                      client.onLocationChanged(location);
                    }
                  }
                });
              }
            }
          };

  public SimulatedLocationProvider(Context context) {
    // Handler() binds to the constructing thread's Looper, so the provider must be built on a
    // thread that has one.
    mHandler = new Handler();
    mLocationSimulatorLock = new Object();
    mLocationClients = new HashSet<>();
    mUiClients = new HashSet<>();
    mSettings = new Settings(context);
    mLocationSimulator = new LocationSimulator(mLocationSimulatorListener);
    mLocationSimulator.setRouteSpeedFactor(ROUTE_SPEED_FACTOR_MIN);
  }

  public void decreaseSimulationSpeed() {
    int speed;
    synchronized (mLocationSimulatorLock) {
      // Clamped at the floor: a factor of 5 becomes 4, and a factor of 0 stays 0.
      speed = Math.max(mLocationSimulator.getRouteSpeedFactor() - 1, ROUTE_SPEED_FACTOR_MIN);
      mLocationSimulator.setRouteSpeedFactor(speed);
    }

    // Listeners are called outside the lock, with the value computed inside it.
    for (UiListener callback : mUiClients) {
      callback.onSpeedChanged(speed);
    }
  }

  public void increaseSimulationSpeed() {
    int speed;
    synchronized (mLocationSimulatorLock) {
      // Clamped at the ceiling: 1000 gives min(1001, 1000) = 1000.
      speed = Math.min(mLocationSimulator.getRouteSpeedFactor() + 1, ROUTE_SPEED_FACTOR_MAX);
      mLocationSimulator.setRouteSpeedFactor(speed);
    }
    for (UiListener callback : mUiClients) {
      callback.onSpeedChanged(speed);
    }
  }

  public void registerUiListener(UiListener listener) {
    int speed;

    synchronized (mLocationSimulatorLock) {
      speed = mLocationSimulator.getRouteSpeedFactor();
    }
    // A new UI listener receives the current speed right away, before it is added to the set.
    listener.onSpeedChanged(speed);
    mUiClients.add(listener);
  }

  public void requestUpdates(LocationListener locationListener) {
    if (!mLocationSimulatorStarted) {
      mLocationSimulatorStarted = true;
      final String origin = mSettings.getSimulationStart();
      final String destination = mSettings.getSimulationFinish();
      AsyncTask.execute(
          new Runnable() {
            @Override
            public void run() {
              Log.d(TAG, String.format("Route from '%s' to '%s'.", origin, destination));
              List<SimulationRoutePoint> route =
                  WebSimulationRouteProvider.createPoints(origin, destination, "driving");
              // A null or empty route is only logged and is still handed to the simulator.
              if (route == null || route.isEmpty()) {
                Log.w(TAG, "Can't get directions");
              }

              // Route, start and resume are applied in one locked block, so speed calls never see
              // a half-configured simulator.
              synchronized (mLocationSimulatorLock) {
                mLocationSimulator.setRoute(route);
                mLocationSimulator.startUpdates(1000);
                mLocationSimulator.setRouteResumed(true);
              }
            }
          });
    }
    // Added on every call; because the clients are held in a set, adding the same listener twice
    // has no extra effect.
    mLocationClients.add(locationListener);
  }

  public void resetSimulation() {
    synchronized (mLocationSimulatorLock) {
      mLocationSimulator.setRouteSpeedFactor(ROUTE_SPEED_FACTOR_MIN);
      // Speed goes back to the minimum along with the route, and UI listeners are told that value.
      mLocationSimulator.resetRoute();
    }
    for (UiListener callback : mUiClients) {
      callback.onSpeedChanged(ROUTE_SPEED_FACTOR_MIN);
    }
  }

  public void shutdown() {
    synchronized (mLocationSimulatorLock) {
      // Only the simulator stops; registered listeners stay in their sets.
      mLocationSimulator.stopUpdates();
    }
  }

  public void removeUpdates(LocationListener locationListener) {
    mLocationClients.remove(locationListener);
  }

  public void unregisterUiListener(UiListener listener) {
    mUiClients.remove(listener);
  }

  public interface UiListener {
    public void onSpeedChanged(int speed);
  }
}
