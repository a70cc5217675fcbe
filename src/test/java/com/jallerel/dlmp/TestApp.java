package com.jallerel.dlmp;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jallerel.dlmp.ui.activities.PlayActivity;
import com.jallerel.dlmp.ui.managers.SoundManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

/** The app keeps state in statics, which outlive a test: these reset it and read what it played. */
public class TestApp {

	public static void reset() throws Exception {
		// The flag is private, so it is reached by reflection. It is static, so it is set on null.
		Field fromPlaylist = PlayActivity.class.getDeclaredField("isFromPlaylist");
		fromPlaylist.setAccessible(true);
		fromPlaylist.set(null, false);
		PlayActivity.isSevenInchTablet = false;
		PlayActivity.isTenInchTablet = false;
		// The device's music volume, which the SoundManager reads when it is built.
		RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		// A released pool makes the next screen build a SoundManager on this test's context.
		SoundManager.getInstance(RuntimeEnvironment.getApplication()).releaseSoundPool();
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Number of times the sound was played at a volume that can be heard. */
	public static synchronized int audible(int rawId) throws Exception {
		int n = 0;
		// A playback at volume 0 was issued but would not be heard, so it is not counted.
		for (ShadowSoundPool.Playback p : pool().getResourcePlaybacks(rawId))
			if (p.leftVolume > 0) n++;
		return n;
	}

	public static ShadowSoundPool pool() throws Exception {
		// The pool is a private static of SoundManager, so it is read with no instance.
		Field f = SoundManager.class.getDeclaredField("mSoundPool");
		f.setAccessible(true);
		return shadowOf((SoundPool) f.get(null));
	}

	/** Lets the drum loop thread run for ms, running what it posts to the screen. */
	public static void play(long ms) throws Exception {
		// This uses wall time because the loop thread runs in real time. A run can exceed ms by up
		// to one 20 ms pause.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
