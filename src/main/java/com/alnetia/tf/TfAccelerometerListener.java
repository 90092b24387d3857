package com.alnetia.tf;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;

/**
 * Passes accelerometer readings to native code, with x and y turned to the display rotation
 * that TfActivity sets when it installs the listener.
 */
public class TfAccelerometerListener implements SensorEventListener
{
	public int rotation = Surface.ROTATION_0;

	public void onSensorChanged(SensorEvent event)
	{
		float x = event.values[0];
		float y = event.values[1];
		switch (rotation) {
		case Surface.ROTATION_90:
			JNILib.accelerometer(-y, x, event.values[2]);
			break;
		case Surface.ROTATION_180:
			JNILib.accelerometer(-x, -y, event.values[2]);
			break;
		case Surface.ROTATION_270:
			JNILib.accelerometer(y, -x, event.values[2]);
			break;
		default:
			JNILib.accelerometer(x, y, event.values[2]);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
