// Stand-in for the step counter SDK's SensorStepUtils: today's steps from the step-counter sensor.
// The sensor counts since boot, so each reading adds its increase over the last one to the count
// of the day (the first reading, or a drop after a reboot, counts whole). 0 without a sensor.
package com.youbale.stepcounter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SensorStepUtils implements SensorEventListener {

    private static final String KEY_DAY = "day";
    private static final String KEY_STEPS = "steps";
    private static final String KEY_LAST_TOTAL = "last_total";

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
        return today().equals(mPrefs.getString(KEY_DAY, null)) ? mPrefs.getInt(KEY_STEPS, 0) : 0;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_STEP_COUNTER) {
            return;
        }
        int total = (int) event.values[0];
        int last = mPrefs.getInt(KEY_LAST_TOTAL, -1);
        int increase = last < 0 || total < last ? total : total - last;
        mPrefs.edit()
                .putString(KEY_DAY, today())
                .putInt(KEY_STEPS, getStepNum() + increase)
                .putInt(KEY_LAST_TOTAL, total)
                .apply();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
