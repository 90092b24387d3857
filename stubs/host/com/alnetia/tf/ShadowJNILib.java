// Stand-in for libjni.so, the game's native engine, which is not here and not rebuilt. Under
// Robolectric it takes the place of every native method of JNILib: it records each call with its
// arguments, in order, and logs it, so that tests and the start show what the engine received.
package com.alnetia.tf;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(JNILib.class)
public class ShadowJNILib
{
	/** Each call as "name(arg, arg)", oldest first. */
	public static final List<String> calls = new ArrayList<String>();

	private static void call(String name, Object... args)
	{
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++)
			sb.append(i == 0 ? "" : ", ").append(args[i]);
		String call = sb.append(')').toString();
		Log.i("engine", call);
		calls.add(call);
	}

	@Implementation protected static void enterTextOnKeyboard(String text, int start, int removed, int added) { call("enterTextOnKeyboard", text, start, removed, added); }
	@Implementation protected static void enterTextOnKeyboardDone() { call("enterTextOnKeyboardDone"); }
	@Implementation protected static void musicFinished() { call("musicFinished"); }
	@Implementation protected static void soundLoaded(int sound_id) { call("soundLoaded", sound_id); }
	@Implementation protected static void init(String apk_path) { call("init", apk_path); }
	@Implementation protected static void onStart() { call("onStart"); }
	@Implementation protected static void onStop() { call("onStop"); }
	@Implementation protected static void onPause() { call("onPause"); }
	@Implementation protected static void onResume() { call("onResume"); }
	@Implementation protected static void onRestart() { call("onRestart"); }
	@Implementation protected static void onDestroy() { call("onDestroy"); }
	@Implementation protected static void touch(int id, int type, float x, float y) { call("touch", id, type, x, y); }
	@Implementation protected static void setUserDocumentsDir(String s) { call("setUserDocumentsDir", s); }
	@Implementation protected static void setApplicationDocumentsDir(String s) { call("setApplicationDocumentsDir", s); }
	@Implementation protected static void setLocales(String language, String country) { call("setLocales", language, country); }
	@Implementation protected static void adAdmobLoadGood(int ad_id) { call("adAdmobLoadGood", ad_id); }
	@Implementation protected static void adAdmobLoadBad(int ad_id) { call("adAdmobLoadBad", ad_id); }
	@Implementation protected static void webNodeLoadUrl(int node_id, String url) { call("webNodeLoadUrl", node_id, url); }
	@Implementation protected static void webNodePageFinished(int node_id, String url) { call("webNodePageFinished", node_id, url); }
	@Implementation protected static void webNodeReceivedError(int node_id, String description) { call("webNodeReceivedError", node_id, description); }
	@Implementation protected static void accelerometer(float x, float y, float z) { call("accelerometer", x, y, z); }
	@Implementation protected static void keyPress(int keycode) { call("keyPress", keycode); }
	@Implementation protected static void nativeResize(int screen_width, int screen_height) { call("nativeResize", screen_width, screen_height); }
	@Implementation protected static void step() { call("step"); }
}
