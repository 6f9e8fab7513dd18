/*
 * Reads the device's accelerometer, gyroscope and, if the settings allow, rotation vector, and
 * serves the latest values to a SensorSinkWrapper. discoverSensorsImpl advertises the ids whose
 * hardware exists, and registerSensorsImpl subscribes to those that isHandled accepts.
 * onSensorChanged stores each reading, and sendUpdateImpl reports the stored reading for the
 * requested id. Those two methods are synchronized because sensor events and update requests share
 * the three arrays.
 */
package com.google.android.projection.sink.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.google.android.projection.sink.settings.Settings;

import java.util.Set;

/**
 * The head unit's own motion sensors: accelerometer (19), gyroscope (20) and, when the settings
 * allow it, the compass (2) from the rotation vector.
 */
public class TabletSensors extends SensorCollectorBase implements SensorEventListener {
    private final android.hardware.SensorManager mSensorManager;
    /**
     * Read once at construction, so a later change to the setting takes effect only in a new
     * instance.
     */
    private final boolean mUseCompass;
    /**
     * Each array stays null until its first reading, so before then sendUpdateImpl returns false
     * for that id.
     */
    private float[] mAcceleration;
    private float[] mRotationSpeed;
    private float[] mOrientation;

    public TabletSensors(Context context) {
        mSensorManager = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mUseCompass = new Settings(context).isUseTabletCompassEnabled();
    }

    @Override
    public void discoverSensorsImpl(Set<Integer> result) {
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            result.add(19); // accelerometer
        }
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
            result.add(20); // gyroscope
        }
        if (mUseCompass && mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null) {
            result.add(2); // compass
        }
    }

    @Override
    public void registerSensorsImpl() {
        if (isHandled(19)) {
            register(Sensor.TYPE_ACCELEROMETER);
        }
        if (isHandled(20)) {
            register(Sensor.TYPE_GYROSCOPE);
        }
        if (isHandled(2)) {
            register(Sensor.TYPE_ROTATION_VECTOR);
        }
    }

    private void register(int type) {
        // Events arrive at the normal rate through onSensorChanged.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(type),
                android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void unregisterSensorsImpl() {
        // Removes this listener from every sensor it was registered for, all at once.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public synchronized boolean sendUpdateImpl(SensorSinkWrapper target, int sensorType) {
        if (sensorType == 19 && mAcceleration != null) {
            target.reportAccelerometerData(true, mAcceleration[0], true, mAcceleration[1], true, mAcceleration[2]);
            return true;
        } else if (sensorType == 20 && mRotationSpeed != null) {
            target.reportGyroscopeData(true, mRotationSpeed[0], true, mRotationSpeed[1], true, mRotationSpeed[2]);
            return true;
        } else if (sensorType == 2 && mOrientation != null) {
            // Azimuth, pitch and roll in radians to whole degrees; the bearing is 0..359.
            int bearing = ((int) Math.round(Math.toDegrees(mOrientation[0])) + 360) % 360;
            // Only the azimuth is wrapped into 0..359; pitch and roll keep their sign. For
            // example, an azimuth of -0.5 rad is -28.65 degrees, which rounds to -29, and (-29 +
            // 360) % 360 gives 331.
            target.reportCompassData(bearing, true, (int) Math.round(Math.toDegrees(mOrientation[1])),
                    true, (int) Math.round(Math.toDegrees(mOrientation[2])));
            return true;
        }
        // Reached when there is no reading yet or when the id is not one this class serves.
        return false;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // The framework may reuse the event object, so the values are cloned rather than
                // kept.
                mAcceleration = event.values.clone();
                break;
            case Sensor.TYPE_GYROSCOPE:
                mRotationSpeed = event.values.clone();
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                float[] rotation = new float[9];
                // Turns the rotation vector into a 3x3 matrix; getOrientation then fills and
                // returns the new array as azimuth, pitch and roll in radians.
                android.hardware.SensorManager.getRotationMatrixFromVector(rotation, event.values);
                mOrientation = android.hardware.SensorManager.getOrientation(rotation, new float[3]);
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
