package com.jallerel.dlmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jallerel.dlmp.ui.activities.MenuActivity;
import com.jallerel.dlmp.ui.managers.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherSplashLoadsSoundsAndOpensMenu() throws Exception {
		Activity shown = AppLauncher.launch();
		assertEquals(MenuActivity.class, shown.getClass());
		assertTrue(SoundManager.hasLoadedSounds);
		assertEquals(40, SoundManager.sounds.size());
	}
}
