/*
 * Reports vehicle sensor readings from Java to a native sensor source, converting floating-point
 * or degree values into scaled integers such as E1, E3, E6 and E7 before each native report call.
 * The expected order is construction, then create (which runs nativeInit and registers each
 * supported sensor type), then any number of report calls, then destroy. injectForTest fills a set
 * of override fields that the report methods share: while an override is present, it replaces the
 * caller's value for that sensor. getNativeInstance returns the native handle held in
 * mNativeSensorSource.
 */
package com.google.android.projection.protocol;

import android.location.Location;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.EnergyModel;
import com.google.android.projection.proto.Protos;
import com.google.protobuf.ByteString;

/**
 * Represents a set of sensors on the projected device. Can be used to report data for registered
 * sensors.
 *
 */
public class SensorSource implements CarServiceProvider {
    /**
     * Log tag, used only by the warning in reportLocation.
     */
    public static final String TAG = "AHU.SENSOR";

    /** Not set. */
    private static final int NOT_SET = Integer.MIN_VALUE;

    /** Sensor types. */
    public static final int SENSOR_TYPE_LOCATION = 1;
    /**
     * These type codes are the values create passes one by one to nativeRegisterSensor, and the
     * values reportSensorError takes as its sensor argument.
     */
    public static final int SENSOR_TYPE_COMPASS = 2; // Also used for pitch and roll
    public static final int SENSOR_TYPE_SPEED = 3;
    public static final int SENSOR_TYPE_RPM = 4;
    public static final int SENSOR_TYPE_ODOMETER = 5;
    public static final int SENSOR_TYPE_FUEL = 6;
    public static final int SENSOR_TYPE_PARKING_BRAKE = 7;
    public static final int SENSOR_TYPE_GEAR = 8;
    public static final int SENSOR_TYPE_OBDII_DIAGNOSTIC_CODE = 9;
    public static final int SENSOR_TYPE_NIGHT_MODE = 10;
    public static final int SENSOR_TYPE_ENVIRONMENT = 11;
    public static final int SENSOR_TYPE_HVAC = 12;
    public static final int SENSOR_TYPE_DRIVING_STATUS = 13;
    public static final int SENSOR_TYPE_DEAD_RECKONING_DATA = 14;
    public static final int SENSOR_TYPE_PASSENGER_DATA = 15;
    public static final int SENSOR_TYPE_DOOR_DATA = 16;
    public static final int SENSOR_TYPE_LIGHT_DATA = 17;
    public static final int SENSOR_TYPE_TIRE_PRESSURE_DATA = 18;
    public static final int SENSOR_TYPE_ACCELEROMETER_DATA = 19;
    public static final int SENSOR_TYPE_GYROSCOPE_DATA = 20;
    public static final int SENSOR_TYPE_GPS_SATELLITE_DATA = 21;

    /** Gear positions. */
    public static final int GEAR_NEUTRAL = 0;
    public static final int GEAR_1 = 1;
    public static final int GEAR_2 = 2;
    public static final int GEAR_3 = 3;
    public static final int GEAR_4 = 4;
    public static final int GEAR_5 = 5;
    public static final int GEAR_6 = 6;
    public static final int GEAR_7 = 7;
    public static final int GEAR_8 = 8;
    public static final int GEAR_9 = 9;
    public static final int GEAR_10 = 10;
    /**
     * reportGearData forwards its int unchanged, so callers pass these constants directly. An
     * injected Protos.Gear override is reported as that enum's number instead.
     */
    public static final int GEAR_DRIVE = 100;
    public static final int GEAR_PARK = 101;
    public static final int GEAR_REVERSE = 102;

    /** Location Characterization. */
    public static final int LOCATION_CHARACTERIZATION_PRIOR_LOCATIONS = 0x0001;
    /**
     * Each flag is a single bit, so flags combine with OR. For example, GYROSCOPE_FUSION |
     * WHEEL_SPEED_FUSION = 0x0002 | 0x0010 = 0x0012, which would be passed as the constructor's
     * locationCharacterization and handed to nativeInit.
     */
    public static final int LOCATION_CHARACTERIZATION_GYROSCOPE_FUSION = 0x0002;
    public static final int LOCATION_CHARACTERIZATION_ACCELEROMETER_FUSION = 0x0004;
    public static final int LOCATION_CHARACTERIZATION_COMPASS_FUSION = 0x0008;
    public static final int LOCATION_CHARACTERIZATION_WHEEL_SPEED_FUSION = 0x0010;
    public static final int LOCATION_CHARACTERIZATION_STEERING_ANGLE_FUSION = 0x0020;
    public static final int LOCATION_CHARACTERIZATION_CAR_SPEED_FUSION = 0x0040;
    public static final int LOCATION_CHARACTERIZATION_DEAD_RECKONED = 0x0080;
    public static final int LOCATION_CHARACTERIZATION_RAW_GPS_ONLY = 0x0100;

    /**
     * Handle of the native peer, returned by getNativeInstance. No Java code in this class assigns
     * it; it is marked for native access.
     */
    @UsedByNative
    private long mNativeSensorSource;

    /**
     * When non-null, reportLocation reports this message and ignores its Location argument.
     */
    @Nullable
    private Protos.LocationData mLocationOverride;

    /**
     * Int overrides are already in the integer units the native calls take (E3, E6 or E1), so
     * report methods substitute them without conversion. NOT_SET means the caller's value passes
     * through.
     */
    private int mOverrideSpeedE3 = NOT_SET;
    private int mOverrideBearingE6 = NOT_SET;
    private int mOverridePitchE6 = NOT_SET;
    private int mOverrideRollE6 = NOT_SET;
    private int mOverrideRpmE3 = NOT_SET;
    private int mOverrideKmsE1 = NOT_SET;
    /**
     * Null means no override. A non-null message replaces every field the matching report method
     * sends, using the message's has-flags to decide which fields count as set.
     */
    @Nullable private Protos.FuelData mOverrideFuelLevel;
    @Nullable private Boolean mOverrideParkingBrake;
    @Nullable private Protos.Gear mOverrideGear;
    @Nullable private ByteString mOverrideDiagnostics;
    @Nullable private Boolean mOverrideNightMode;
    @Nullable private Protos.EnvironmentData mOverrideEnvironmentData;
    @Nullable private Protos.HvacData mOverrideHvacData;
    private int mOverrideDrivingStatus = NOT_SET;
    @Nullable private Protos.AccelerometerData mOverrideAccelerometerData;
    @Nullable private Protos.GyroscopeData mOverrideGyroscopeData;
    @Nullable private Protos.GpsSatelliteData mOverrideGpsSatelliteData;

    /**
     * Used when the constructor gets a null list; it has 15 entries. It leaves out OBDII
     * diagnostic code, dead reckoning, passenger, door, light and tire pressure, so those types
     * are registered only if the caller lists them.
     */
    private final int[] mDefaultSupportedSensors = 
        new int[] {SENSOR_TYPE_LOCATION, SENSOR_TYPE_SPEED, SENSOR_TYPE_COMPASS, 
                SENSOR_TYPE_RPM, SENSOR_TYPE_ODOMETER, SENSOR_TYPE_FUEL, SENSOR_TYPE_PARKING_BRAKE,
                SENSOR_TYPE_GEAR, 
                SENSOR_TYPE_NIGHT_MODE, SENSOR_TYPE_ENVIRONMENT, SENSOR_TYPE_HVAC, SENSOR_TYPE_DRIVING_STATUS,
                SENSOR_TYPE_ACCELEROMETER_DATA, SENSOR_TYPE_GYROSCOPE_DATA, SENSOR_TYPE_GPS_SATELLITE_DATA
        };

    /**
     * Sensor types registered in create, one nativeRegisterSensor call per entry, including any
     * duplicates.
     */
    private final int[] mSupportedSensors;

    /**
     * Bit mask of LOCATION_CHARACTERIZATION_* flags, passed to nativeInit.
     */
    private final int mLocationCharacterization;

    /**
     * Wire numbers of the Protos.FuelType values given to the constructor, in the same order.
     */
    private final int[] mFuelTypes;

    /**
     * Wire numbers of the Protos.EvConnectorType values given to the constructor, in the same
     * order.
     */
    private final int[] mEvConnectorTypes;

    /**
     * Scales each element and rounds it to the nearest int; for example, 35.5f with scale 1000
     * gives 35500. Math.round(float) clamps results to the int range. A null input gives a null
     * output, which the GPS native call accepts.
     */
    private static @Nullable int[] convertFloatArray(@Nullable float[] input, float scale) {
        if (input == null) return null;  // OK for all args to be null
        int[] output = new int[input.length];
        for (int i = 0; i < input.length; i++) {
            output[i] = Math.round(input[i] * scale);
        }
        return output;
    }

    /**
     * Create a sensor source.
     * @param supportedSensors the list of supported sensors
     */
    public SensorSource(int[] supportedSensors, int locationCharacterization,
            Protos.FuelType[] fuelTypes, Protos.EvConnectorType[] evConnectorTypes) {
        // A caller-supplied array is kept by reference rather than copied, so later changes to it
        // affect which types create registers.
        if (supportedSensors == null) {
            mSupportedSensors = mDefaultSupportedSensors;
        } else {
            mSupportedSensors = supportedSensors;
        }
        mLocationCharacterization = locationCharacterization;
        // fuelTypes and evConnectorTypes must be non-null, or reading their length throws
        // NullPointerException. Each enum is stored as its proto wire number.
        mFuelTypes = new int[fuelTypes.length];
        for (int i = 0; i < fuelTypes.length; i++) {
            mFuelTypes[i] = fuelTypes[i].getNumber();
        }
        mEvConnectorTypes = new int[evConnectorTypes.length];
        for (int i = 0; i < evConnectorTypes.length; i++) {
            mEvConnectorTypes[i] = evConnectorTypes[i].getNumber();
        }
    }

    @Override
    public boolean create(
            int sensorSourceServiceId,
            long shutdownProcessToken) {
        // nativeInit must succeed, returning 0, before any sensor is registered. On a nonzero
        // result create returns false and registers nothing.
        int ret = nativeInit(
                sensorSourceServiceId,
                shutdownProcessToken,
                mLocationCharacterization,
                mFuelTypes,
                mEvConnectorTypes);
        if (ret != 0) {
            return false;
        }
        // Registration runs only after a successful init.
        for (int type : mSupportedSensors) {
            nativeRegisterSensor(type);
        }
        return true;
    }

    @Override
    public void destroy() {
        // Shuts down the native side; the override fields are left as they are.
        nativeShutdown();
    }

    @Override
    public long getNativeInstance() {
        return mNativeSensorSource;
    }

    /**
     * Replaces every override from the first entry of each repeated list in the batch; any later
     * entries are ignored. Each call resets all overrides, so a sensor missing from the batch
     * returns to pass-through. For scalar sensors the field must also carry its has-flag,
     * otherwise the override is cleared.
     */
    public void injectForTest(Protos.SensorBatch batch) {

        if (batch.getLocationDataCount() == 0) {
            mLocationOverride = null;
        } else {
            mLocationOverride = batch.getLocationData(0);
            // Passing null makes reportLocation take its override branch, so the injected location
            // is sent at once rather than waiting for the next real fix.
            reportLocation(null);
        }

        if (batch.getSpeedDataCount() == 0 || !batch.getSpeedData(0).hasSpeedE3()) {
            mOverrideSpeedE3 = NOT_SET;
        } else {
            mOverrideSpeedE3 = batch.getSpeedData(0).getSpeedE3();
        }

        // Pitch and roll are reset before being read, so values from an earlier injection do not
        // linger. They take effect only when the bearing is present, because reportCompassData
        // checks only the bearing sentinel.
        if (batch.getCompassDataCount() == 0 || !batch.getCompassData(0).hasBearingE6()) {
            mOverrideBearingE6 = NOT_SET;
            mOverridePitchE6 = NOT_SET;
            mOverrideRollE6 = NOT_SET;
        } else {
            mOverrideBearingE6 = batch.getCompassData(0).getBearingE6();
            mOverridePitchE6 = NOT_SET;
            mOverrideRollE6 = NOT_SET;
            if (batch.getCompassData(0).hasPitchE6()) {
                mOverridePitchE6 = batch.getCompassData(0).getPitchE6();
            }
            if (batch.getCompassData(0).hasRollE6()) {
                mOverrideRollE6 = batch.getCompassData(0).getRollE6();
            }
        }

        if (batch.getRpmDataCount() == 0 || !batch.getRpmData(0).hasRpmE3()) {
            mOverrideRpmE3 = NOT_SET;
        } else {
            mOverrideRpmE3 = batch.getRpmData(0).getRpmE3();
        }

        if (batch.getOdometerDataCount() == 0 || !batch.getOdometerData(0).hasKmsE1()) {
            mOverrideKmsE1 = NOT_SET;
        } else {
            mOverrideKmsE1 = batch.getOdometerData(0).getKmsE1();
        }

        // The whole message is kept without a has-check. reportFuelData checks each field's
        // has-flag when it reports.
        if (batch.getFuelDataCount() == 0) {
            mOverrideFuelLevel = null;
        } else {
            mOverrideFuelLevel = batch.getFuelData(0);
        }

        if (batch.getParkingBrakeDataCount() == 0 || !batch.getParkingBrakeData(0).hasParkingBrake()) {
            mOverrideParkingBrake = null;
        } else {
            mOverrideParkingBrake = batch.getParkingBrakeData(0).getParkingBrake();
        }

        if (batch.getGearDataCount() == 0 || !batch.getGearData(0).hasGear()) {
            mOverrideGear = null;
        } else {
            mOverrideGear = batch.getGearData(0).getGear();
        }

        // A present DTC field replaces the caller's bytes in reportDiagnosticsData.
        if (batch.getDiagnosticsDataCount() == 0 || !batch.getDiagnosticsData(0).hasDtc()) {
            mOverrideDiagnostics = null;
        } else {
            mOverrideDiagnostics = batch.getDiagnosticsData(0).getDtc();
        }

        if (batch.getNightModeDataCount() == 0 || !batch.getNightModeData(0).hasNightMode()) {
            mOverrideNightMode = null;
        } else {
            mOverrideNightMode = batch.getNightModeData(0).getNightMode();
        }

        if (batch.getEnvironmentDataCount() == 0) {
            mOverrideEnvironmentData = null;
        } else {
            mOverrideEnvironmentData = batch.getEnvironmentData(0);
        }

        if (batch.getHvacDataCount() == 0) {
            mOverrideHvacData = null;
        } else {
            mOverrideHvacData = batch.getHvacData(0);
        }

        // Stored as an int and compared against NOT_SET in reportDrivingStatusData.
        if (batch.getDrivingStatusDataCount() == 0 || !batch.getDrivingStatusData(0).hasStatus()) {
            mOverrideDrivingStatus = NOT_SET;
        } else {
            mOverrideDrivingStatus = batch.getDrivingStatusData(0).getStatus();
        }


        // Accelerometer, gyroscope and GPS satellite messages are kept whole; their report methods
        // read the has-flags per field.
        if (batch.getAccelerometerDataCount() == 0) {
            mOverrideAccelerometerData = null;
        } else {
            mOverrideAccelerometerData = batch.getAccelerometerData(0);
        }

        if (batch.getGyroscopeDataCount() == 0) {
            mOverrideGyroscopeData = null;
        } else {
            mOverrideGyroscopeData = batch.getGyroscopeData(0);
        }

        if (batch.getGpsSatelliteDataCount() == 0) {
            mOverrideGpsSatelliteData = null;
        } else {
            mOverrideGpsSatelliteData = batch.getGpsSatelliteData(0);
        }
    }

    /**
     * Set a night mode override.
     * @param nightMode the night mode value to override, or null
     */
    public void overrideNightModeData(Boolean nightMode) {
        // A non-null value is stored and reported immediately. Null clears the override without
        // sending anything, so the next reportNightModeData call uses the caller's value.
        mOverrideNightMode = nightMode;
        if (nightMode != null) {
            nativeReportNightModeData(nightMode);
        }
    }

    /**
     * Each axis is scaled by 1000 as a float. With an override present, each axis's set flag and
     * value come from the override alone: an axis the override lacks is reported as unset, even if
     * the caller set it.
     */
    public void reportAccelerometerData(boolean accelerationXE3Set, float accelerationXMps2,
            boolean accelerationYE3Set, float accelerationYMps2,
            boolean accelerationZE3Set, float accelerationZMps2) {
        float accelerationXE3 = accelerationXMps2 * 1000;
        float accelerationYE3 = accelerationYMps2 * 1000;
        float accelerationZE3 = accelerationZMps2 * 1000;

        if (mOverrideAccelerometerData != null) {
            accelerationXE3Set = mOverrideAccelerometerData.hasAccelerationXE3();
            if (accelerationXE3Set) {
                accelerationXE3 = mOverrideAccelerometerData.getAccelerationXE3();
            }
            accelerationYE3Set = mOverrideAccelerometerData.hasAccelerationYE3();
            if (accelerationYE3Set) {
                accelerationYE3 = mOverrideAccelerometerData.getAccelerationYE3();
            }
            accelerationZE3Set = mOverrideAccelerometerData.hasAccelerationZE3();
            if (accelerationZE3Set) {
                accelerationZE3 = mOverrideAccelerometerData.getAccelerationZE3();
            }
        }

        // The (int) cast truncates toward zero; for example, 9.8066 m/s² gives 9806.6, which is
        // sent as 9806.
        nativeReportAccelerometerData(accelerationXE3Set, (int) accelerationXE3,
                accelerationYE3Set, (int) accelerationYE3,
                accelerationZE3Set, (int) accelerationZE3);
    }

    /**
     * Whole degrees are multiplied by 1e6 in double and cast, so 90 becomes 90,000,000. A bearing
     * override replaces all three values, and the pitch and roll flags then depend only on whether
     * those overrides are set.
     */
    public void reportCompassData(int bearingDegrees,
            boolean pitchSet, int pitchDegrees,
            boolean rollSet, int rollDegrees) {
        /** Degrees to microdegrees. */
        int bearingE6 = (int) (bearingDegrees * 1000000d);
        int pitchE6 = (int) (pitchDegrees * 1000000d);
        int rollE6 = (int) (rollDegrees * 1000000d);
        if (mOverrideBearingE6 != NOT_SET) {
            bearingE6 = mOverrideBearingE6;
            pitchSet = mOverridePitchE6 != NOT_SET;
            pitchE6 = mOverridePitchE6;
            rollSet = mOverrideRollE6 != NOT_SET;
            rollE6 = mOverrideRollE6;
        }
        nativeReportCompassData(bearingE6, pitchSet, pitchE6, rollSet, rollE6);
    }

    /**
     * The wheel tick is scaled by 10 and truncated (12.34 becomes 123), while steering angles are
     * scaled by 1000 and rounded (1.5 becomes 1500). A null steering array becomes an empty array
     * rather than null. There is no override for this sensor.
     */
    public void reportDeadReckoningData(boolean wheelTickSet, double wheelTick,
            @Nullable float[] steeringAngles) {
        /* Wheel ticks to E1, steering angles to E3. */
        int wheelTickE1 = (int) (wheelTick * 10);
        int[] steeringAnges = new int[steeringAngles != null ? steeringAngles.length : 0];
        for (int i = 0; i < steeringAnges.length; i++) {
            steeringAnges[i] = (int) Math.round(steeringAngles[i] * 1000.0);
        }
        nativeReportDeadReckoningData(wheelTickSet, wheelTickE1, steeringAnges);
    }

    /**
     * A diagnostics override replaces the caller's bytes entirely.
     */
    public void reportDiagnosticsData(byte[] data) {
        if (mOverrideDiagnostics != null) {
            data = mOverrideDiagnostics.toByteArray();
        }
        nativeReportDiagnosticsData(data);
    }

    /**
     * Passed straight to native code, with no scaling or override.
     */
    public void reportDoorData(boolean longitudinalSet, boolean lateralSet,
            boolean lefSet, boolean rightSet, boolean[] openDoors) {
        nativeReportDoorData(longitudinalSet, lateralSet, lefSet, rightSet, openDoors);
    }

    /**
     * A driving status override replaces the caller's value whenever it is not NOT_SET.
     */
    public void reportDrivingStatusData(int drivingStatus) {
        if (mOverrideDrivingStatus != NOT_SET) {
            drivingStatus = mOverrideDrivingStatus;
        }
        nativeReportDrivingStatusData(drivingStatus);
    }

    /**
     * Temperature and pressure are scaled by 1000 and rounded (21.5 becomes 21500). Rain is sent
     * unscaled. An override replaces all three fields, each set flag coming from the override's
     * has-flag.
     */
    public void reportEnvironmentData(boolean temperatureSet, float temperature,
            boolean pressureSet, float pressure,
            boolean rainSet, int rain) {
        /** Scale to E3. */
        int temperatureE3 = (int) Math.round(temperature * 1000.0);
        int pressureE3 = (int) Math.round(pressure * 1000.0);
        if (mOverrideEnvironmentData != null) {
            temperatureSet = mOverrideEnvironmentData.hasTemperatureE3();
            if (temperatureSet) {
                temperatureE3 = mOverrideEnvironmentData.getTemperatureE3();
            }
            pressureSet = mOverrideEnvironmentData.hasPressureE3();
            if (pressureSet) {
                pressureE3 = mOverrideEnvironmentData.getPressureE3();
            }
            rainSet = mOverrideEnvironmentData.hasRain();
            if(rainSet) {
                rain = mOverrideEnvironmentData.getRain();
            }
        }
        nativeReportEnvironmentData(temperatureSet, temperatureE3,
                pressureSet, pressureE3, rainSet, rain);
    }

    /**
     * Values are sent without unit conversion. An override replaces all three field pairs, so any
     * field the override lacks is reported as unset.
     */
    public void reportFuelData(boolean fuelLevelSet, int fuelLevel,
            boolean rangeSet, int range, boolean lowFuelWarningSet, boolean lowFuelWarning) {
        if (mOverrideFuelLevel != null) {
            fuelLevelSet = mOverrideFuelLevel.hasFuelLevel();
            if (fuelLevelSet) {
                fuelLevel = mOverrideFuelLevel.getFuelLevel();
            }
            rangeSet = mOverrideFuelLevel.hasRange();
            if (rangeSet) {
                range = mOverrideFuelLevel.getRange();
            }
            lowFuelWarningSet = mOverrideFuelLevel.hasLowFuelWarning();
            if (lowFuelWarningSet) {
                lowFuelWarning = mOverrideFuelLevel.getLowFuelWarning();
            }
        }
        nativeReportFuelData(fuelLevelSet, fuelLevel, rangeSet, range,
                lowFuelWarningSet, lowFuelWarning);
    }

    /**
     * Only the gear number is replaced when an override exists.
     */
    public void reportGearData(int gear) {
        if (mOverrideGear != null) {
            gear = mOverrideGear.getNumber();
        }
        nativeReportGearData(gear);
    }

    /**
     * Caller-supplied SNR, azimuth and elevation arrays are converted to E3 with rounding, while
     * PRNs and used-in-fix flags pass as given. With an override present, every caller array is
     * discarded, and the override's numberInUse and number-in-view replace the caller's.
     */
    public void reportGpsSatelliteData(
            int numberInUse,
            boolean numberInViewSet, int numberInView,
            @Nullable int[] prnsIn, @Nullable float[] snrsIn,
            @Nullable boolean[] usedInFixIn,
            @Nullable float[] azimuthsIn, @Nullable float[] elevationsIn) {
        int[] prns = prnsIn;
        int[] snrs = convertFloatArray(snrsIn, 1000);
        boolean[] usedInFix = usedInFixIn;
        int[] azimuths = convertFloatArray(azimuthsIn, 1000);
        int[] elevations = convertFloatArray(elevationsIn, 1000);

        if (mOverrideGpsSatelliteData != null) {
            numberInUse = mOverrideGpsSatelliteData.getNumberInUse();
            // Satellite lists come only from the override when one is set.
            prns = null;
            snrs = null;
            usedInFix = null;
            azimuths = null;
            elevations = null;

            // The assignment inside the condition sets numberInViewSet from the override. When the
            // override lacks number-in-view, all satellite arrays stay null and the caller's
            // numberInView is still passed, with the flag false.
            if ((numberInViewSet = mOverrideGpsSatelliteData.hasNumberInView())) {
                numberInView = mOverrideGpsSatelliteData.getNumberInView();
                int count = mOverrideGpsSatelliteData.getSatellitesCount();
                if (count > 0) {
                    prns = new int[count];
                    snrs = new int[count];
                    usedInFix = new boolean[count];
                    // The choice to send azimuths and elevations comes from satellite 0 alone.
                    // When it is true, every satellite's azimuth and elevation getters are read,
                    // whether or not that satellite has them.
                    boolean reportAzimuthAndElevation =
                            mOverrideGpsSatelliteData.getSatellites(0).hasAzimuthE3();
                    if (reportAzimuthAndElevation) {
                        azimuths = new int[count];
                        elevations = new int[count];
                    } else {
                        azimuths = null;
                        elevations = null;
                    }
                    for (int ii = 0; ii < count; ii++) {
                        Protos.GpsSatellite satellite = mOverrideGpsSatelliteData.getSatellites(ii);
                        prns[ii] = satellite.getPrn();
                        snrs[ii] = satellite.getSnrE3();
                        usedInFix[ii] = satellite.getUsedInFix();
                        if (reportAzimuthAndElevation) {
                            azimuths[ii] = satellite.getAzimuthE3();
                            elevations[ii] = satellite.getElevationE3();
                        }
                    }
                }
            }
        }

        nativeReportGpsSatelliteData(numberInUse, numberInViewSet, numberInView,
                prns, snrs, usedInFix, azimuths, elevations);
    }

    /**
     * Each axis is scaled by 1000 as a float and later truncated by the (int) cast. As with the
     * accelerometer, an override decides every axis's flag and value, so an axis the override
     * lacks becomes unset.
     */
    public void reportGyroscopeData(boolean rotationSpeedXE3Set, float rotationSpeedXRps,
            boolean rotationSpeedYE3Set, float rotationSpeedYRps,
            boolean rotationSpeedZE3Set, float rotationSpeedZRps) {
        float rotationSpeedXE3 = rotationSpeedXRps * 1000;
        float rotationSpeedYE3 = rotationSpeedYRps * 1000;
        float rotationSpeedZE3 = rotationSpeedZRps * 1000;


        if (mOverrideGyroscopeData != null) {
            rotationSpeedXE3Set = mOverrideGyroscopeData.hasRotationSpeedXE3();
            if (rotationSpeedXE3Set) {
                rotationSpeedXE3 = mOverrideGyroscopeData.getRotationSpeedXE3();
            }
            rotationSpeedYE3Set = mOverrideGyroscopeData.hasRotationSpeedYE3();
            if (rotationSpeedYE3Set) {
                rotationSpeedYE3 = mOverrideGyroscopeData.getRotationSpeedYE3();
            }
            rotationSpeedZE3Set = mOverrideGyroscopeData.hasRotationSpeedZE3();
            if (rotationSpeedZE3Set) {
                rotationSpeedZE3 = mOverrideGyroscopeData.getRotationSpeedZE3();
            }
        }

        nativeReportGyroscopeData(rotationSpeedXE3Set, (int) rotationSpeedXE3,
                rotationSpeedYE3Set, (int) rotationSpeedYE3,
                rotationSpeedZE3Set, (int) rotationSpeedZE3);
    }
    /**
     * Both temperatures are scaled by 1000 and rounded (22.25 becomes 22250). An override decides
     * both flags and values from its own has-flags.
     */
    public void reportHvacData(boolean targetTemperatureSet, float targetTemperature,
            boolean currentTemperatureSet, float currentTemperature) {
        /** Degrees to millidegrees. */
        int targetTemperatureE3 = (int) Math.round(targetTemperature * 1000.0);
        int currentTemperatureE3 = (int) Math.round(currentTemperature * 1000.0);
        if (mOverrideHvacData != null) {
            targetTemperatureSet = mOverrideHvacData.hasTargetTemperatureE3();
            if (targetTemperatureSet) {
                targetTemperatureE3 = mOverrideHvacData.getTargetTemperatureE3();
            }
            currentTemperatureSet = mOverrideHvacData.hasCurrentTemperatureE3();
            if (currentTemperatureSet) {
                currentTemperatureE3 = mOverrideHvacData.getCurrentTemperatureE3();
            }
        }
        nativeReportHvacData(targetTemperatureSet, targetTemperatureE3,
                currentTemperatureSet, currentTemperatureE3);
    }

    /**
     * Passed straight to native code, with no scaling or override.
     */
    public void reportLightData(boolean headLightsEnabledSet, int headLightsEnabled,
            boolean headlightBrightnessSet, int headlightBrightness,
            boolean leftSet, boolean rightSet) {
        nativeReportLightData(headLightsEnabledSet, headLightsEnabled,
            headlightBrightnessSet, headlightBrightness, leftSet, rightSet);
    }

    /**
     * Reports the current location, or the injected override if one is set.
     * @param location the current Location, which may be null.
     */
    public void reportLocation(@Nullable Location location) {
        int latitudeE7 = 0;
        int longitudeE7 = 0;
        boolean speedSet;
        int speedE3 = 0;
        boolean bearingSet;
        int bearingE6 = 0;
        boolean accuracySet;
        int accuracyE3 = 0;
        boolean altitudeSet;
        int altitudeE2 = 0;

        // Latitude is multiplied by 1e7 and rounded: 37.4219983 becomes 374219983. Accuracy,
        // altitude, speed and bearing are converted even when their has-flag is false; the flag
        // tells the receiver whether to use them.
        if (location != null && mLocationOverride == null) {
            /** Degrees to E7. */
            latitudeE7 = (int) Math.round(location.getLatitude() * 10000000d);
            longitudeE7 = (int) Math.round(location.getLongitude() * 10000000d);
            accuracySet = location.hasAccuracy();
            accuracyE3 = (int) Math.round(location.getAccuracy() * 1000.0);
            altitudeSet = location.hasAltitude();
            // Altitude is scaled by 100 (E2), so 12.345 m becomes 1235 after rounding.
            altitudeE2 = (int) Math.round(location.getAltitude() * 100);
            speedSet = location.hasSpeed();
            speedE3 = (int) Math.round(location.getSpeed() * 1000.0);
            bearingSet = location.hasBearing();
            bearingE6 = (int) Math.round(location.getBearing() * 1000000d);
        } else if (mLocationOverride != null) {
            if (mLocationOverride.hasLatitudeE7()) {
                latitudeE7 = mLocationOverride.getLatitudeE7();
            }
            if (mLocationOverride.hasLongitudeE7()) {
                longitudeE7 = mLocationOverride.getLongitudeE7();
            }
            accuracySet = mLocationOverride.hasAccuracyE3();
            if (mLocationOverride.hasAccuracyE3()) {
                accuracyE3 = mLocationOverride.getAccuracyE3();
            }
            altitudeSet = mLocationOverride.hasAltitudeE2();
            if (mLocationOverride.hasAltitudeE2()) {
                altitudeE2 = mLocationOverride.getAltitudeE2();
            }
            bearingSet = mLocationOverride.hasBearingE6();
            if (mLocationOverride.hasBearingE6()) {
                bearingE6 = mLocationOverride.getBearingE6();
            }
            speedSet = mLocationOverride.hasSpeedE3();
            if (mLocationOverride.hasSpeedE3()) {
                speedE3 = mLocationOverride.getSpeedE3();
            }

        } else {
            Log.w(TAG, "Location and mGpsOverride are both null.");
            return;
        }

        // The time argument is always 0 here.
        nativeReportLocation(0,
                latitudeE7, longitudeE7,
                accuracySet, accuracyE3, altitudeSet, altitudeE2,
                speedSet, speedE3, bearingSet, bearingE6);
    }

    /**
     * A night mode override, set by injectForTest or overrideNightModeData, wins over the caller's
     * value.
     */
    public void reportNightModeData(boolean nightMode) {
        if (mOverrideNightMode != null) {
            nightMode = mOverrideNightMode;
        }
        nativeReportNightModeData(nightMode);
    }

    /**
     * Both distances are multiplied by 10 and truncated, so 12345.67 km becomes 123456. An
     * override replaces only the first distance; the set flag and the second distance still come
     * from the caller.
     */
    public void reportOdometerData(double kms, boolean kmsE1Set, double kmsE1Source) {
        /** Kilometers to E1. */
        int kms_e1 = (int) (kms * 10);
        int kms_e1_source = (int) (kmsE1Source * 10);
        if (mOverrideKmsE1 != NOT_SET) {
            kms_e1 = mOverrideKmsE1;
        }
        nativeReportOdometerData(kms_e1, kmsE1Set, kms_e1_source);
    }

    /**
     * A parking brake override, when non-null, is unboxed and replaces the caller's value.
     */
    public void reportParkingBrakeData(boolean parkingBrake) {
        if (mOverrideParkingBrake != null) {
            parkingBrake = mOverrideParkingBrake;
        }
        nativeReportParkingBrakeData(parkingBrake);
    }

    /**
     * Passed straight to native code, with no override.
     */
    public void reportPassengerData(boolean presenceSet) {
        nativeReportPassengerData(presenceSet);
    }

    /**
     * RPM is multiplied by 1000 and truncated, so 2500.5 becomes 2500500. An override replaces
     * this value only.
     */
    public void reportRpmData(double rpm) {
        /** RPM to millirpm. */
        int rpmE3 = (int) (rpm * 1000);
        if (mOverrideRpmE3 != NOT_SET) {
            rpmE3 = mOverrideRpmE3;
        }
        nativeReportRpmData(rpmE3);
    }

    /**
     * Forwards a sensor type code and an error code unchanged.
     */
    public void reportSensorError(int which, int error) {
        nativeReportSensorError(which, error);
    }

    /**
     * Speed is scaled by 1000 in float and truncated by the cast: 13.89 m/s gives 13890. An
     * override replaces only the value; speedSet and the other flags still come from the caller.
     */
    public void reportSpeedData(float speedMps,
            boolean speedSet, boolean wheelTicksSet, boolean speedDisplayUnitsSet,
                                int speedDisplayUnitsFlags) {
        float currentSpeed = (float) (speedMps * 1000);
        if (mOverrideSpeedE3 != NOT_SET) {
            currentSpeed = mOverrideSpeedE3;
        }
        nativeReportSpeedData((int) currentSpeed,
                speedSet, wheelTicksSet, speedDisplayUnitsSet, speedDisplayUnitsFlags);
    }

    /**
     * Pressures are multiplied by 100 and rounded, so 230.5 kPa becomes 23050. A null array
     * becomes an empty array. There is no override for this sensor.
     */
    public void reportTirePressureData(@Nullable float[] pressuresKpa) {
        int[] pressuresDkPa = new int[pressuresKpa != null ? pressuresKpa.length : 0];
        for (int i = 0; i < pressuresDkPa.length; i++) {
            pressuresDkPa[i] = (int) Math.round(pressuresKpa[i] * 100.0);
        }
        nativeReportTirePressureData(pressuresDkPa);
    }

    /**
     * Passed straight to native code, with no override.
     */
    public void reportTollCardData(boolean tollCardState) {
        nativeReportTollCardData(tollCardState);
    }

    /**
     * The proto is serialized to bytes for the native call; a null trailerData throws
     * NullPointerException.
     */
    public void reportTrailerData(Protos.TrailerData trailerData) {
        nativeReportTrailerData(trailerData.toByteArray());
    }

    /**
     * The energy model proto is serialized to bytes for the native call.
     */
    public void reportVehicleEnergyModelData(EnergyModel.VehicleEnergyModelData data) {
        nativeReportVehicleEnergyModelData(data.toByteArray());
    }

    /**
     * Of these native calls, only nativeInit's int result is checked, in create; the Java methods
     * ignore the int results of every report call.
     */
    private native int nativeInit(int nativeInstance,
            long shutdownProcessToken,
            int locationCharacterization,
                                  int[] fuelTypes,
                                  int[] evConnectorTypes);
    private native void nativeShutdown();
    private native int nativeReportAccelerometerData(boolean accelerationXE3Set, int accelerationXE3,
            boolean accelerationYE3Set, int accelerationYE3,
            boolean accelerationZE3Set, int accelerationZE3);
    private native int nativeReportCompassData(int bearingE6,
            boolean pitchSet, int pitchE6,
            boolean rollSet, int rollE6);
    private native void nativeRegisterSensor(int which);
    private native int nativeReportDeadReckoningData(boolean wheelTickSet, int wheelTickE3, int[]
            steeringAngleE3);
    private native int nativeReportDiagnosticsData(byte[] data);
    private native int nativeReportDoorData(boolean longitudinalSet, boolean lateralSet,
            boolean lefSet, boolean rightSet, boolean[] openDoors);
    private native int nativeReportDrivingStatusData(int drivingStatus);
    private native int nativeReportEnvironmentData(boolean temperatureSet, int temperature,
            boolean pressureSet, int pressure, boolean rainSet, int rain);
    private native int nativeReportFuelData(boolean fuelLevelSet, int fuelLevel,
            boolean rangeSet, int range, boolean lowFuelWarningSet, boolean lowFuelWarning);
    private native int nativeReportGearData(int gear);
    private native int nativeReportGpsSatelliteData(
            int numberInUse,
            boolean numberInViewSet, int numberInView,
            @Nullable int[] prns, @Nullable int[] snrsE3,
            @Nullable boolean[] usedInFix,
            @Nullable int[] azimuths, @Nullable int[] elevations);
    private native int nativeReportGyroscopeData(boolean rotationSpeedXE3Set, int rotationSpeedXE3,
            boolean rotationSpeedYE3Set, int rotationSpeedYE3,
            boolean rotationSpeedZE3Set, int rotationSpeedZE3);
    private native int nativeReportHvacData(boolean targetTemperatureSet, int targetTemperature,
            boolean currentTemperatureSet, int currentTemperature);
    private native int nativeReportLightData(boolean headLightsEnabledSet, int headLightsEnabled,
            boolean headlightBrightnessSet, int headlightBrightness,
            boolean leftSet, boolean rightSet);
    /**
     * reportLocation always passes 0 as timeEpochMillis.
     */
    private native int nativeReportLocation(long timeEpochMillis,
            int latitudeE7, int longitudeE7,
            boolean accuracySet, int accuracyE3,
            boolean altitudeSet, int altitudeE2,
            boolean speedSet , int speedE3,
            boolean bearingSet, int bearingE6);
    private native int nativeReportNightModeData(boolean nightMode);
    private native int nativeReportOdometerData(int kmsE1, boolean kmsE1Set, int tripKmsE1);
    private native int nativeReportParkingBrakeData(boolean parkingBrake);
    private native int nativeReportPassengerData(boolean presenceSet);
    private native int nativeReportRpmData(int rpmE3);
    private native int nativeReportSensorError(int which, int error);
    private native int nativeReportSpeedData(int speedE3, boolean speedSet,
            boolean wheelTicksSet, boolean speedDisplayUnitsSet, int speedDisplayUnitsFlags);
    private native int nativeReportTirePressureData(int[] pressuresDkPa);
    private native int nativeReportTollCardData(boolean tollCardState);
    private native int nativeReportTrailerData(byte[] trailerData);
    private native int nativeReportVehicleEnergyModelData(byte[] data);


}
