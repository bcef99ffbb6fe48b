package com.pelvidex.notify;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Reads the proximity sensor once and wakes the screen only when nothing covers it, so a phone
 * in a pocket stays dark.
 */
public class SensorProximityActivity extends Activity implements SensorEventListener {
	public static String CLS = "SensorProximityActivity";
	
	private SensorManager mSensorManager;
	private Sensor mProximity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			if (mProximity == null) {
				wakeScreen(true);
			} else {
				mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception ex) {
			Log.e("com.pelvidex.notify", CLS + " - " + "onCreate " + "(Exception)" + " : " + ex.toString());
			finish();
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		mSensorManager.unregisterListener(this);
		// The sensor reads its maximum range when nothing is near the screen.
		wakeScreen(event.values[0] >= mProximity.getMaximumRange());
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
	private void wakeScreen(boolean wake) {
		if (wake) {
			Intent intent = new Intent(this, WakeScreenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		finish();
	}
}
