/*
 * Turns accelerometer readings into shake callbacks. start registers a sensor listener, stop
 * removes it, and setShakeEnable mutes callbacks without unregistering. Each reading's magnitude
 * is compared with gravity plus the threshold, a minimum gap between shakes is enforced, and the
 * listener is called on the main thread.
 */
package com.cy.sfriend.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 摇一摇：监听加速度传感器。
 * 加速度的模减去重力（9.81 m/s²）大于 12 m/s²（即 |a| 约 2.2g 以上）算一次摇动，
 * 两次回调至少间隔 1 秒；回调在主线程。
 */
public class Shake {

	public interface ShakeListener {
		void onShake();
	}

	/** 超出重力的加速度阈值 m/s² */
	private static final float SHAKE_THRESHOLD = 12f;
	/** 两次摇动的最小间隔 ms */
	private static final long SHAKE_INTERVAL = 1000;

	private final SensorManager mSensorManager;
	private final ShakeListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * True only while a listener is registered, so repeated start or stop calls do nothing.
	 */
	private boolean mStarted = false;
	private boolean mEnable = true;
	/**
	 * -1 means no shake has happened yet, so the first strong reading always fires.
	 */
	private long mLastShakeTime = -1;

	public Shake(Activity activity, ShakeListener listener) {
		mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		mListener = listener;
	}

	public void start() {
		if (mStarted || mSensorManager == null) {
			return;
		}
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null) {
			return;
		}
		// Stays false if registration fails, so a later start can try again.
		mStarted = mSensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	public void stop() {
		if (!mStarted) {
			return;
		}
		mSensorManager.unregisterListener(mSensorListener);
		mStarted = false;
	}

	public void setShakeEnable(boolean enable) {
		mEnable = enable;
	}

	private final SensorEventListener mSensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (!mEnable) {
				return;
			}
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			double a = Math.sqrt(x * x + y * y + z * z);
			// For example, x=0, y=0, z=25 gives |a| = 25, and 25 - 9.81 = 15.19 is above 12, so
			// the reading counts.
			if (a - SensorManager.GRAVITY_EARTH <= SHAKE_THRESHOLD) {
				return;
			}
			long now = SystemClock.elapsedRealtime();
			if (mLastShakeTime >= 0 && now - mLastShakeTime < SHAKE_INTERVAL) {
				return;
			}
			mLastShakeTime = now;
			// Calls directly when already on the main thread; otherwise it posts there, so onShake
			// always runs on the main thread.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				mListener.onShake();
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.onShake();
					}
				});
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
