package com.google.android.projection.receiverlib;

import com.google.android.projection.protocol.SensorSource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * STAND-IN for the sensor service of the native projection receiver library (libgalreceiver_jni),
 * part of ShadowGalReceiver's session: it gives SensorSource's native methods under Robolectric
 * and sends the reports of the car's sensors to the phone on the service's channel. The frame's
 * type is the sensor type (SensorSource.SENSOR_TYPE_*), its body the report's values as ints in
 * the order of the native call (a flag as 0 or 1; the location's time left out). Reports without a
 * frame here answer 0 through the instrumentation, as the other services' natives do.
 */
@Implements(SensorSource.class)
public class ShadowSensorSource extends SessionChannel {
    @RealObject
    private SensorSource mReal;

    private int report(int sensorType, int... values) {
        send(sensorType, ShadowGalReceiver.intBody(values));
        return 0;
    }

    private static int flag(boolean set) {
        return set ? 1 : 0;
    }

    @Implementation
    protected int nativeInit(int serviceId, long galReceiverHandle, int locationCharacterization,
                             int[] fuelTypes, int[] evConnectorTypes) {
        return join(serviceId, galReceiverHandle, mReal, "mNativeSensorSource");
    }

    @Implementation
    protected void nativeShutdown() {
        leave();
    }

    @Implementation
    protected int nativeReportLocation(long timeEpochMillis, int latitudeE7, int longitudeE7,
                                       boolean accuracySet, int accuracyE3,
                                       boolean altitudeSet, int altitudeE2,
                                       boolean speedSet, int speedE3,
                                       boolean bearingSet, int bearingE6) {
        return report(SensorSource.SENSOR_TYPE_LOCATION, latitudeE7, longitudeE7,
                flag(accuracySet), accuracyE3, flag(altitudeSet), altitudeE2, flag(speedSet),
                speedE3, flag(bearingSet), bearingE6);
    }

    @Implementation
    protected int nativeReportCompassData(int bearingE6, boolean pitchSet, int pitchE6,
                                          boolean rollSet, int rollE6) {
        return report(SensorSource.SENSOR_TYPE_COMPASS, bearingE6, flag(pitchSet), pitchE6,
                flag(rollSet), rollE6);
    }

    @Implementation
    protected int nativeReportSpeedData(int speedE3, boolean speedSet, boolean wheelTicksSet,
                                        boolean speedDisplayUnitsSet, int speedDisplayUnitsFlags) {
        return report(SensorSource.SENSOR_TYPE_SPEED, speedE3, flag(speedSet), flag(wheelTicksSet),
                flag(speedDisplayUnitsSet), speedDisplayUnitsFlags);
    }

    @Implementation
    protected int nativeReportRpmData(int rpmE3) {
        return report(SensorSource.SENSOR_TYPE_RPM, rpmE3);
    }

    @Implementation
    protected int nativeReportOdometerData(int kmsE1, boolean kmsE1Set, int tripKmsE1) {
        return report(SensorSource.SENSOR_TYPE_ODOMETER, kmsE1, flag(kmsE1Set), tripKmsE1);
    }

    @Implementation
    protected int nativeReportFuelData(boolean fuelLevelSet, int fuelLevel, boolean rangeSet,
                                       int range, boolean lowFuelWarningSet, boolean lowFuelWarning) {
        return report(SensorSource.SENSOR_TYPE_FUEL, flag(fuelLevelSet), fuelLevel, flag(rangeSet),
                range, flag(lowFuelWarningSet), flag(lowFuelWarning));
    }

    @Implementation
    protected int nativeReportParkingBrakeData(boolean parkingBrake) {
        return report(SensorSource.SENSOR_TYPE_PARKING_BRAKE, flag(parkingBrake));
    }

    @Implementation
    protected int nativeReportGearData(int gear) {
        return report(SensorSource.SENSOR_TYPE_GEAR, gear);
    }

    @Implementation
    protected int nativeReportNightModeData(boolean nightMode) {
        return report(SensorSource.SENSOR_TYPE_NIGHT_MODE, flag(nightMode));
    }

    @Implementation
    protected int nativeReportDrivingStatusData(int drivingStatus) {
        return report(SensorSource.SENSOR_TYPE_DRIVING_STATUS, drivingStatus);
    }
}
