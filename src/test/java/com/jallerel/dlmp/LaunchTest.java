/*
 * Checks the launch path and how the sounds load. The first test checks that launching the app
 * ends on MenuActivity with all 40 sounds loaded. The second builds splash screens, recreates one
 * and backs out of another, then counts MenuActivity starts over 8 seconds and expects exactly
 * one. The third has several threads call SoundManager.getInstance at once, 50 times over, and
 * checks that 40 sounds are loaded after each round.
 */
package com.jallerel.dlmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jallerel.dlmp.ui.activities.MenuActivity;
import com.jallerel.dlmp.ui.activities.SplashScreenActivity;
import com.jallerel.dlmp.ui.managers.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherSplashLoadsSoundsAndOpensMenu() throws Exception {
		Activity shown = AppLauncher.launch();
		assertEquals(MenuActivity.class, shown.getClass());
		assertTrue(SoundManager.hasLoadedSounds);
		// 40 distinct sound keys across both kits and the extra sounds.
		assertEquals(40, SoundManager.sounds.size());
	}

	@Test
	public void aSplashLeftOrRebuiltOnRotationOpensNoMoreMenus() throws Exception {
		// recreate() destroys this splash and builds a new one, as a rotation does.
		ActivityController<SplashScreenActivity> rotated = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		rotated.recreate();
		// A third splash is closed with Back straight after it is built, so it must open no menu
		// either.
		Robolectric.buildActivity(SplashScreenActivity.class).setup().get().onBackPressed();
		// Each splash hands over 5 s after it was built, once the sounds are loaded.
		int menus = 0;
		// Watching for 8 s, well past the 5 s handover delay, catches any late menu start.
		for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			// The application's shadow collects starts made from every activity, including ones
			// already destroyed.
			Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (opened != null && opened.getComponent().getClassName().equals(MenuActivity.class.getName())) menus++;
		}
		assertEquals(1, menus);
	}

	@Test
	public void splashesLoadingTogetherLoadEachSoundOnce() throws Exception {
		// As the workers of a splash and of its rebuilt copy do, several threads ask for the sounds at once.
		for (int round = 0; round < 50; round++) {
			// Releasing the pool before each round makes every round load the sounds again from
			// empty.
			SoundManager.getInstance(RuntimeEnvironment.getApplication()).releaseSoundPool();
			Thread[] workers = new Thread[3];
			for (int i = 0; i < workers.length; i++) {
				workers[i] = new Thread(() -> SoundManager.getInstance(RuntimeEnvironment.getApplication()));
				workers[i].start();
			}
			// Joining every worker ensures all loads have finished before the count is read. 50
			// rounds give more chances for the threads to overlap.
			for (Thread worker : workers) worker.join();
			assertEquals(40, SoundManager.sounds.size());
		}
	}
}
