/*
 * Web page activity that starts at the dURL extra and listens to the accelerometer while resumed.
 * A reading whose magnitude exceeds twice standard gravity opens ResultDialog with the rURL extra
 * as its URL, at most once every two seconds.
 */
package com.obletec.bplusc.shakelottery;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.obletec.bplusc.web.WebPageActivity;

/**
 * 描述：摇一摇：显示活动说明页（dURL），摇动手机时在ResultDialog中打开结果页（rURL）
 */
public class ShakelotteryActivity extends WebPageActivity implements SensorEventListener {
    /** 超过约两倍重力加速度算摇动 */
    private static final float SHAKE_THRESHOLD = 2 * SensorManager.GRAVITY_EARTH;

    /**
     * Wall-clock time of the last shake that opened a result. It starts at 0, so the first strong
     * shake always passes the two-second gap check.
     */
    private long lastShake;

    @Override
    protected String getStartUrl() {
        return getIntent().getStringExtra("dURL");
    }

    @Override
    protected void onResume() {
        super.onResume();
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        long now = System.currentTimeMillis();
        // The magnitude includes gravity: at rest it is about 9.8, so the threshold of about 19.6
        // needs a firm shake.
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && now - lastShake > 2000) {
            lastShake = now;
            startActivity(new Intent(this, ResultDialog.class).putExtra("URL", getIntent().getStringExtra("rURL")));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
