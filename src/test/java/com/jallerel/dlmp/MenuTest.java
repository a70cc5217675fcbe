/*
 * Checks MenuActivity in Robolectric. The tests cover the screens its buttons open, when the rate
 * button shows, the three-button exit question, and the notice that keeps coming back until it is
 * confirmed. Each test reads and writes the app's preferences through TestApp.prefs() to set up
 * the case.
 */
package com.jallerel.dlmp;

import static com.jallerel.dlmp.TestApp.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jallerel.dlmp.ui.activities.GeneralHelpActivity;
import com.jallerel.dlmp.ui.activities.MenuActivity;
import com.jallerel.dlmp.ui.activities.PlayActivity;
import com.jallerel.dlmp.ui.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private MenuActivity open() {
		// setup() runs the whole start-up through to resume, so the buttons and dialogs exist when
		// open returns.
		return Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the click handlers that the dialog posts to the main looper, so their effects are
		// visible at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String opened(MenuActivity menu, int id) {
		menu.findViewById(id).performClick();
		// Returns the class started by the click. It throws NullPointerException if the click
		// starts nothing.
		return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void playSettingsAndHelpOpenTheirScreens() {
		MenuActivity menu = open();
		assertEquals(PlayActivity.class.getName(), opened(menu, R.id.play_button));
		assertEquals(SettingsActivity.class.getName(), opened(menu, R.id.settings_button));
		assertEquals(GeneralHelpActivity.class.getName(), opened(menu, R.id.help_button));
		GeneralHelpActivity help = Robolectric.buildActivity(GeneralHelpActivity.class).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		// The help screen must contain text that mentions BPM.
		help.getWindow().getDecorView().findViewsWithText(found, "BPM", View.FIND_VIEWS_WITH_TEXT);
		assertFalse(found.isEmpty());
	}

	@Test
	public void rateIsHiddenOnTheFirstDayThenOpensTheStorePage() {
		assertEquals(View.GONE, open().findViewById(R.id.rate_button).getVisibility());
		// The first open must have stored a positive first-run time, and the 0 default would fail
		// this check.
		long firstRun = prefs().getLong(MenuActivity.KEY_FIRST_PLAY_TIMESTAMP, 0);
		assertTrue(firstRun > 0);
		// Moved back by one hour (3600000 ms), which is still inside the first day, so the button
		// stays hidden.
		prefs().edit().putLong(MenuActivity.KEY_FIRST_PLAY_TIMESTAMP, firstRun - 3600000L).commit();
		assertEquals(View.GONE, open().findViewById(R.id.rate_button).getVisibility());
		// Moved back by two days (172800000 ms), which is past the first day, so the button now
		// shows.
		prefs().edit().putLong(MenuActivity.KEY_FIRST_PLAY_TIMESTAMP, firstRun - 2 * 86400000L).commit();
		MenuActivity menu = open();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.rate_button).getVisibility());
		menu.findViewById(R.id.rate_button).performClick();
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://market.android.com/details?id=com.jallerel.dlmp", store.getDataString());
	}

	@Test
	public void backAsksBeforeLeavingWithCancelOtherAppsAndExit() {
		// Marks the notice as seen, so the latest dialog is the exit question and not the notice.
		prefs().edit().putBoolean(MenuActivity.KEY_HAS_SEEN_PLAYLIST_NOTICE, true).commit();
		MenuActivity menu = open();
		menu.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// The negative button only dismisses the question and leaves the menu running.
		press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ask.isShowing());
		assertFalse(menu.isFinishing());

		menu.onBackPressed();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cancel", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// The neutral button leaves the menu open and shows a store search for the publisher's
		// other apps.
		press(ask, DialogInterface.BUTTON_NEUTRAL);
		Intent other = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, other.getAction());
		assertTrue(other.getDataString().startsWith("http://play.google.com/store/search?q=pub:"));
	}

	@Test
	public void theNoticeShowsUntilConfirmed() {
		open();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New - Fill Sounds", shadowOf(notice).getTitle());
		// The negative button dismisses the notice for this time only, so the next open shows it
		// again.
		press(notice, DialogInterface.BUTTON_NEGATIVE);
		open();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New - Fill Sounds", shadowOf(again).getTitle());
		press(again, DialogInterface.BUTTON_POSITIVE);
		open();
		// The positive button confirms the notice for good. The third open creates no dialog, so
		// the latest one is still the confirmed notice.
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
	}
}
