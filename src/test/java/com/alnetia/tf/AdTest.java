/*
 * Checks how Ad places, shows, hides and removes a banner in the shared layout and reports each
 * load to the engine. Each test calls Ad, runs the main looper one task at a time or until idle,
 * then reads the banner's layout params and visibility and the calls recorded in
 * ShadowJNILib.calls.
 */
package com.alnetia.tf;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A 480x800 screen at density 1.5. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class AdTest
{
	@Before
	public void setUp()
	{
		Robolectric.setupActivity(MainActivity.class);
		// The size is given before any banner exists, since the expected margins depend on 480 by
		// 800; clearing next drops the calls made by the start and by this resize.
		JNILib.resize(480, 800);
		ShadowJNILib.calls.clear();
	}

	@After
	public void tearDown()
	{
		// The ad unit id is static and outlives a test, and the test without an id needs it null
		// again.
		Ad.MY_AD_UNIT_ID = null;
	}

	/** Runs the posted creation of the banner only, and returns it. */
	private static View createdBanner()
	{
		// Only the first queued task runs, so the answer to the banner's load, posted after it,
		// still waits and the banner can be seen hidden before it loads.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// The view just added is the layout's last child.
		return JNILib.root.getChildAt(JNILib.root.getChildCount() - 1);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerIsPlacedHiddenAndShownOnceLoaded()
	{
		Ad.MY_AD_UNIT_ID = "unit";
		int id = Ad.create_admob_advertisement(0, 0, 320, 50, 0);
		View banner = createdBanner();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		// 480 and 75 are the requested 320 and 50 times the density 1.5; 362 is (800 - 75) / 2
		// with the half dropped.
		assertEquals(asList(0, 362, 480, 75), asList(params.leftMargin, params.topMargin, params.width, params.height));

		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(asList("adAdmobLoadGood(" + id + ")"), ShadowJNILib.calls);

		Ad.hide_admob_advertisement(id);
		idle();
		((AdView) banner).loadAd(new AdRequest());
		idle();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		Ad.show_admob_advertisement(id);
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		Ad.remove_admob_advertisement(id);
		idle();
		assertNull(banner.getParent());
	}

	@Test
	public void bannerWithoutAnAdUnitIdFailsAndIsRemoved()
	{
		int id = Ad.create_admob_advertisement(0, 0, 320, 50, 0);
		View banner = createdBanner();
		idle();
		assertEquals(asList("adAdmobLoadBad(" + id + ")"), ShadowJNILib.calls);

		// A failed banner leaves the layout, and a later show leaves it invisible.
		assertNull(banner.getParent());
		Ad.show_admob_advertisement(id);
		idle();
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}

	@Test
	public void bannerLargerThanTheScreenEndsAtTheTopLeft()
	{
		Ad.create_admob_advertisement(100, -100, 400, 600, 0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) createdBanner().getLayoutParams();
		// 400 by 600 times 1.5 is 600 by 900, beyond the 480 by 800 screen on both axes, and the
		// margins must then be 0 whatever x and y were asked.
		assertEquals(asList(0, 0), asList(params.leftMargin, params.topMargin));
	}
}
