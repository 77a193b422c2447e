/*
 * Sends accelerometer readings to native code. The constructor looks up the sensor once, enable
 * registers this object for delivery at game rate, and disable unregisters it. Readings arrive
 * only between those two calls, and each event's three axis values and its timestamp go straight
 * to nativeOnSensorChanged.
 */
package com.bradero.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Passes the accelerometer's readings to the native engine while it is enabled.
 */
public class GF2Accelerometer implements SensorEventListener {
    private final SensorManager m_sensorManager;

    private final Sensor m_accelerometer;

    private static native void nativeOnSensorChanged(float x, float y, float z, long timestamp);

    public GF2Accelerometer(GF2Activity activity) {
        m_sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        m_accelerometer = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void enable() {
        m_sensorManager.registerListener(this, m_accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void disable() {
        m_sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The values at indexes 0 to 2 are the x, y and z acceleration in m/s², and timestamp is
        // the event time in nanoseconds.
        nativeOnSensorChanged(event.values[0], event.values[1], event.values[2], event.timestamp);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
