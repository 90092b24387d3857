/*
 * Follows TfActivity from its start through its lifecycle and checks what reaches the engine, as
 * the calls recorded in ShadowJNILib.calls, for the start, each lifecycle step, keys, touches, the
 * accelerometer, the surface size and a configuration change, as well as where the views sit in
 * the shared layout. setUp clears the recorded calls and the static first-resume flag, so nothing
 * from an earlier test counts.
 */
package com.alnetia.tf;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TfActivityTest
{
	@Before
	public void setUp()
	{
		// A new process: the first resume has not happened yet.
		TfActivity.has_initialized_completely = false;
		ShadowJNILib.calls.clear();
	}

	@Test
	public void startAndLifeCycleReachTheEngine()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The shared layout is the content's first child and holds the GL view, and Ad and WebNode
		// add their views to the same layout.
		assertSame(JNILib.root, content.getChildAt(0));
		assertSame(JNILib.root, activity.mView.getParent());
		assertSame(JNILib.root, Ad.view_group);
		assertSame(JNILib.root, WebNode.view_group);
		String dir = activity.getDir("files", 0).toString();
		Locale locale = Locale.getDefault();
		// Both documents dirs are the "files" dir from getDir, and the locale is split into
		// language and country.
		List<String> init = asList("init(" + activity.getApplicationInfo().sourceDir + ")", "setUserDocumentsDir(" + dir + ")",
				"setApplicationDocumentsDir(" + dir + ")", "setLocales(" + locale.getLanguage() + ", " + locale.getCountry() + ")");
		assertEquals(init, ShadowJNILib.calls.subList(0, 4));
		// setup also resumes, yet only onStart follows the four start calls: the first resume
		// doesn't reach the engine.
		assertEquals(asList("onStart()"), ShadowJNILib.calls.subList(4, ShadowJNILib.calls.size()));

		ShadowJNILib.calls.clear();
		controller.pause().stop().restart().resume();
		// A newer activity takes over: the old one's calls no longer reach the engine.
		ActivityController<MainActivity> newer = Robolectric.buildActivity(MainActivity.class).create();
		controller.pause().stop().destroy();
		newer.destroy();
		// The second cycle is reported in full, this time with its resume; creating the newer
		// activity then repeats the four start calls.
		assertEquals(asList("onPause()", "onStop()", "onRestart()", "onStart()", "onResume()"), ShadowJNILib.calls.subList(0, 5));
		assertEquals(init, ShadowJNILib.calls.subList(5, 9));
		// Of the old activity's pause, stop and destroy and the newer one's destroy, a single
		// onDestroy is recorded.
		assertEquals(asList("onDestroy()"), ShadowJNILib.calls.subList(9, ShadowJNILib.calls.size()));
	}

	@Test
	public void keysReachTheEngineAtTheNextFrame()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		for (int code : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_SEARCH, KeyEvent.KEYCODE_HOME}) {
			// The activity consumes both the down and the up of each of the four keys.
			assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)));
			assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code)));
		}
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(KeyEvent.changeFlags(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK), KeyEvent.FLAG_CANCELED));
		// Calls made during dispatch are dropped here, so only what the frames send is checked.
		ShadowJNILib.calls.clear();

		activity.mView.onDrawFrame(null);
		activity.mView.onDrawFrame(null);
		// The eight key events and the cancelled back press yield three codes in all, each sent on
		// the first frame ahead of its step; the second frame sends only a step.
		assertEquals(asList("keyPress(-2)", "keyPress(-1)", "keyPress(-3)", "step()", "step()"), ShadowJNILib.calls);
	}

	@Test
	public void touchesReachTheEngine()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowJNILib.calls.clear();
		long now = SystemClock.uptimeMillis();
		activity.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
		activity.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 30, 40, 0));
		activity.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30, 40, 0));
		// The type is MotionEvent's action, 0 for down, 2 for move and 1 for up, for the single
		// pointer, whose id is 0.
		assertEquals(asList("touch(0, 0, 10.0, 20.0)", "touch(0, 2, 30.0, 40.0)", "touch(0, 1, 30.0, 40.0)"), ShadowJNILib.calls);
	}

	@Test
	public void accelerometerIsInstalledWhileResumedAndTurnedToTheDisplay()
	{
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		// The display is turned before the activity starts, since the listener's rotation is set
		// when it is installed.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The listener is read from the activity's field to check that it is the one registered
		// for the sensor.
		TfAccelerometerListener listener = (TfAccelerometerListener) controller.get().myAccelerometerListener;
		assertTrue(shadowOf(sm).hasListener(listener, accelerometer));

		ShadowJNILib.calls.clear();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).build());
		// At 90 degrees x and y become -y and x, so the reading 1, 2, 3 arrives as -2, 1, 3.
		assertEquals(asList("accelerometer(-2.0, 1.0, 3.0)"), ShadowJNILib.calls);

		controller.pause();
		// After a pause the listener is registered for no sensor at all.
		assertFalse(shadowOf(sm).hasListener(listener));
	}

	@Test
	public void surfaceChangeStoresTheScreenSize()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowJNILib.calls.clear();
		activity.mView.onSurfaceChanged(null, 480, 800);
		assertEquals(480, JNILib.screen_width);
		assertEquals(800, JNILib.screen_height);
		// The size is stored in JNILib as well as sent to the engine.
		assertEquals(asList("nativeResize(480, 800)"), ShadowJNILib.calls);
	}

	@Test
	public void rotationAndLocaleChangesKeepTheActivity()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		RuntimeEnvironment.setQualifiers("fr-rFR-land");
		controller.configurationChange();
		assertSame(activity, controller.get());
		assertFalse(ShadowJNILib.calls.contains("onDestroy()"));
		// A new language and landscape at once keep the same activity with no onDestroy, and the
		// new language code is logged under "tf".
		assertTrue(ShadowLog.getLogsForTag("tf").stream().anyMatch(log -> log.msg.equals("Language code is fr")));
	}
}
