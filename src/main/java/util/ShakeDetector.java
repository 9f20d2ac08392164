/*
 * Listens to the accelerometer and calls onShake when the total acceleration reaches 2.5 g, at
 * most once per second. The host must be both a Context and the listener. start registers at
 * SENSOR_DELAY_GAME and stop unregisters. The started flag guards both, so repeated calls do
 * nothing extra.
 */
package util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇：监听加速度传感器，合加速度超过阈值时回调 onShake（两次之间至少间隔 SHAKE_INTERVAL_MS）
 */
public class ShakeDetector implements SensorEventListener {
    // 超过重力加速度的倍数
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
    private static final long SHAKE_INTERVAL_MS = 1000L;

    private final SensorManager sensorManager;
    private final OnShakeListener listener;
    /**
     * Starting at minus the interval means the very first shake always passes the interval check,
     * since elapsedRealtime is never negative.
     */
    private long lastShakeTime = -SHAKE_INTERVAL_MS;
    private boolean started = false;

    public interface OnShakeListener {
        void onShake();
    }

    public <T extends Context & OnShakeListener> ShakeDetector(T host) {
        this.sensorManager = (SensorManager) host.getSystemService(Context.SENSOR_SERVICE);
        this.listener = host;
    }

    public void start() {
        if (started || sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return;
        }
        // started records whether registration succeeded. After a failed registration stop
        // unregisters nothing and start can try again.
        started = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        if (started && sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        started = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only events from another sensor type are dropped. An event with a null sensor is still
        // processed.
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // At rest the result is about 1 g, from gravity alone. Example: values of 20, 15 and 9.81
        // m/s² give about 2.04, 1.53 and 1.0 g. The square root of 7.5 is 2.74, so it counts as a
        // shake.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce < SHAKE_THRESHOLD_GRAVITY) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // A shake within 1000 ms of the last reported one is ignored and does not restart the
        // window.
        if (now - lastShakeTime < SHAKE_INTERVAL_MS) {
            return;
        }
        lastShakeTime = now;
        listener.onShake();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
