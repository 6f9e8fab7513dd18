/*
 * Generates random vehicle sensor readings when the missing-sensors generator setting is on, or
 * always when no context is given. Discovery advertises the periodic and on-change types. After
 * registration, a self-rescheduling handler task marks the on-change sensors available every one
 * to two seconds. Each speed report advances a simulated odometer, which requests its own report
 * once it has drifted far enough. All values come from one time-seeded Random.
 */
package com.google.android.projection.sink.sensors;

import android.content.Context;

import com.google.android.projection.sink.settings.Settings;

import java.util.Random;
import java.util.Set;

public class FakeSensors extends SensorCollectorBase {
  private final Random mRandom;
  private static final int[] PERIODIC_SENSORS = new int[] {
      3, // speed
      4, // RPM
      11, // environment data
  };

  private static final int[] ONCHANGE_SENSORS = new int[] {
      5, // odometer
      6, // fuel level
      7, // parking brake
      8, // gear
      12, // HVAC
  };

  /**
   * 3600 / 1000 = 3.6, so 15 times this is 54, the speed cap threshold used below.
   */
  private static final float KPH_PER_MPS = 60 * 60 / 1000f;
  private int mSpeed;
  private float mOdometer;
  private float mReportedOdometer;
  private long mLastSpeedUpdate;
  private final boolean mEnabled;

  public FakeSensors(final Context context) {
    if (context != null) {
      final Settings settings = new Settings(context);
      mEnabled = settings.isMissingSensorsGeneratorEnabled();
    } else {
      mEnabled = true;
    }

    mRandom = new Random(System.currentTimeMillis());
    if (mEnabled) {
      // Starting values are only set when enabled. When disabled, discovery adds nothing, so no
      // updates are requested.
      mOdometer = mRandom.nextInt(100000);
      mSpeed = mRandom.nextInt(33);
    }
  }

  @Override
  public void discoverSensorsImpl(Set<Integer> result) {
    if (!mEnabled) {
      return;
    }

    for (int sensorType : PERIODIC_SENSORS) {
      result.add(sensorType);
    }

    for (int sensorType : ONCHANGE_SENSORS) {
      result.add(sensorType);
    }
  }

  @Override
  public void registerSensorsImpl() {
    post(mChangeSomeFakeValues);
  }

  private final Runnable mChangeSomeFakeValues = new Runnable() {
    @Override
    public void run() {
      for (int sensor : ONCHANGE_SENSORS) {
        if (sensor != 5) { // odometer is reported from speed updates
          reportAvailable(sensor);
        }
      }
      // Reschedules itself after 1000 to 1999 ms. It stops only through removeCallbacks in
      // unregister, or once the handler is null and the post helpers drop the call.
      postDelayed(mChangeSomeFakeValues, mRandom.nextInt(1000) + 1000);
    }
  };

  @Override
  public boolean sendUpdateImpl(SensorSinkWrapper target, int sensorType) {
    // Emit the current state of this sensor to clients.
    if (sensorType == 3) { // speed
      // Make small perturbations to the speed every update.
      mSpeed += mRandom.nextInt(30) - 15;
      // The step above is -15 to +14 per update, and the result is clamped to 0 to 55. Any value
      // above 54 becomes 55.
      if (mSpeed < 0) {
        mSpeed = 0;
      } else if (mSpeed > KPH_PER_MPS * 15f) {  // 55kph
        mSpeed = 55;
      }
      final long now = System.currentTimeMillis();
      // The first speed update only records the timestamp. Later updates add speed × elapsed
      // seconds ÷ 1000; for example, 36 over 2000 ms adds 0.072.
      if (mLastSpeedUpdate > 0) {
        final float speedKph = mSpeed * ((now - mLastSpeedUpdate) / 1000.f);
        final float speedMps = speedKph / 1000.f;
        mOdometer += speedMps;
        // Requests an odometer report once growth since the last reported value exceeds 0.1.
        // Sensor 5 handling then records the reported value, which resets this gap.
        if (mOdometer - mReportedOdometer > 0.1f) {
          reportAvailable(5); // odometer
        }
      }
      mLastSpeedUpdate = now;
      target.reportSpeedData(mSpeed);
    } else if (sensorType == 5) { // odometer
      mReportedOdometer = mOdometer;
      target.reportOdometerData(mReportedOdometer);
    } else if (sensorType == 4) { // RPM
      target.reportRpmData(mRandom.nextInt(8500));
    } else if (sensorType == 6) { // fuel level
      final int fuelPercent = mRandom.nextInt(100);
      target.reportFuelData(fuelPercent, mRandom.nextInt(500), fuelPercent < 10);
    } else if (sensorType == 7) { // parking brake
      target.reportParkingBrakeData(true);
    } else if (sensorType == 8) { // gear
      final int gear = mRandom.nextInt(6);
      target.reportGearData(gear);
    } else if (sensorType == 11) { // environment data
      final int temperature = mRandom.nextInt(20) + 20;
      final int pressure = mRandom.nextInt(20) + 90;
      target.reportEnvironmentData(temperature, pressure);
    } else if (sensorType == 12) { // HVAC
      target.reportHvacData(mRandom.nextInt(20) + 20, mRandom.nextInt(20) + 20);
    } else {
      // Unknown types throw here. sendUpdate only passes registered types.
      throw new RuntimeException();
    }
    return true;
  }

  @Override
  public void unregisterSensorsImpl() {
    removeCallbacks(mChangeSomeFakeValues);
  }
}
