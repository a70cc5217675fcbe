/*
 * Checks playlists from the play screen through to what is stored. Each test rebuilds PlayActivity
 * after TestApp.reset(). Many store a playlist "Gig" through PlaylistJSON and open it with the
 * change-loop dialog, which starts PlaylistActivity. Each test then taps, drags or removes rows
 * and reads back both the play screen's fields and the JSON stored under "Gig". This covers
 * choosing from all loops, adding to playlists, playing a row at its BPM, next and previous,
 * reordering, and removing a loop or the whole playlist.
 */
package com.jallerel.dlmp;

import static com.jallerel.dlmp.TestApp.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallerel.dlmp.models.PlaylistJSON;
import com.jallerel.dlmp.ui.activities.DrumloopListActivity;
import com.jallerel.dlmp.ui.activities.MenuActivity;
import com.jallerel.dlmp.ui.activities.PlayActivity;
import com.jallerel.dlmp.ui.activities.PlaylistActivity;
import com.jallerel.dlmp.ui.managers.DrumloopManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	/**
	 * storeGig puts loop i at BPM 100 + i, so it can store at most these 12.
	 */
	private static final String[] LOOPS = { "Rock Pattern One", "Jazz Waltz", "Funk Pattern One", "Tango", "Mambo",
			"Twist", "Motown", "Dance", "Bachata", "Beguine", "Merengue", "Rhumba" };
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<PlayActivity> controller;
	private PlayActivity play;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		// Each test starts from a freshly built play screen, after the stored state has been
		// reset.
		controller = Robolectric.buildActivity(PlayActivity.class).setup();
		play = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause();
	}

	/** Stores the playlist "Gig" with the first n loops, loop i at BPM 100 + i. */
	private void storeGig(int n) {
		TreeMap<String, String> loops = new TreeMap<String, String>();
		// Keys run "0" to "n-1" in play order. Each value is "title_bpm", for example "Jazz
		// Waltz_101" at index 1.
		for (int i = 0; i < n; i++) loops.put("" + i, LOOPS[i] + "_" + (100 + i));
		PlaylistJSON.savePlaylistObjectViaJSON("Gig", loops, app);
		// The change-loop and add dialogs list only names in this set, so the playlist is
		// registered here as well.
		prefs().edit().putStringSet(MenuActivity.KEY_PLAYLIST_SET, new HashSet<String>(Arrays.asList("Gig"))).commit();
	}

	private Map<String, String> gig() {
		return PlaylistJSON.openPlaylistMapFromPrefs("Gig", app);
	}

	private String shown(int id) {
		return ((TextView) play.findViewById(id)).getText().toString();
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the playlist screen as "Change Drum Loop" does. */
	private PlaylistActivity openGig() {
		play.findViewById(R.id.drumLoopChangeButton).performClick();
		// Item 0 is "All Drumloops", so item 1 is the first playlist, which is "Gig".
		shadowOf(dialog()).clickOnItem(1);
		Intent opened = shadowOf(play).getNextStartedActivity();
		assertEquals(PlaylistActivity.class.getName(), opened.getComponent().getClassName());
		PlaylistActivity list = Robolectric.buildActivity(PlaylistActivity.class, opened).setup().get();
		// Lets the fragment attach and the rows lay out, so view holders exist.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list;
	}

	private RecyclerView.ViewHolder row(PlaylistActivity list, int position) {
		RecyclerView rows = (RecyclerView) ((ViewGroup) list.findViewById(R.id.content)).getChildAt(0);
		// Returns null for a position that has not been laid out.
		return rows.findViewHolderForAdapterPosition(position);
	}

	@Test
	public void allDrumloopsOpensTheFullListAndTheTappedLoopIsShown() {
		storeGig(1);
		play.findViewById(R.id.drumLoopChangeButton).performClick();
		// The full list always comes first, followed by each stored playlist.
		assertArrayEquals(new CharSequence[] { "All Drumloops", "Gig" }, shadowOf(dialog()).getItems());
		shadowOf(dialog()).clickOnItem(0);
		Intent opened = shadowOf(play).getNextStartedActivity();
		DrumloopListActivity all = Robolectric.buildActivity(DrumloopListActivity.class, opened).setup().get();
		ListView list = (ListView) all.findViewById(R.id.drumloopListView);
		assertEquals(DrumloopManager.getInstance(app).getAllDrumloops().size(), list.getCount());
		int waltz = DrumloopManager.getInstance(app).getPositionWithinAllLoops("Jazz Waltz");
		// The list position is the loop's place in the full list, the same index open() uses.
		list.performItemClick(null, waltz, waltz);
		assertTrue(all.isFinishing());
		// The play screen picks up the chosen index when it resumes.
		controller.pause().resume();
		assertEquals("Jazz Waltz", shown(R.id.drumLoopTextView));
	}

	@Test
	public void addToPlaylistCreatesANewPlaylistOrAppendsToAStoredOne() {
		String title = shown(R.id.drumLoopTextView), bpm = shown(R.id.bpmText);
		// SharedPreferences writes only what it sees change.
		final List<String> changed = new ArrayList<String>();
		SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				changed.add(key);
			}
		};
		prefs().registerOnSharedPreferenceChangeListener(listener);
		for (String name : new String[] { "Gig", "Practice" }) {
			play.findViewById(R.id.addToPlaylistImageView).performClick();
			CharSequence[] items = shadowOf(dialog()).getItems();
			// Creating a new playlist is always the last choice, after the stored playlists.
			assertEquals("Create New Playlist", items[items.length - 1]);
			shadowOf(dialog()).clickOnItem(items.length - 1);
			((EditText) shadowOf(dialog()).getView()).setText(name);
			press(DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals(2, Collections.frequency(changed, MenuActivity.KEY_PLAYLIST_SET));
		play.findViewById(R.id.addToPlaylistImageView).performClick();
		assertArrayEquals(new CharSequence[] { "Gig", "Practice", "Create New Playlist" }, shadowOf(dialog()).getItems());
		// Creating "Gig" stored the loop as entry "0", and choosing "Gig" now appends it as entry
		// "1".
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(title + "_" + bpm, gig().get("0"));
		assertEquals(title + "_" + bpm, gig().get("1"));
		// "Practice" holds only the entry made when it was created.
		assertEquals(1, PlaylistJSON.openPlaylistMapFromPrefs("Practice", app).size());
	}

	@Test
	public void aTappedPlaylistRowPlaysThatLoopAtThePlaylistBpm() {
		storeGig(12);
		PlaylistActivity list = openGig();
		{
			// Row 2 shows LOOPS[2] with its stored BPM of 102.
			View row = row(list, 2).itemView;
			assertEquals(LOOPS[2], ((TextView) row.findViewById(R.id.drumLoopTextView)).getText());
			assertEquals("BPM: 102", ((TextView) row.findViewById(R.id.bpmTextView)).getText());
			assertEquals("Style: Funk", ((TextView) row.findViewById(R.id.styleTextView)).getText());
			assertEquals("Time: 4/4", ((TextView) row.findViewById(R.id.timeTextView)).getText());
			row.findViewById(R.id.drumLoopTextView).performClick();
		}
		// Tapping a row closes the list, and the play screen takes the loop when it resumes.
		assertTrue(list.isFinishing());
		controller.pause().resume();
		assertEquals(LOOPS[2], shown(R.id.drumLoopTextView));
		assertEquals("102", shown(R.id.bpmText));
		// In playlist mode the title names the playlist, and the next and previous buttons appear.
		assertEquals("Playlist Gig", shown(R.id.tvTitle));
		assertEquals(View.VISIBLE, play.findViewById(R.id.nextLoopButton).getVisibility());
		assertEquals(View.VISIBLE, play.findViewById(R.id.previousLoopButton).getVisibility());
	}

	@Test
	public void nextWrapsPreviousStopsAtTheFirstAndBpmChangesAreStoredInTheEntry() {
		storeGig(3);
		row(openGig(), 1).itemView.findViewById(R.id.drumLoopTextView).performClick();
		controller.pause().resume();
		// From entry 1, next goes to entry 2 and shows its stored BPM of 102.
		play.findViewById(R.id.nextLoopButton).performClick();
		assertEquals(LOOPS[2], shown(R.id.drumLoopTextView));
		assertEquals("102", shown(R.id.bpmText));
		// From the last entry, next wraps around to entry 0.
		play.findViewById(R.id.nextLoopButton).performClick();
		assertEquals(LOOPS[0], shown(R.id.drumLoopTextView));
		// At entry 0, previous stays there and does not wrap.
		play.findViewById(R.id.previousLoopButton).performClick();
		assertEquals(LOOPS[0], shown(R.id.drumLoopTextView));
		// Two presses up and one down take entry 0 from 100 to 101. That value is written into
		// entry 0 only, and entry 1 keeps its own 101.
		play.findViewById(R.id.plus_button).performClick();
		play.findViewById(R.id.plus_button).performClick();
		play.findViewById(R.id.minus_button).performClick();
		assertEquals(LOOPS[0] + "_101", gig().get("0"));
		assertEquals(LOOPS[1] + "_101", gig().get("1"));
		// Back from another screen, such as the options, the changed BPM stays.
		controller.pause().resume();
		assertEquals("101", shown(R.id.bpmText));
	}

	@Test
	public void draggingARowByItsHandleReordersAndStoresThePlaylist() {
		storeGig(3);
		PlaylistActivity list = openGig();
		RecyclerView rows = (RecyclerView) row(list, 0).itemView.getParent();
		View first = row(list, 0).itemView, handle = first.findViewById(R.id.handle);
		// The handle's middle, where its word lies over it.
		int[] at = new int[2], origin = new int[2];
		handle.getLocationInWindow(at);
		rows.getLocationInWindow(origin);
		// Converted from window coordinates to coordinates inside the RecyclerView, which are what
		// it receives.
		float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Six moves of a quarter row each go 1.5 rows down, with idle time after each so
		// ItemTouchHelper can process the drag.
		for (int step = 1; step <= 6; step++) {
			rows.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() / 4f, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 1.5f * first.getHeight(), 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Row 0 moved below row 1, so the stored order is swapped and each entry keeps its own
		// BPM.
		assertEquals(LOOPS[1] + "_101", gig().get("0"));
		assertEquals(LOOPS[0] + "_100", gig().get("1"));
		assertEquals(LOOPS[2] + "_102", gig().get("2"));
		// The moved row, tapped where it now stands, plays on from there.
		row(list, 1).itemView.findViewById(R.id.drumLoopTextView).performClick();
		controller.pause().resume();
		// Starting from position 1, next plays the entry stored at "2".
		play.findViewById(R.id.nextLoopButton).performClick();
		assertEquals(LOOPS[2], shown(R.id.drumLoopTextView));
	}

	@Test
	public void removeTakesALoopOutAndTheTrashIconRemovesThePlaylist() {
		storeGig(3);
		PlaylistActivity list = openGig();
		// The row's expand control asks to remove that loop, and the positive button confirms it.
		row(list, 1).itemView.findViewById(R.id.expandView).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, gig().size());
		// The entries after the removed one are renumbered, so the keys stay "0", "1" with no gap.
		assertEquals(LOOPS[2] + "_102", gig().get("1"));

		list.findViewById(R.id.removePlaylistImageView).performClick();
		// The negative button keeps the playlist as it was.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, gig().size());
		list.findViewById(R.id.removePlaylistImageView).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(gig().isEmpty());
		// Removing the playlist clears its JSON, takes its name out of the playlist set and closes
		// the list.
		assertFalse(prefs().getStringSet(MenuActivity.KEY_PLAYLIST_SET, null).contains("Gig"));
		assertTrue(list.isFinishing());
	}
}
