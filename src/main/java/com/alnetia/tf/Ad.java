/*
 * Places banner ads over the game's layout for native code and addresses each ad by an int id.
 * Every create, show, hide and remove call posts its view work to main_handler, so activity,
 * main_handler and view_group must be set before the first call. ad_id_to_view is the only link
 * between ids and views. TfAdListener maps load results back to ids, reports them to the native
 * library, drops ads that fail to load and makes each ad visible when its first ad arrives.
 */
package com.alnetia.tf;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Ad {
	public static String MY_AD_UNIT_ID;
	public static Activity activity;
	public static Handler main_handler;
	public static RelativeLayout view_group;
	/**
	 * Ids start at 1 because of the pre-increment, so 0 is free to mean failure or not found.
	 */
	public static int next_ad_id = 0;
	/**
	 * Concurrent because entries are added on the main thread but read and removed from whichever
	 * thread calls show, hide or remove.
	 */
	public static Map<Integer, com.google.ads.Ad> ad_id_to_view = new ConcurrentHashMap<Integer, com.google.ads.Ad>();
	public static TfAdListener ad_listener = new TfAdListener();

	/**
	 * Returns the id at once, before the view exists. The map entry appears only when the posted
	 * runnable runs, so show, hide or remove calls made before then find nothing and do nothing.
	 */
	public static int create_admob_advertisement(float x, float y, float w, float h, float deg) {
		Log.d ("tf", "ad: creating new ad for activity" + activity);
		Log.d ("tf", "x " + x + " y " + y + " w " + w + " h " + h + " deg " + deg);
		final int ad_id = ++next_ad_id;

		/* Convert from centered game coordinates to top-left screen pixels. */
		float density = activity.getResources().getDisplayMetrics().density;
		Log.d("tf", "ad: density of pixels is " + density + ".");
		// Game coordinates have their origin at the screen centre with y pointing up. Example: on
		// a 480x800 screen with density 1.5, x=0, y=0, w=320 and h=50 give real_x = 240 - 240 = 0
		// and real_y = 400 - 37.5 = 362.5, with ad_w 480 and ad_h 75.
		float real_x = (x + JNILib.screen_width / 2.0f) - (w / 2.0f) * density;
		float real_y = (JNILib.screen_height / 2.0f - y) - (h / 2.0f) * density;
		Log.d("tf", "ad: position real x " + real_x + " y " + real_y);

		final float ad_w = w * density;
		final float ad_h = h * density;

		// Clamping keeps the whole banner on screen. The max steps run last, so a banner larger
		// than the screen is pinned to 0 rather than given a negative margin.
		real_y = Math.min(JNILib.screen_height - ad_h, real_y);
		real_x = Math.min(JNILib.screen_width - ad_w, real_x);
		real_y = Math.max(0, real_y);
		real_x = Math.max(0, real_x);
		Log.d("tf", "ad: position fixed x " + real_x + " y" + real_y);

		final float ad_x = real_x;
		final float ad_y = real_y;
		Log.d("tf", "ad: position x " + ad_x + " y " + ad_y);
		Log.d("tf", "ad: size w " + ad_w + " h " + ad_h);

		try {
			Log.d("tf", "main_handler " + main_handler);		
			main_handler.post(new Runnable() {
				public void run() {
					Log.d("tf", "Going to create a new ad.");
					// Created invisible. It becomes visible through show_admob_advertisement or
					// through the listener's first onReceiveAd.
					AdView av = new TfAdView(activity, AdSize.BANNER, MY_AD_UNIT_ID);
					av.setVisibility(View.INVISIBLE);
					av.setAdListener(ad_listener);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)ad_w, (int)ad_h);
					params.leftMargin = (int)ad_x;
					params.topMargin = (int)ad_y;
					view_group.addView(av, params);
					ad_id_to_view.put(ad_id, av);
					av.loadAd(new AdRequest());
					Log.d("tf", "Done creating new ad.");
				}
			});
		} catch (Exception ex) {
			Log.w("tf", "Caught an exception: " + ex.toString());
			ex.printStackTrace();
			// If posting throws, for example while main_handler is still null, 0 is returned and
			// the id just taken stays unused.
			return 0;
		}
		return ad_id;
	}

	public static void remove_admob_advertisement(final int ad_id) {
		// Removing from the map at once stops later show and hide calls and listener lookups from
		// reaching this view, even before the posted removal runs.
		final AdView av = (AdView)ad_id_to_view.remove(ad_id);
		if (av != null) {
			main_handler.post(new Runnable() {
				public void run() {
					view_group.removeView(av);
				}
			});
		}	
	}
	
	public static void show_admob_advertisement(int ad_id) {
		final AdView av = (AdView)ad_id_to_view.get(ad_id);
		if (av != null) {
			main_handler.post(new Runnable() {
				public void run() {
					av.setVisibility(View.VISIBLE);					
				}
			});
		}		
	}

	public static void hide_admob_advertisement(int ad_id) {
		final AdView av = (AdView)ad_id_to_view.get(ad_id);
		if (av != null) {
			main_handler.post(new Runnable() {
				public void run() {
					av.setVisibility(View.INVISIBLE);					
				}
			});
		}		
	}
	
	private static class TfAdListener implements AdListener {
		/**
		 * Ids whose first ad has arrived. Only the listener callbacks touch this set.
		 */
		private final Set<Integer> received_ad_ids = new HashSet<Integer>();

		/**
		 * Linear search by identity. Returns 0 when the view has already left the map, which makes
		 * both load callbacks ignore it.
		 */
		private int get_ad_id(com.google.ads.Ad adView) {
			for (Map.Entry<Integer, com.google.ads.Ad> entry : ad_id_to_view.entrySet()) {
				if (entry.getValue() == adView) {
					return entry.getKey();
				}
			}
			return 0;
		}

		public void onDismissScreen(com.google.ads.Ad ad) {
			Log.d("tf", "onDismissScreen");	
		}

		public void onFailedToReceiveAd(com.google.ads.Ad adView, AdRequest.ErrorCode error) {
			Log.d ("tf", "onFailedToReceiveAd " + error.toString());
			int ad_id = get_ad_id(adView);
			if (ad_id != 0) {
				JNILib.adAdmobLoadBad(ad_id);
				// The map entry is dropped and the view leaves view_group.
				remove_admob_advertisement(ad_id);
			}
		}

		public void onLeaveApplication(com.google.ads.Ad ad) {
			Log.d("tf", "onLeaveApplication");
		}

		public void onPresentScreen(com.google.ads.Ad ad) {
			Log.d("tf", "onPresentScreen");
		}

		public void onReceiveAd(com.google.ads.Ad adView) {
			Log.d ("tf", "onReceiveAd");
			int ad_id = get_ad_id(adView);
			if (ad_id != 0) {
				// The banner is shown when it first loads, even if hide_admob_advertisement was
				// called before that; later refreshes keep the game's show or hide.
				JNILib.adAdmobLoadGood(ad_id);
				if (received_ad_ids.add(ad_id))
					((AdView)adView).setVisibility(View.VISIBLE);
			}
		}
	}
}
