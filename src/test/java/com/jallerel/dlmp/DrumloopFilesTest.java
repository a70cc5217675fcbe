/*
 * Parses every drumloop resource the DrumloopManager lists and checks each one. It checks that
 * titles are unique and free of underscores, that the bar length matches the time signature, and
 * that the BPM is in range. It also checks that every tick is inside the loop and every drum name
 * has a loaded sound in one of the kits. The last check counts the distinct titles.
 */
package com.jallerel.dlmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jallerel.dlmp.models.Drumloop;
import com.jallerel.dlmp.ui.managers.DrumloopManager;
import com.jallerel.dlmp.ui.managers.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DrumloopFilesTest {

	@Test
	public void everyListedLoopReadsIntoAPlayableDrumloop() {
		DrumloopManager manager = DrumloopManager.getInstance(RuntimeEnvironment.getApplication());
		// Creates the SoundManager instance so its static sounds map is filled before drum names
		// are looked up in it.
		SoundManager.getInstance(RuntimeEnvironment.getApplication());
		Map<String, Integer> fileOfTitle = new HashMap<String, Integer>();
		for (Integer rId : manager.getAllDrumloops().values()) {
			Drumloop loop = manager.readXml(rId);
			assertNotNull("unreadable " + rId, loop);
			String title = loop.getTitle();
			// Playlist entries join title and BPM with "_", so an underscore in a title would make
			// an entry ambiguous.
			assertFalse(title, title.contains("_"));
			Integer other = fileOfTitle.put(title, rId);
			// The same file listed under two keys passes. Two different files sharing a title
			// fail.
			assertTrue("title used by two files: " + title, other == null || other.equals(rId));
			String[] time = loop.getTime().split("/");
			// For time "4/4" and 6 ticks per beat, the loop must have 24 ticks.
			assertEquals(title, Integer.parseInt(time[0]) * loop.getTicksInBeat(), loop.getTicksInLoop());
			assertTrue(title, loop.getRecommendedBPM() >= 20 && loop.getRecommendedBPM() <= 400);
			// Checks the main loop and both rolls by the same rules. A raw array is used because
			// Java cannot create a generic array.
			for (TreeMap<Integer, List<String>> ticks : new TreeMap[] { loop.getMainLoop(), loop.getDrumRoll1(), loop.getDrumRoll2() }) {
				for (Map.Entry<Integer, List<String>> tick : ticks.entrySet()) {
					assertTrue(title + " tick " + tick.getKey(), tick.getKey() >= 0 && tick.getKey() < loop.getTicksInLoop());
					for (String drum : tick.getValue()) {
						// A drum name passes if either the standard kit or the jazz kit has a
						// sound for it.
						assertTrue(title + " " + drum, SoundManager.sounds.containsKey(SoundManager.STD_KIT_PREFIX + drum)
								|| SoundManager.sounds.containsKey(SoundManager.JAZZ_KIT_PREFIX + drum));
					}
				}
			}
		}
		assertEquals(161, fileOfTitle.size());
	}
}
