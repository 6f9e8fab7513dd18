/*
 * Collects sensor values from an ordered list of collectors and forwards them to the current
 * GalIntegration's sensor source, all on one Handler thread. init lets each collector claim the
 * sensor types that no earlier collector claimed, registers them with the shared handler, and
 * starts a tick. Every 100 ms the tick sends a fixed set of types: some on every tick, some every
 * tenth or hundredth tick, and some only on the first. Collectors can also push a single type at
 * once through reportAvailable. All sending happens under mGalLock, which setGalIntegration and
 * shutdown also take, and compass and location reports are copied to registered listeners on the
 * handler thread.
 */
package com.google.android.projection.sink.sensors;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.google.android.projection.protocol.SensorSource;
import com.google.android.projection.sink.GalIntegration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SensorManager {
    /**
     * Union of the types claimed during init; each type belongs to the first feed that discovered
     * it.
     */
    private final Set<Integer> mSupportedSensors = new HashSet<>();
    /**
     * SensorHandler calls the no-argument Handler constructor, so it runs on the looper of the
     * thread that constructs this SensorManager, and that thread must have a Looper.
     */
    private final Handler mHandler = new SensorHandler();
    /**
     * Order matters: sendUpdate asks the feeds in this order and stops at the first one that
     * handles the type.
     */
    private final List<SensorCollectorBase> mSensorFeeds = new ArrayList<>();

    private GalIntegration mGal;
    private final Object mGalLock = new Object();
    /**
     * Counts completed ticks while a sensor source is set; it is never reset, so clearing and then
     * setting a new GalIntegration does not repeat the first-tick group.
     */
    private long mUpdateCounter;
    /**
     * Replaced together with mGal under mGalLock and passed to every feed, so compass and location
     * reports also reach the local listeners.
     */
    private SensorsInterceptor mSensorsInterceptor;
    /**
     * Copy-on-write lists, so listeners can be added or removed from any thread while the handler
     * thread iterates over them.
     */
    private final List<LocationListener> mLocationListeners = new CopyOnWriteArrayList<>();
    private final List<CompassListener> mCompassListeners = new CopyOnWriteArrayList<>();

    // Periodically resends sensor values and reschedules itself every 100 ms.
    private void sendRegularUpdatesLocked() {
        if (mGal != null && mGal.sensors != null) {
            sendUpdate(3);
            sendUpdate(2);
            sendUpdate(19);
            sendUpdate(20);
            sendUpdate(4);

            // With 100 ms ticks, these run about once a second and once every ten seconds; tick 0
            // meets all three conditions below.
            if (mUpdateCounter % 10 == 0) {
                sendUpdate(14);
            }

            if (mUpdateCounter % 100 == 0) {
                sendUpdate(11);
            }

            if (mUpdateCounter == 0) {
                // Send these updates just once.
                sendUpdate(13);
                sendUpdate(1);
                sendUpdate(21);
                sendUpdate(10);
                sendUpdate(8);
                sendUpdate(5);
                sendUpdate(6);
                sendUpdate(7);
                sendUpdate(16);
                sendUpdate(12);
                sendUpdate(17);
                sendUpdate(9);
                sendUpdate(15);
                sendUpdate(18);
            }

            mUpdateCounter++;
        }

        // Rescheduled even when no sensor source is set, so the tick keeps polling until shutdown
        // removes the pending message.
        mHandler.sendMessageDelayed(Message.obtain(mHandler, 0), 100);
    }

    private void sendUpdate(int sensorType) {
        // Types that no feed claimed are dropped; for a claimed type, the first feed that returns
        // true ends the search.
        if (this.mSupportedSensors.contains(Integer.valueOf(sensorType))) {
            for (SensorCollectorBase feed : this.mSensorFeeds) {
                if (feed.sendUpdate(this.mSensorsInterceptor, sensorType)) {
                    return;
                }
            }
        }
    }

    public void init(SensorCollectorBase... sensorCollectors) {
        for (SensorCollectorBase sensorCollector : sensorCollectors) {
            this.mSensorFeeds.add(sensorCollector);
        }
        for (SensorCollectorBase feed : this.mSensorFeeds) {
            Set<Integer> discoveredSensors = feed.discoverSensors();
            // Removing types already claimed before registering means each type is registered with
            // only the first feed that found it; e.g. if two feeds both report type 3, only the
            // earlier feed gets it.
            discoveredSensors.removeAll(this.mSupportedSensors);
            feed.registerSensors(discoveredSensors, this.mHandler);
            this.mSupportedSensors.addAll(discoveredSensors);
        }
        // Starts the periodic tick at once, with what 0.
        this.mHandler.sendMessage(Message.obtain(this.mHandler, 0));
    }

    public boolean isReady() {
        boolean ready;
        synchronized (this.mGalLock) {
            // True from a non-null setGalIntegration call until shutdown or a
            // setGalIntegration(null) call.
            ready = this.mGal != null;
        }
        return ready;
    }

    public void setGalIntegration(GalIntegration gal) {
        synchronized (this.mGalLock) {
            this.mGal = gal;
            if (gal != null) {
                // Swapping the interceptor under the lock keeps a tick from pairing a new mGal
                // with an old interceptor.
                this.mSensorsInterceptor = new SensorsInterceptor(gal.sensors);
            } else {
                this.mSensorsInterceptor = null;
            }
        }
    }

    public void shutdown() {
        // Pending ticks and single-type messages are dropped first, so no update runs on the
        // handler while the feeds unregister.
        this.mHandler.removeCallbacksAndMessages(null);
        for (SensorCollectorBase feed : this.mSensorFeeds) {
            feed.unregisterSensors();
        }
        synchronized (this.mGalLock) {
            // With mGal null, later ticks and single-type messages send nothing;
            // mSensorsInterceptor is left in place.
            this.mGal = null;
        }
        for (SensorCollectorBase feed : this.mSensorFeeds) {
            feed.shutdown();
        }
    }

    public List<Integer> getSupportedSensors() {
        // Returns a copy in HashSet iteration order, so callers cannot change the supported set.
        return new ArrayList<>(this.mSupportedSensors);
    }

    public interface CompassListener {
        void onCompassChanged(float bearing, float pitch, float roll);
    }

    public interface LocationListener {
        void onLocationChanged(Location location);
    }

    public void registerLocationListener(LocationListener listener) {
        this.mLocationListeners.add(listener);
    }

    public void unregisterLocationListener(LocationListener listener) {
        this.mLocationListeners.remove(listener);
    }

    public void registerCompassListener(CompassListener listener) {
        this.mCompassListeners.add(listener);
    }

    public void unregisterCompassListener(CompassListener listener) {
        this.mCompassListeners.remove(listener);
    }

    public void reportAvailable(int sensorType) {
        // The message's what carries the sensor type; what 0 is the tick, so a type of 0 passed
        // here would be handled as a tick.
        this.mHandler.sendMessage(Message.obtain(this.mHandler, sensorType));
    }

    public class SensorsInterceptor extends SensorSinkWrapper {
        public SensorsInterceptor(SensorSource sensorSource) {
            super(sensorSource);
        }

        @Override
        public void reportCompassData(final int angle100, final boolean hasPitch, final int intPitch, final boolean hasRoll, final int intRoll) {
            // The report reaches the sink first; listeners are notified later, on the handler
            // thread.
            super.reportCompassData(angle100, hasPitch, intPitch, hasRoll, intRoll);
            SensorManager.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Values are converted to float without scaling; pitch and roll become NaN
                    // when their flag is false, e.g. hasRoll false gives roll NaN.
                    float bearing = (float) angle100;
                    float pitch = Float.NaN;
                    if (hasPitch) {
                        pitch = (float) intPitch;
                    }
                    float roll = Float.NaN;
                    if (hasRoll) {
                        roll = (float) intRoll;
                    }
                    for (CompassListener listener : SensorManager.this.mCompassListeners) {
                        listener.onCompassChanged(bearing, pitch, roll);
                    }
                }
            });
        }

        @Override
        public void reportLocation(final Location location) {
            super.reportLocation(location);
            SensorManager.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (LocationListener listener : SensorManager.this.mLocationListeners) {
                        // Each listener receives the same Location object that was sent to the
                        // sink.
                        listener.onLocationChanged(location);
                    }
                }
            });
        }
    }

    public class SensorHandler extends Handler {
        private SensorHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Holds mGalLock for the whole message, so setGalIntegration and shutdown cannot
            // change mGal in the middle of a send.
            synchronized (SensorManager.this.mGalLock) {
                if (msg.what == 0) {
                    SensorManager.this.sendRegularUpdatesLocked();
                } else if (SensorManager.this.mGal != null && SensorManager.this.mGal.sensors != null) {
                    SensorManager.this.sendUpdate(msg.what);
                }
            }
        }
    }
}
