/*
 * Feeds GPS location, satellite status and a location-derived driving status into the sensor
 * pipeline. Sensors are offered only while the GPS provider is enabled. Registration attaches
 * LocationManager listeners for the registered types. Each callback caches the latest data and
 * calls reportAvailable, so the handler later asks sendUpdateImpl to emit it. Driving status has
 * no listener of its own; it is recomputed from the cached location whenever location is sent or a
 * driving-status update is requested.
 */
package com.google.android.projection.sink.sensors;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import com.google.android.projection.proto.Protos;
import com.google.android.projection.sink.debug.DebugContext;

import java.util.Set;

public class LocationSensors extends SensorCollectorBase {
  private final DebugContext mDebugContext;
  private final LocationManager mLocationManager;
  private Location mLocation;
  private GpsStatus mGpsStatus;

  private final GpsStatus.Listener mGpsStatusListener = new GpsStatus.Listener() {
    @Override
    public void onGpsStatusChanged(int event) {
      if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
        // Passing the previous GpsStatus lets the manager refill that object. The first call
        // passes null and receives a new one.
        mGpsStatus = mLocationManager.getGpsStatus(mGpsStatus);
        reportAvailable(21); // GPS satellites
      }
    }
  };

  private final LocationListener mLocationListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      mLocation = location;
      reportAvailable(1); // location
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
  };

  public LocationSensors(final Context context, final DebugContext debugContext) {
    mDebugContext = debugContext;
    mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  @Override
  public void discoverSensorsImpl(Set<Integer> result) {
    if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      result.add(1); // location
      // GpsStatus, which satellites come from, is refused (UnsupportedOperationException) after R.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
        result.add(21); // GPS satellites
      }
      // Driving status is advertised only together with GPS, since it is derived from the location
      // fix.
      result.add(13); // driving status
    }
  }

  @Override
  public void registerSensorsImpl() {
    // Checks the registered set, not the discovered one, so listeners attach only for types the
    // caller actually asked for.
    if (isHandled(21)) { // GPS satellites
      mLocationManager.addGpsStatusListener(mGpsStatusListener);
    }
    if (isHandled(1)) { // location
      // Zero minimum time and distance means every fix the provider delivers reaches
      // onLocationChanged.
      mLocationManager.requestLocationUpdates(
          LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
    }
  }

  @Override
  public boolean sendUpdateImpl(SensorSinkWrapper target, int sensorType) {
    if (sensorType == 21) { // GPS satellites
      // Returns false until the first satellite status event has arrived.
      if (mGpsStatus == null) return false;
      int numSats = 0;
      int uses = 0;
      // A first pass counts satellites and fixes to size the arrays. In the second pass, the index
      // check keeps writes within those sizes.
      for (GpsSatellite sat : mGpsStatus.getSatellites()) {
        ++numSats;
        if (sat.usedInFix()) {
          ++uses;
        }
      }

      int[] svid = new int[numSats];
      float[] snr = new float[numSats];
      boolean[] inFix = new boolean[numSats];
      float[] azimuth = new float[numSats];
      float[] elevation = new float[numSats];
      int index = 0;
      for (GpsSatellite sat : mGpsStatus.getSatellites()) {
        if (index >= numSats) {
          break;
        }
        svid[index] = sat.getPrn();
        snr[index] = sat.getSnr();
        inFix[index] = sat.usedInFix();
        azimuth[index] = sat.getAzimuth();
        elevation[index] = sat.getElevation();
        index++;
      }
      target.reportGpsSatelliteData(uses, true, numSats, svid, snr, inFix, azimuth, elevation);
      return true;
    } else if (sensorType == 1) { // location
      if (mLocation != null) {
        target.reportLocation(mLocation);
        reportKeyboardLockout(mDebugContext, target, mLocation);
        return true;
      } else {
        // Returns false before any fix, so nothing is sent for location.
        return false;
      }
    } else if (sensorType == 13) { // driving status
      // With no location yet, mode 0 reports unrestricted.
      reportKeyboardLockout(mDebugContext, target, mLocation);
      return true;
    } else {
      throw new RuntimeException();
    }
  }

  public static void reportKeyboardLockout(DebugContext debugContext, SensorSinkWrapper target,
      Location location) {
    boolean lockKeyboard;
    switch (debugContext.getKeyboardLockoutMode()) {
      case 0: // lock the keyboard only while moving
        // Locks only when a speed is present and at least 1.3 m/s. For example, 1.2 gives
        // unrestricted, 1.3 gives no keyboard input, and a fix without speed gives unrestricted.
        lockKeyboard = location != null && location.hasSpeed()
            && !(location.getSpeed() < 1.3);
        break;
      case 1: // always locked
        lockKeyboard = true;
        break;
      case 2: // always unlocked
        lockKeyboard = false;
        break;
      default:
        // An unknown mode sends no driving status at all.
        return;
    }
    target.reportDrivingStatusData(lockKeyboard
        ? Protos.DrivingStatus.DRIVE_STATUS_NO_KEYBOARD_INPUT_VALUE
        : Protos.DrivingStatus.DRIVE_STATUS_UNRESTRICTED_VALUE);
  }

  @Override
  public void unregisterSensorsImpl() {
    // Location updates are removed whether or not registration added them; the GpsStatus
    // listener only where it was added, since after R that API throws.
    mLocationManager.removeUpdates(mLocationListener);
    if (isHandled(21)) {
      mLocationManager.removeGpsStatusListener(mGpsStatusListener);
    }
  }
}
