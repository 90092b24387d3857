/*
 * Exposes Android audio, text input, intents and screen size to the native library loaded in the
 * static block, and declares the native callbacks Java uses to report back. Music runs through one
 * MediaPlayer held in music_player. Sound effects use a shared SoundPool whose asynchronous loads
 * are reported through onLoadComplete. Keyboard text arrives through an off-screen EditText that
 * is created and removed on main_handler's thread. Key presses are queued by add_keypress and
 * reach native code only when send_keypresses is called, and screen_width and screen_height are
 * also read by Ad to place ads.
 */
package com.alnetia.tf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Static bridge between the native library and Android audio, input and intents. An instance
 * exists only to serve as the music completion and sound load listener.
 */
public class JNILib implements MediaPlayer.OnCompletionListener, SoundPool.OnLoadCompleteListener
{
	public static int screen_width, screen_height;
	public static Application app;
	public static Handler main_handler;
	public static ViewGroup root;

	static {
		/* This call causes the native .so to be loaded into memory */
		System.loadLibrary("jni");
	}

	/**
	 * Up to 40 streams play at once. A JNILib instance is registered as the load listener because
	 * onLoadComplete is an instance method.
	 */
	private static SoundPool sounds = new SoundPool(40, AudioManager.STREAM_MUSIC, 0);
	static {
		sounds.setOnLoadCompleteListener(new JNILib());
	}

	/**
	 * Guarded by the class lock through the two synchronized methods, so presses queued from the
	 * UI thread are neither lost nor replayed while another thread drains the list.
	 */
	static ArrayList<KeyPress> key_presses = new ArrayList<KeyPress>();
	public static synchronized void add_keypress(int key_code) {
		KeyPress kp = new KeyPress();
		kp.key_code = key_code;
		key_presses.add(kp);
	}
	
	/**
	 * Forwards presses in the order they were queued, then clears the list inside the same lock.
	 */
	public static synchronized void send_keypresses() {
		for (int i=0; i<key_presses.size(); i++) {
			KeyPress kp = key_presses.get(i);
			keyPress(kp.key_code);
		}
		key_presses.clear();
	}

	/**
	 * Needs app to be set first, since getDir is called on it. Both document dirs point at the
	 * same app-private directory, and the locale is passed as separate language and country codes,
	 * for example "en" and "US".
	 */
	public static void init_lib(String apk_path)
	{
		Log.d("tf", "JNILib.init_lib");
		init(apk_path);
		File p = app.getDir("files", 0);
		setUserDocumentsDir(p.toString());
		setApplicationDocumentsDir(p.toString());
		Locale default_locale = Locale.getDefault();
		Log.d("tf", "country " + default_locale.getCountry());
		Log.d("tf", "language " + default_locale.getLanguage());
		setLocales(default_locale.getLanguage(), default_locale.getCountry());
	}

	public static void resize(int width, int height)
	{
		// Stored before native code is notified, so Ad's coordinate conversion uses the current
		// size.
		screen_width = width;
		screen_height = height;
		nativeResize(screen_width, screen_height);
	}

	public static MediaPlayer music_player = null;

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Only the current player counts, so a completion from a replaced player never reaches
		// musicFinished.
		if (mp == music_player)
		{
			musicFinished();
		}
	}

	/**
	 * Any previous track is stopped first. If the asset cannot be opened or prepared, the new
	 * player is released and music_player is left null.
	 */
	public static void music_load(String fname) {
		if (music_player != null)
			music_stop();
		music_player = new MediaPlayer();
		Log.d("tf", "music_load " + fname);
		AssetManager am = app.getAssets();
		try {
			AssetFileDescriptor afd = am.openFd(fname);
			try {
				// setDataSource lets the caller close the asset descriptor once it returns, so the
				// finally block can close it before prepare.
				music_player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			} finally {
				afd.close();
			}
			music_player.setOnCompletionListener(new JNILib());
			// prepare is synchronous, so music_play can start the track right after music_load
			// returns.
			music_player.prepare();
		} catch (IOException e) {
			Log.e("tf", "music_player error: " + e.toString());
			music_player.release();
			music_player = null;
		}
	}

	public static void music_play() {
		if (music_player == null) {
			return;
		}
		music_player.start();
	}

	public static void music_pause() {
		if (music_player == null) {
			return;
		}
		Log.d("tf", "music pause.");
		music_player.pause();
	}

	public static void music_unpause() {
		if (music_player == null) {
			return;
		}
		Log.d("tf", "music unpause.");
		// start resumes from the position where pause stopped.
		music_player.start();
	}

	public static void music_stop() {
		if (music_player == null) {
			return;
		}
		Log.d("tf", "music stop.");
		// Released and nulled, so later music calls return early until music_load runs again.
		music_player.stop();
		music_player.release();
		music_player = null;
	}

	public static void music_set_volume(float volume) {
		if (music_player == null) {
			return;
		}
		music_player.setVolume(volume, volume);
	}

	public static int sound_load(String fname) {
		Log.d("sound_load", fname);
		AssetManager am = app.getAssets();
		try {
			// Drops everything up to the first slash, so "data/boom.ogg" opens "boom.ogg". With no
			// slash, indexOf gives -1 and the whole name is used.
			AssetFileDescriptor afd = am.openFd(fname.substring(fname.indexOf('/') + 1));
			try {
				// Returns the pool's sound id at once, although the sample may still be loading
				// until onLoadComplete reports it. Any exception makes the method return 0.
				return sounds.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1);
			}
			finally {
				afd.close();
			}
		}
		catch ( Exception e) {
			Log.e("tf", "sound_load error: " + e.toString());
			return 0;
		}
	}
	/**
	 * Returns the stream id that the stop, pause and unpause methods take. A loop count of -1
	 * repeats until the stream is stopped.
	 */
	public static int sound_play(int sound_id, float volume, boolean repeat, float pitch) {
		// play(soundID, volume, volume, lowest priority, number repetitions, rate)
		return sounds.play(sound_id, volume, volume, 0, repeat ? -1 : 0, pitch);
	}

	public static void sound_stop(int stream_id) {
		Log.d("tf", "java: stopping stream id " + stream_id);
		sounds.stop(stream_id);
	}

	public static void sound_pause(int stream_id) {
		Log.d("tf", "java: pausing stream id " + stream_id);
		sounds.pause(stream_id);
	}

	public static void sound_unpause(int stream_id) {
		Log.d("tf", "java: unpausing stream id " + stream_id);
		sounds.resume(stream_id);
	}

	public static void sound_unload(int sound_id) {
		sounds.unload(sound_id);
	}
	
	public static void sound_set_pitch(int sound_id, float pitch) {
		sounds.setRate(sound_id, pitch);
	}

	public static void sound_set_looping(int sound_id, boolean repeat) {
		sounds.setLoop(sound_id, repeat ? -1 : 0);
	}

	public static void sound_set_volume(int sound_id, float volume) {
		sounds.setVolume(sound_id, volume, volume);
	}

	public void onLoadComplete(SoundPool sp, int sound_id, int status)
	{
		Log.d("tf", "Sound status " + status + " for sound id " + sound_id + ".");
		// Status 0 means success. Failed loads are only logged, so native code never hears of
		// them.
		if (status == 0)
		{
			soundLoaded(sound_id);
		}
	}
	
	/**
	 * Non-null while an input field is in root. It is read and written only on the main thread,
	 * inside posted runnables.
	 */
	private static EditText the_keyboard = null;

	/**
	 * The guard runs on the main thread, after any show or hide posted before it, so repeated
	 * shows make one field and a show right after a hide makes a fresh one.
	 */
	public static void keyboard_show() {
		Log.d("tf", "keyboard_show");
		main_handler.post(new Runnable() {
			public void run() {
				if (the_keyboard != null) {
					return;
				}
				Log.d("tf", "Going to create a new EditText");
				final EditText et = new EditText(app);
				et.setSingleLine();
				et.setImeOptions(EditorInfo.IME_ACTION_DONE);
				et.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
						Log.d("tf", "afterTextChanged");									
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						Log.d("tf", "beforeTextChanged");	
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						Log.d("tf", "onTextChanged " + s + " " + start + " " + before + " " + count);
						String ss = s.toString();
						// A positive count with a newline at start means the edit inserted an
						// enter, and it is not forwarded as text. Example: typing "a" at index 3
						// arrives as start 3, before 0, count 1 and reaches enterTextOnKeyboard as
						// removed 0, added 1.
						if (count > 0 && ss.charAt(start) == '\n') {
							/* Treat an enter character as done pressed. */
							Log.d("tf", "enter pressed!");
							JNILib.enterTextOnKeyboardDone();
							InputMethodManager in = (InputMethodManager)app.getSystemService(Context.INPUT_METHOD_SERVICE);
							in.hideSoftInputFromWindow(et.getApplicationWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);								
						}
						else {
							enterTextOnKeyboard(ss, start, before, count);
						}
					}						
				});
				et.setLongClickable(false);
				et.setFocusable(true);
				et.setFocusableInTouchMode(true);
				/* The text field is placed off screen; it only collects keyboard input. */
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1000, 100);
				params.leftMargin = 10000;
				params.topMargin = 200;
				root.addView(et, params);
				et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
					{
						Log.d("tf", "UNKNOWN EDITOR ACTION" + actionId);
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							Log.d("tf", "keyboard done!");
							JNILib.enterTextOnKeyboardDone();
							InputMethodManager in = (InputMethodManager)app.getSystemService(Context.INPUT_METHOD_SERVICE);
							in.hideSoftInputFromWindow(et.getApplicationWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						// Returning false lets the editor's default handling of the action run as
						// well.
						return false;
					}						
				});
				et.requestFocus();
				InputMethodManager in = (InputMethodManager)app.getSystemService(Context.INPUT_METHOD_SERVICE);
				in.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
				// Set last, so the guard above sees the field only once it is fully built.
				the_keyboard = et;
				Log.w("tf", "Done creating EditText");
			}
		});
	}

	public static void keyboard_hide() {
		Log.d("tf", "keyboard_hide");
		main_handler.post(new Runnable() {
			public void run() {
				// Clearing the field lets the next keyboard_show build a new one.
				root.removeView(the_keyboard);
				the_keyboard = null;
			}
		});
	}

	public static void open_url(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		// app is an Application context rather than an Activity, so starting an activity from it
		// needs the new-task flag.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		app.startActivity(i);
	}

	public static void system_deactivate_task() {
		Log.d("tf", "Deactivating current activity.");
		if( TfActivity.main_activity != null )
		{
			// Sends the whole task to the background without finishing the activity.
			TfActivity.main_activity.moveTaskToBack(true);
		}
	}

	public static void set_framerate(int fr) {
		Log.d("tf", "java: set_framerate " + fr);
		// Only stored here. get_framerate returns 0 until this is first called.
		framerate = fr;
	}

	public static int get_framerate() {
		return framerate;
	}

	/**
	 * Implemented in the library loaded above. The private ones are reached only through this
	 * class: keyPress only via send_keypresses, and soundLoaded only after a successful load.
	 */
	public static native void enterTextOnKeyboard(String text, int start, int removed, int added);
	public static native void enterTextOnKeyboardDone();
	private static native void musicFinished();
	private static native void soundLoaded(int sound_id);
	public static native void init(String apk_path);
	public static native void onStart();
	public static native void onStop();
	public static native void onPause();
	public static native void onResume();
	public static native void onRestart();
	public static native void onDestroy();
	public static native void touch(int id, int type, float x, float y);
	private static native void setUserDocumentsDir(String s);
	private static native void setApplicationDocumentsDir(String s);
	private static native void setLocales(String language, String country);	
	public static native void adAdmobLoadGood(int ad_id);
	public static native void adAdmobLoadBad(int ad_id);
	public static native void webNodeLoadUrl(int node_id, String url);
	public static native void webNodePageFinished(int node_id, String url);
	public static native void webNodeReceivedError(int node_id, String description);
	public static native void accelerometer(float x, float y, float z);
	private static native void keyPress(int keycode);
	private static native void nativeResize(int screen_width, int screen_height);
	public static native void step();

	private static int framerate = 0;
}
