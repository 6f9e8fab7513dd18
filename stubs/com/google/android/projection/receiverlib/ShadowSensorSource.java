/*
 * Supplies SensorSource's native methods under Robolectric by way of the session channel it
 * extends. nativeInit joins that channel under the mNativeSensorSource field, ignoring the
 * location characterization, fuel types and connector types, and nativeShutdown leaves it. Every
 * report method packs its arguments as ints into one frame typed by the sensor type and returns 0,
 * whatever send does with the frame. Booleans become 1 or 0, the location's time is dropped, and
 * the satellite arrays follow the three leading ints, each written as its length and then its
 * items, with a null array written as length 0; for example, {3, 1, 5} with prns {7, 9} and the
 * other arrays null gives 3, 1, 5, 2, 7, 9, 0, 0, 0, 0.
 */
package com.google.android.projection.receiverlib;

import com.google.android.projection.protocol.SensorSource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Arrays;
import java.util.stream.IntStream;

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

    private static int[] withArrays(int[] values, int[]... arrays) {
        IntStream all = Arrays.stream(values);
        for (int[] array : arrays) {
            int[] items = array == null ? new int[0] : array;
            all = IntStream.concat(all, IntStream.concat(IntStream.of(items.length), Arrays.stream(items)));
        }
        return all.toArray();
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

    @Implementation
    protected int nativeReportAccelerometerData(boolean accelerationXE3Set, int accelerationXE3,
                                                boolean accelerationYE3Set, int accelerationYE3,
                                                boolean accelerationZE3Set, int accelerationZE3) {
        return report(SensorSource.SENSOR_TYPE_ACCELEROMETER_DATA, flag(accelerationXE3Set),
                accelerationXE3, flag(accelerationYE3Set), accelerationYE3,
                flag(accelerationZE3Set), accelerationZE3);
    }

    @Implementation
    protected int nativeReportGyroscopeData(boolean rotationSpeedXE3Set, int rotationSpeedXE3,
                                            boolean rotationSpeedYE3Set, int rotationSpeedYE3,
                                            boolean rotationSpeedZE3Set, int rotationSpeedZE3) {
        return report(SensorSource.SENSOR_TYPE_GYROSCOPE_DATA, flag(rotationSpeedXE3Set),
                rotationSpeedXE3, flag(rotationSpeedYE3Set), rotationSpeedYE3,
                flag(rotationSpeedZE3Set), rotationSpeedZE3);
    }

    @Implementation
    protected int nativeReportGpsSatelliteData(int numberInUse, boolean numberInViewSet,
                                               int numberInView, int[] prns, int[] snrsE3,
                                               boolean[] usedInFix, int[] azimuths,
                                               int[] elevations) {
        int[] used = null;
        if (usedInFix != null) {
            used = new int[usedInFix.length];
            for (int i = 0; i < used.length; i++) {
                used[i] = flag(usedInFix[i]);
            }
        }
        return report(SensorSource.SENSOR_TYPE_GPS_SATELLITE_DATA,
                withArrays(new int[]{numberInUse, flag(numberInViewSet), numberInView},
                        prns, snrsE3, used, azimuths, elevations));
    }

    @Implementation
    protected int nativeReportEnvironmentData(boolean temperatureSet, int temperature,
                                              boolean pressureSet, int pressure,
                                              boolean rainSet, int rain) {
        return report(SensorSource.SENSOR_TYPE_ENVIRONMENT, flag(temperatureSet), temperature,
                flag(pressureSet), pressure, flag(rainSet), rain);
    }

    @Implementation
    protected int nativeReportHvacData(boolean targetTemperatureSet, int targetTemperature,
                                       boolean currentTemperatureSet, int currentTemperature) {
        return report(SensorSource.SENSOR_TYPE_HVAC, flag(targetTemperatureSet), targetTemperature,
                flag(currentTemperatureSet), currentTemperature);
    }
}
