// The start: Robolectric, the app's host here, does what Android would: it creates, starts and
// resumes MainActivity, then plays the GL thread (a surface of 480x800, one frame). Run as the README
// says, it prints the app's log, with the engine stand-in's calls under the tag "engine".
package com.alnetia.tf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		activity.mView.onSurfaceCreated(null, null);
		activity.mView.onSurfaceChanged(null, 480, 800);
		activity.mView.onDrawFrame(null);
	}
}
