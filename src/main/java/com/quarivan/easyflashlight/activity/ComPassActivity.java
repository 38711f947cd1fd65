/*
 * Listens to the orientation sensor only between onResume and onPause. Each reading updates the
 * degree label, the direction label through getDirection and the rotation of the dial image.
 */
package com.quarivan.easyflashlight.activity;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivan.easyflashlight.R;

/**
 * 指南针：方向传感器的航向以度数和方位词显示，表盘图随之转动。只在前台时监听。
 */
public class ComPassActivity extends Activity implements View.OnClickListener, SensorEventListener {

    private static final String TAG = "ComPassActivity";
    /**
     * Indexed by getDirection, so entry i names the 45-degree sector centred on i * 45 degrees.
     */
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private ImageView mGoBackImageView = null;
    private ImageView mCompassImageView = null;
    private TextView mDegreeTextView = null;
    private TextView mDirectionTextView = null;
    private SensorManager mSensorManager;
    private Sensor mOrientationSensor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_compass);
        initView();
        initData();
    }

    private void initView() {
        mGoBackImageView = findViewById(R.id.go_back_imageView);
        mGoBackImageView.setOnClickListener(this);
        mCompassImageView = findViewById(R.id.compass_imageView);
        mDegreeTextView = findViewById(R.id.degree_textView);
        mDirectionTextView = findViewById(R.id.direction_textView);
    }

    @SuppressWarnings("deprecation")
    private void initData() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SENSOR_DELAY_GAME delivers frequent readings so the dial turns smoothly; onPause removes
        // the listener so the sensor does not keep running in the background.
        mSensorManager.registerListener(this, mOrientationSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the azimuth in degrees, from 0 to 360, with 0 for north.
        float degree = event.values[0];
        Log.i(TAG, "degree is " + degree);
        // The cast truncates, so 359.7 shows as 359°.
        mDegreeTextView.setText((int) degree + "°");
        mDirectionTextView.setText(getDirection(degree));
        // Turns the dial opposite to the heading, so its marks keep pointing at the real
        // directions as the phone turns.
        mCompassImageView.setRotation(-degree);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Each word covers 45 degrees centred on its heading, e.g. 北 is [337.5, 360) and [0, 22.5).
     */
    static String getDirection(float degree) {
        // Shifts by half a sector before dividing: 350 gives 372.5 % 360 = 12.5, and 12.5 / 45 =
        // 0.27, index 0; 100 gives 122.5 / 45 = 2.72, index 2.
        return DIRECTIONS[(int) (((degree + 22.5f) % 360f) / 45f)];
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.go_back_imageView) {
            finish();
        }
    }
}
