// Stand-in for the step counter SDK's SensorStepUtils: today's steps from the step-counter sensor.
// The sensor counts since boot, so each reading adds its rise over the last one to the day's count
// (the first reading, or a drop after a reboot, counts whole). 0 without a sensor.
package com.youbale.stepcounter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.format.DateFormat;

public class SensorStepUtils implements SensorEventListener {

    private static SensorStepUtils sInstance;

    private final SharedPreferences mPrefs;

    private SensorStepUtils(Context context) {
        mPrefs = context.getSharedPreferences("step_counter", Context.MODE_PRIVATE);
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor != null) {
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public static synchronized SensorStepUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SensorStepUtils(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized int getStepNum() {
        return today().equals(mPrefs.getString("day", null)) ? mPrefs.getInt("steps", 0) : 0;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        int total = (int) event.values[0];
        int last = mPrefs.getInt("last_total", -1);
        int rise = last < 0 || total < last ? total : total - last;
        mPrefs.edit().putString("day", today()).putInt("steps", getStepNum() + rise)
                .putInt("last_total", total).apply();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static String today() {
        return DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
    }
}
