/*
 * Hosts the native view in a RelativeLayout and shares that layout and one main-thread Handler
 * with JNILib, Ad and WebNode, so all their posted UI work lands in this activity. Lifecycle
 * callbacks reach the native library only when they come from the instance stored in
 * main_activity, which is the latest one to run onCreate. Back, menu and search releases are
 * queued as negative key codes through JNILib.add_keypress. The accelerometer listener is
 * registered on resume and removed on pause.
 */
package com.alnetia.tf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import java.util.List;

public class TfActivity extends Activity
{
	private static String TAG = "tf";

	/**
	 * Static, so it survives activity recreation within the process. The first onResume ever sets
	 * it instead of calling JNILib.onResume.
	 */
	static boolean has_initialized_completely = false;

	/**
	 * Built during construction on the main thread, so every runnable that JNILib, Ad and WebNode
	 * post to it runs on the UI thread.
	 */
	public Handler main_handler = new Handler();

	JNIView mView = null;
	SensorEventListener myAccelerometerListener;
	/**
	 * The latest instance to run onCreate. Lifecycle methods compare against it, so an older
	 * instance's late callbacks are only logged.
	 */
	static TfActivity main_activity = null;

	@Override
	protected void onDestroy()
	{
        Log.w(TAG, "onDestroy " + this);
        super.onDestroy();
        if( main_activity == this )
		{
			JNILib.onDestroy();
		}
        else
        	Log.w(TAG,  "*** Wrong activity calling onDestroy " + this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.w(TAG, "Configuration has changed!");
		Log.w(TAG, "Orientation is now " + newConfig.orientation);
		Log.w(TAG, "Language code is " + newConfig.locale.getLanguage());
		Log.w(TAG, "Country code is " + newConfig.locale.getCountry());
	}

	/**
	 * Overloads rather than overrides Activity.onCreate(Bundle), so it runs only when called with
	 * a package name. That package's ApplicationInfo is handed to JNIView, and a missing package
	 * aborts with a RuntimeException.
	 */
	protected void onCreate(Bundle icicle, String package_name)
	{
		// Set before anything else, so the lifecycle checks that follow treat this instance as the
		// current one.
		main_activity = this;
		Log.w(TAG, "onCreate " + this);
		super.onCreate(icicle);
		JNILib.app = getApplication();
		PackageManager packageManager = getApplication().getPackageManager();
        ApplicationInfo appInfo = null;
        try  {
			appInfo = packageManager.getApplicationInfo(package_name, 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
        mView = new JNIView(getApplication(), appInfo);
        mView.setKeepScreenOn(true);
		RelativeLayout layout = new RelativeLayout(getApplication());
		layout.setClipChildren(false);
		layout.setClipToPadding(false);
		layout.addView(mView);

		// These must be in place before JNILib, Ad or WebNode post UI work, since their runnables
		// use the handler and layout directly.
		JNILib.main_handler = main_handler;
		JNILib.root = layout;

		Ad.activity = this;
		Ad.main_handler = main_handler;
		Ad.view_group = layout;

		WebNode.activity = this;
		WebNode.main_handler = main_handler;
		WebNode.view_group = layout;

		setContentView(layout);
	}

	protected void onStart() {
    	Log.w(TAG, "onStart " + this);
		super.onStart();
        mView.onResume();
		JNILib.onStart();
    	Log.w(TAG, "end onStart");
	}

	private void install_accelerometer() {
        // The guard prevents a second registration. The display rotation is read once here, so it
        // is refreshed only after a pause removes the listener.
        if (myAccelerometerListener == null) {
            SensorManager sm = (SensorManager) getApplication().getSystemService(Application.SENSOR_SERVICE);
            TfAccelerometerListener al = new TfAccelerometerListener();
            al.rotation = getWindowManager().getDefaultDisplay().getOrientation();
            myAccelerometerListener = al;
            List<Sensor> accelerometers = sm.getSensorList(Sensor.TYPE_ACCELEROMETER);
            for (Sensor s : accelerometers) {
                Log.w(TAG, "Found accelerometer sensor " + s.toString());
                // Events are delivered through main_handler, on the UI thread.
                sm.registerListener(myAccelerometerListener, s, SensorManager.SENSOR_DELAY_NORMAL, main_handler);
                Log.w(TAG, "accelerometer sensor listener installed!");
            }
        }
    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Tracking starts only on the first down of each of the four keys, so the isTracking test
		// in onKeyUp accepts one release per press. Auto-repeats go to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			event.startTracking();
			consumed = true;
			Log.w(TAG, "keycode_back down");
		}
		else if( keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 )
		{
			event.startTracking();
			consumed = true;
			Log.w(TAG, "keycode_menu down");
		}
		else if( keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0 )
		{
			event.startTracking();
			consumed = true;
			Log.w(TAG, "keycode_search down");
		}
		else if( keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0 )
		{
			event.startTracking();
			consumed = true;
			Log.w(TAG, "keycode_home down");
		}
		else
			consumed = super.onKeyDown(keyCode, event);
		return consumed;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Canceled or untracked releases fall through to the superclass. Back queues -2, menu -1
		// and search -3, while home is consumed without queuing a key press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			Log.w(TAG, "keycode_back up");
			JNILib.add_keypress(-2);
			consumed = true;
		}
		else if( keyCode == KeyEvent.KEYCODE_MENU && event.isTracking() && !event.isCanceled())
		{
			Log.w(TAG, "keycode_menu up");
			JNILib.add_keypress(-1);
			consumed = true;			
		}
		else if( keyCode == KeyEvent.KEYCODE_SEARCH && event.isTracking() && !event.isCanceled())
		{
			Log.w(TAG, "keycode_search up");
			consumed = true;
			JNILib.add_keypress(-3);			
		}
		else if( keyCode == KeyEvent.KEYCODE_HOME && event.isTracking() && !event.isCanceled())
		{
			Log.w(TAG, "keycode_home up! **********************************************************************");
			consumed = true;
		}
		else
			consumed = super.onKeyUp(keyCode, event);
		return consumed;
	}

	private void deinstall_accelerometer() {
        if (myAccelerometerListener == null) {
            Log.w(TAG, "note: no accelerometer sensor listener to deinstall!");
        } else {
            Log.w(TAG, "Removing orientation listener.");
            SensorManager sm = (SensorManager) getApplication().getSystemService(Application.SENSOR_SERVICE);
            sm.unregisterListener(myAccelerometerListener);
            myAccelerometerListener = null;
            Log.w(TAG, "accelerometer sensor listener deinstalled!");
        }
    }
	
	protected void onRestart() {
    	Log.w(TAG, "onRestart " + this);
		super.onRestart();
        JNILib.onRestart();
	}

	protected void onResume()
	{
    	Log.w(TAG, "onResume " + this);
		super.onResume();
        mView.onResume();
		if( main_activity == this )
		{
			install_accelerometer();
			// The first resume after startup skips JNILib.onResume, and each later one forwards
			// it.
			if( has_initialized_completely )
			{
		        Log.w(TAG, "*** Calling JNILib.onResume!");
				JNILib.onResume();
		        Log.w(TAG, "*** Done calling JNILib.onResume!");
			}
			else
			{
		        Log.w(TAG, "*** Not calling JNILib.onResume, this is the first time for this application.");
				has_initialized_completely = true;
			}
		}
        else
        	Log.w(TAG, "*** Wrong activity calling onResume " + this);
	}

	protected void onPause()
	{
    	Log.w(TAG, "onPause " + this);
		super.onPause();
        mView.onPause();
        if( main_activity == this )
		{
		    // Removed on every pause so sensor events stop while paused; onResume installs a fresh
		    // listener.
		    deinstall_accelerometer();
			JNILib.onPause();			
		}
        else
        	Log.w(TAG, "*** Wrong activity calling onPause " + this);
	}

	protected void onStop()
	{
    	Log.w(TAG, "onStop " + this);
		super.onStop();
        if( main_activity == this )
		{
			JNILib.onStop();
		}
        else
        	Log.w(TAG, "*** Wrong activity calling onStop " + this);
	}
}
