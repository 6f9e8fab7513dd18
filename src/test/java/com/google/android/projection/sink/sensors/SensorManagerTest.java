/*
 * Builds a SensorManager from a GPS-backed LocationSensors, a SimulatedLocationSensors and
 * FakeSensors. Their reports go to a GalIntegration whose sensors field is SentSensors, which
 * records each report instead of sending it. The test checks which collector keeps each sensor
 * type and feeds GPS fixes through the shadow LocationManager. Idling the main looper then runs
 * the posted work, after which the test checks driving status, locations, satellites and periodic
 * speed reports.
 */
package com.google.android.projection.sink.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.projection.proto.Protos;
import com.google.android.projection.protocol.SensorSource;
import com.google.android.projection.sink.GalIntegration;
import com.google.android.projection.sink.debug.DebugContext;
import com.google.android.projection.sink.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SensorManagerTest {
    private static final int UNRESTRICTED = Protos.DrivingStatus.DRIVE_STATUS_UNRESTRICTED_VALUE;
    private static final int NO_KEYBOARD = Protos.DrivingStatus.DRIVE_STATUS_NO_KEYBOARD_INPUT_VALUE;

    /** The session's sensor service, recording what would go to the phone. */
    static class SentSensors extends SensorSource {
        /**
         * Each list keeps reports in arrival order, so tests read the latest driving status from
         * its end. Speed reports are only counted.
         */
        final List<Integer> drivingStatus = new ArrayList<>();
        final List<Location> locations = new ArrayList<>();
        final List<Integer> satellites = new ArrayList<>();
        int speeds;

        SentSensors() {
            // The overridden report methods below never touch the constructor arguments.
            super(null, 0, new Protos.FuelType[0], new Protos.EvConnectorType[0]);
        }

        @Override
        public void reportDrivingStatusData(int status) {
            drivingStatus.add(status);
        }

        @Override
        public void reportLocation(Location location) {
            locations.add(location);
        }

        @Override
        public void reportGpsSatelliteData(int inUse, boolean inViewSet, int inView, int[] prns,
                float[] snrs, boolean[] usedInFix, float[] azimuths, float[] elevations) {
            // Only the in-view satellite count is kept. The first report is expected to carry 8.
            satellites.add(inView);
        }

        @Override
        public void reportSpeedData(float speed, boolean speedSet, boolean wheelTicksSet,
                boolean unitsSet, int unitsFlags) {
            speeds++;
        }
    }

    /**
     * Only speed varies between fixes. The time is the current clock so each fix is fresh.
     */
    private static Location fix(float speedMps) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.1);
        location.setLongitude(11.5);
        location.setSpeed(speedMps);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void sendsEachTypeFromItsFirstCollectorAndDrivingStatusFromSpeed() {
        Context context = RuntimeEnvironment.getApplication();
        // The location source is set, and the GPS provider enabled, before the collectors are
        // built, so both location collectors take part.
        new Settings(context).writeKeyValue(Settings.LOCATION_SOURCE, Settings.GPS_SIMULATION);
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DebugContext debugContext = new DebugContext(context);
        GalIntegration gal = new GalIntegration();
        SentSensors sent = new SentSensors();
        gal.sensors = sent;

        SensorManager sensorManager = new SensorManager();
        sensorManager.setGalIntegration(gal);
        LocationSensors gps = new LocationSensors(context, debugContext);
        SimulatedLocationSensors simulated = new SimulatedLocationSensors(context, debugContext);
        // Collectors are passed in priority order. When two offer the same type, the earlier one
        // keeps it.
        sensorManager.init(gps, simulated, new FakeSensors(null));

        // Both location collectors offer location and driving status; the first one keeps them.
        assertTrue(gps.isHandled(1) && gps.isHandled(13));
        assertFalse(simulated.isHandled(1) || simulated.isHandled(13));
        assertTrue(simulated.isHandled(21));

        // The first idle sends one UNRESTRICTED status, a satellite report and one speed report.
        // No location is sent until a fix arrives.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(UNRESTRICTED), sent.drivingStatus);
        assertEquals(8, (int) sent.satellites.get(0));
        assertEquals(1, sent.speeds);
        assertTrue(sent.locations.isEmpty());

        // A fix at 10 m/s is forwarded as a location and switches driving status to NO_KEYBOARD. A
        // fix at 1 m/s switches it back.
        shadowOf(locationManager).simulateLocation(fix(10f));
        ShadowLooper.idleMainLooper();
        assertEquals(1, sent.locations.size());
        assertEquals(NO_KEYBOARD, (int) sent.drivingStatus.get(sent.drivingStatus.size() - 1));

        shadowOf(locationManager).simulateLocation(fix(1f));
        ShadowLooper.idleMainLooper();
        assertEquals(UNRESTRICTED, (int) sent.drivingStatus.get(sent.drivingStatus.size() - 1));

        // The lockout override keeps input open even while moving.
        debugContext.setKeyboardLockoutMode(DebugContext.KEYBOARD_LOCKOUT_OVERRIDE);
        shadowOf(locationManager).simulateLocation(fix(20f));
        ShadowLooper.idleMainLooper();
        // With the override, even 20 m/s leaves the status UNRESTRICTED.
        assertEquals(UNRESTRICTED, (int) sent.drivingStatus.get(sent.drivingStatus.size() - 1));

        // Speed is sent on every 100 ms tick.
        int speeds = sent.speeds;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // 300 ms of idle time gives three more speed reports than before.
        assertEquals(speeds + 3, sent.speeds);
        sensorManager.shutdown();
    }
}
