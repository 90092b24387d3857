/*
 * Drives the Java side of JNILib (music, sound effects, the on-screen keyboard, opening a link and
 * sending the task back) and checks Android's state through Robolectric's shadows together with
 * the engine calls recorded in ShadowJNILib.calls. setUp starts MainActivity so that the shared
 * layout JNILib.root exists, then clears the calls the start made.
 */
package com.alnetia.tf;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JNILibTest
{
	MainActivity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.setupActivity(MainActivity.class);
		ShadowJNILib.calls.clear();
	}

	@Test
	public void musicPlaysAnAssetAndReportsTheCurrentPlayersEnd()
	{
		// Every data source gets a length of 1000 ms and no preparation delay; Robolectric's
		// player needs such media info before it can prepare an asset.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		JNILib.music_load("music.wav");
		MediaPlayer first = JNILib.music_player;
		assertEquals(State.PREPARED, shadowOf(first).getState());
		JNILib.music_play();
		assertEquals(State.STARTED, shadowOf(first).getState());
		JNILib.music_pause();
		assertEquals(State.PAUSED, shadowOf(first).getState());
		JNILib.music_unpause();
		JNILib.music_set_volume(0.5f);
		// Unpausing starts the player again, and the volume is set alike on both channels.
		assertEquals(asList(State.STARTED, 0.5f, 0.5f), asList(shadowOf(first).getState(), shadowOf(first).getLeftVolume(), shadowOf(first).getRightVolume()));
		shadowOf(first).invokeCompletionListener();
		assertEquals(asList("musicFinished()"), ShadowJNILib.calls);

		JNILib.music_load("music.wav");
		// A second load ends the first player, and its completion then adds no further
		// musicFinished call.
		assertEquals(State.END, shadowOf(first).getState());
		shadowOf(first).invokeCompletionListener();
		assertEquals(asList("musicFinished()"), ShadowJNILib.calls);
		MediaPlayer second = JNILib.music_player;
		JNILib.music_stop();
		// Stopping both ends the player and clears the field.
		assertNull(JNILib.music_player);
		assertEquals(State.END, shadowOf(second).getState());
	}

	@Test
	public void soundsOpenTheAssetAfterTheFirstSlashAndReportLoads()
	{
		JNILib.sound_load("data/sfx/hit.wav");
		JNILib.sound_load("music.wav");
		// Neither load above may log an error; a path whose asset can't be opened returns 0 and
		// logs "sound_load error" under the tag "tf".
		assertFalse(ShadowLog.getLogsForTag("tf").stream().anyMatch(log -> log.msg.startsWith("sound_load error")));
		assertEquals(0, JNILib.sound_load("sfx/hit.wav"));
		assertTrue(ShadowLog.getLogsForTag("tf").stream().anyMatch(log -> log.msg.startsWith("sound_load error")));

		// The host loads file descriptors without a result, so a load by path stands in for one.
		SoundPool pool = ReflectionHelpers.getStaticField(JNILib.class, "sounds");
		// The pool is a private static field of JNILib, read by reflection so the test can drive
		// its load listener.
		ShadowSoundPool shadow = shadowOf(pool);
		int sound_id = pool.load("hit.wav", 1);
		shadow.notifyPathLoaded("hit.wav", false);
		// Only the successful load is reported; the failed one adds no soundLoaded call.
		shadow.notifyPathLoaded("hit.wav", true);
		assertEquals(asList("soundLoaded(" + sound_id + ")"), ShadowJNILib.calls);

		JNILib.sound_play(sound_id, 0.5f, true, 1.5f);
		ShadowSoundPool.Playback playback = shadow.getPathPlaybacks("hit.wav").get(0);
		// Looping arrives as -1, SoundPool's value for repeating without end; the volume goes to
		// both channels and the rate is passed as given.
		assertEquals(asList(0.5f, 0.5f, -1, 1.5f), asList(playback.leftVolume, playback.rightVolume, playback.loop, playback.rate));
	}

	@Test
	public void keyboardSendsTypedTextAndDoneToTheEngine()
	{
		InputMethodManager imm = (InputMethodManager) activity.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
		int children = JNILib.root.getChildCount();
		JNILib.keyboard_show();
		JNILib.keyboard_show();
		shadowOf(Looper.getMainLooper()).idle();
		// Two shows before the looper runs add only one text field.
		assertEquals(children + 1, JNILib.root.getChildCount());
		EditText field = (EditText) JNILib.root.getChildAt(JNILib.root.getChildCount() - 1);
		assertTrue(shadowOf(imm).isSoftInputVisible());

		field.setText("hi");
		field.append("\n");
		// A typed newline hides the soft keyboard and is itself sent in no enterTextOnKeyboard
		// call.
		assertFalse(shadowOf(imm).isSoftInputVisible());
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Setting "hi" is reported as start 0, 0 removed and 2 added; the newline and the done
		// action each send one done.
		assertEquals(asList("enterTextOnKeyboard(hi, 0, 0, 2)", "enterTextOnKeyboardDone()", "enterTextOnKeyboardDone()"), ShadowJNILib.calls);

		JNILib.keyboard_hide();
		JNILib.keyboard_show();
		shadowOf(Looper.getMainLooper()).idle();
		// Hiding and then showing replaces the field: the old one leaves the layout and a new one
		// takes its place, so the child count is unchanged.
		assertNull(field.getParent());
		assertEquals(children + 1, JNILib.root.getChildCount());
		assertNotSame(field, JNILib.root.getChildAt(JNILib.root.getChildCount() - 1));
	}

	@Test
	public void openUrlStartsANewTaskAndDeactivateMovesItBack()
	{
		JNILib.open_url("http://localhost/");
		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://localhost/"), intent.getData());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		JNILib.system_deactivate_task();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}
}
