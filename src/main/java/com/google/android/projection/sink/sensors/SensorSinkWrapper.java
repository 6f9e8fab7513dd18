/*
 * Forwards each sensor report to a SensorSource. The shorter signatures fill in fixed presence
 * flags and default values before forwarding. Speed, RPM, odometer, gear, parking brake and
 * driving status values are also logged at error level under the tag "Auto".
 */
package com.google.android.projection.sink.sensors;

import android.location.Location;
import android.util.Log;

import com.google.android.projection.protocol.SensorSource;

/**
 * Just an immutable wrapper around the sensor source.
 */
public class SensorSinkWrapper {
    /**
     * Set once in the constructor and never null-checked, so a null source fails with
     * NullPointerException on the first report.
     */
    private final SensorSource mSensors;

    public SensorSinkWrapper(SensorSource source) {
        mSensors = source;
    }

    public void reportAccelerometerData(boolean hasXAxis, float xAxis, boolean hasYAxis, float yAxis, boolean hasZAxis,
            float zAxis) {
        mSensors.reportAccelerometerData(hasXAxis, xAxis, hasYAxis, yAxis, hasZAxis, zAxis);
    }

    public void reportCompassData(int angle100, boolean hasPitch, int intPitch, boolean hasRoll, int intRoll) {
        mSensors.reportCompassData(angle100, hasPitch, intPitch, hasRoll, intRoll);
    }

    public void reportDiagnosticsData(byte[] value) {
        mSensors.reportDiagnosticsData(value);
    }

    public void reportDrivingStatusData(int drivingStatus) {
        // Logging happens before forwarding, so the entry is written even if the source throws.
        Log.e("Auto", "===========>> reportDrivingStatusData :" + drivingStatus);
        mSensors.reportDrivingStatusData(drivingStatus);
    }

    public void reportEnvironmentData(float pressure, float rain) {
        // Pressure and rain are marked present; the third value is marked absent and sent as 0.
        mSensors.reportEnvironmentData(true, pressure, true, rain, false, 0);
    }

    public void reportFuelData(int fuelLevel, int range, boolean lowFuel) {
        // All three fuel values are always marked present, so callers cannot report a missing
        // range or low-fuel flag.
        mSensors.reportFuelData(true, fuelLevel, true, range, true, lowFuel);
    }

    public void reportGearData(int gear) {
        Log.e("Auto", "===========>> reportGearData :" + gear);
        mSensors.reportGearData(gear);
    }

    public void reportGpsSatelliteData(int mode, boolean isInUse, int sats, int[] prns, float[] snrs, boolean[] usedInFix,
            float[] azimuths, float[] elevations) {
        mSensors.reportGpsSatelliteData(mode, isInUse, sats, prns, snrs, usedInFix, azimuths, elevations);
    }

    public void reportGyroscopeData(boolean hasXAxis, float xAxis, boolean hasYAxis, float yAxis, boolean hasZAxis,
            float zAxis) {
        mSensors.reportGyroscopeData(hasXAxis, xAxis, hasYAxis, yAxis, hasZAxis, zAxis);
    }

    public void reportHvacData(float tempFarenheit, float fanSpeed) {
        // Both HVAC values are always marked present.
        mSensors.reportHvacData(true, tempFarenheit, true, fanSpeed);
    }

    public void reportLocation(Location location) {
        mSensors.reportLocation(location);
    }

    public void reportNightModeData(boolean night) {
        mSensors.reportNightModeData(night);
    }

    public void reportOdometerData(double mile) {
        Log.e("Auto", "===========>> reportOdometerData :" + mile);
        // Only the first value is meaningful; the second is marked absent and sent as 0.0.
        mSensors.reportOdometerData(mile, false, 0.0d);
    }

    public void reportParkingBrakeData(boolean parkingBrake) {
        Log.e("Auto", "===========>> reportParkingBrakeData :" + parkingBrake);
        mSensors.reportParkingBrakeData(parkingBrake);
    }

    public void reportRpmData(double rpm) {
        Log.e("Auto", "===========>> reportRpmData :" + rpm);
        mSensors.reportRpmData(rpm);
    }

    public void reportSpeedData(float kph) {
        Log.e("Auto", "===========>> reportSpeedData :" + kph);
        // Only the speed value is meaningful; the three flags are false and the last argument is
        // 0.
        mSensors.reportSpeedData(kph, false, false, false, 0);
    }
}
