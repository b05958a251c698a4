/*
 * Switches the camera torch from ambient light readings. start keeps the CameraManager and, when
 * autoOrientation is true, registers for the default light sensor; stop unregisters and drops both
 * references. Readings act only while a CameraManager is held.
 */
package jp.co.solnevan.shiftboard.manager.qrcode.reader;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import jp.co.solnevan.shiftboard.manager.qrcode.reader.camera.CameraManager;

/**
 * Turns the torch on or off from the readings of the ambient light sensor.
 *
 */
public final class OrientationSensorListener implements SensorEventListener {
    private final Context context;
    private final boolean autoOrientation;
    private CameraManager cameraManager;
    private Sensor sensor;

    public OrientationSensorListener(Context context, boolean autoOrientation) {
        this.context = context;
        this.autoOrientation = autoOrientation;
    }

    public void start(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        // With autoOrientation false nothing is registered and sensor stays null, so stop has
        // nothing to undo.
        if (autoOrientation) {
            SensorManager sensorManager =
                    (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            // A device without a light sensor gets null here, and no readings arrive.
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void stop() {
        // Does nothing unless start registered a sensor, so repeat calls have no effect.
        if (sensor != null) {
            SensorManager sensorManager =
                    (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
            cameraManager = null;
            sensor = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float angle = sensorEvent.values[0];
        if (cameraManager != null) {
            // Readings between 45 and 450 leave the torch as it is, so a level such as 100 does
            // not flip it back and forth.
            if (angle <= 45.0f) { // dark: torch on
                cameraManager.setTorch(true);
            } else if (angle >= 450.0f) { // bright: torch off
                cameraManager.setTorch(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // do nothing
    }
}
