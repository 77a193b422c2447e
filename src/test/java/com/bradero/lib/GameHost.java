package com.bradero.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

/**
 * The host's part of a start: a device with external storage mounted, that reports OpenGL ES 2.0
 * and has an accelerometer, then GF2Activity created, started and resumed.
 */
public class GameHost {
    /**
     * The device's GL ES version and accelerometer must be set on the shadows before setup(), so
     * that creation already sees them. Each call builds a new activity.
     */
    public static ActivityController<GF2Activity> launch() {
        ShadowEnvironment.addExternalDir("sdcard");
        ActivityController<GF2Activity> controller = Robolectric.buildActivity(GF2Activity.class);
        Context device = controller.get();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // The major version is in the high 16 bits and the minor in the low 16: 0x20000 is 2 << 16
        // | 0, i.e. ES 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) device.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        shadowOf((SensorManager) device.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller.setup();
        // This runs whatever the start posted, so callers see a fully set-up screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
