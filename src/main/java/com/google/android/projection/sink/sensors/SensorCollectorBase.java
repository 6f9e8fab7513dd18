/*
 * Template for sensor sources: final methods wrap the abstract hooks with shared bookkeeping of
 * the registered type set and the handler. Before registration and after unregistration the
 * handler is null, so reportAvailable, post, postDelayed and removeCallbacks do nothing then.
 */
package com.google.android.projection.sink.sensors;

import android.os.Handler;
import android.os.Message;

import java.util.HashSet;
import java.util.Set;

public abstract class SensorCollectorBase {
    private Handler mHandler;

    /**
     * The sensors that are registered via #registerSensors
     */
    private final Set<Integer> mRegisterdSensors = new HashSet<Integer>();

    public abstract void discoverSensorsImpl(Set<Integer> result);
    /**
     * Subclasses implement this to do additional tasks during the registration process.
     */
    public abstract void registerSensorsImpl();
    public abstract void unregisterSensorsImpl();
    public abstract boolean sendUpdateImpl(SensorSinkWrapper target, int sensorType);

    public final Set<Integer> discoverSensors() {
        // Builds a fresh set on each call, so callers may keep or modify the result.
        HashSet<Integer> result = new HashSet<Integer>();
        discoverSensorsImpl(result);
        return result;
    }

    public final void registerSensors(Set<Integer> sensors, Handler handler) {
        mHandler = handler;
        // addAll accumulates. Registering again without unregistering merges the sets and replaces
        // the handler.
        mRegisterdSensors.addAll(sensors);
        registerSensorsImpl();
    }

    public final void unregisterSensors() {
        // The subclass hook runs before clearing, so it can still use isHandled and the handler to
        // undo its registration.
        unregisterSensorsImpl();
        mRegisterdSensors.clear();
        mHandler = null;
    }

    // To be overriden by those who need notifications to all SensorCollectors.
    public void shutdown() {
    }

    public boolean isHandled(int sensorType) {
        return mRegisterdSensors.contains(sensorType);
    }

    public void reportAvailable(int sensorType) {
      // Reads the field once, so an unregister that nulls it between the check and the use cannot
      // cause a null dereference.
      Handler handler = mHandler;
      if(handler != null) {
          // The message's what field carries the sensor type.
          handler.sendMessage(Message.obtain(handler, sensorType));
      }
    }

    public void post(Runnable r) {
      Handler handler = mHandler;
      if(handler != null) {
          handler.post(r);
      }
    }

    public void postDelayed(Runnable r, long delay) {
      Handler handler = mHandler;
      if(handler != null) {
          handler.postDelayed(r, delay);
      }
    }

    public void removeCallbacks(Runnable r) {
      Handler handler = mHandler;
      if(handler != null) {
          handler.removeCallbacks(r);
      }
    }

    public final boolean sendUpdate(SensorSinkWrapper target, int sensorType) {
        // Unregistered types return false without reaching the subclass.
        if (!isHandled(sensorType)) {
            return false;
        }

        return sendUpdateImpl(target, sensorType);
    }
}
