/*
 * Runs PlayActivity in Robolectric against TestApp's recorded sound pool. Each test stores
 * settings and a loop index in the preferences, builds the screen, presses its buttons, lets time
 * pass with TestApp.play, then counts the sounds heard with TestApp.audible. The tests cover which
 * loop is shown, tempo limits and held buttons, the rolls, the count-in, the metronome, the fill
 * square with vibration, the settings link, and the notification and broadcasts of the background
 * service.
 */
package com.jallerel.dlmp;

import static com.jallerel.dlmp.TestApp.audible;
import static com.jallerel.dlmp.TestApp.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jallerel.dlmp.models.CustomDrawableView;
import com.jallerel.dlmp.models.Drumloop;
import com.jallerel.dlmp.ui.activities.MenuActivity;
import com.jallerel.dlmp.ui.activities.PlayActivity;
import com.jallerel.dlmp.ui.activities.PlayBackgroundService;
import com.jallerel.dlmp.ui.activities.SettingsActivity;
import com.jallerel.dlmp.ui.managers.DrumloopManager;
import com.jallerel.dlmp.ui.managers.HapticManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tearDown can pause whichever screen the test built last.
	 */
	private ActivityController<PlayActivity> controller;
	private PlayActivity play;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		// Turns the count-in off by default, so no stick hits get mixed into the counts. The intro
		// test turns it on through its button.
		prefs().edit().putBoolean(MenuActivity.KEY_IS_INTRO_WANTED, false).commit();
	}

	@After
	public void tearDown() {
		if (controller != null) controller.pause();
	}

	/** Opens the play screen on the loop with this title. */
	private PlayActivity open(String title) {
		// The position in the full list is the index PlayActivity reads from the preferences when
		// it is created.
		int idx = DrumloopManager.getInstance(app).getPositionWithinAllLoops(title);
		prefs().edit().putInt(MenuActivity.KEY_DRUMLOOP_NAMES_IDX, idx).commit();
		controller = Robolectric.buildActivity(PlayActivity.class).setup();
		return play = controller.get();
	}

	private void click(int id, int times) {
		for (int i = 0; i < times; i++) play.findViewById(id).performClick();
	}

	/** Lets the loop play for ms, then presses Stop and lets the last hits land. */
	private void stopAfter(long ms) throws Exception {
		TestApp.play(ms);
		click(R.id.playStopButton, 1);
		TestApp.play(100);
	}

	private String text(int id) {
		return ((TextView) play.findViewById(id)).getText().toString();
	}

	private void assertShowsLoop(String title) {
		// The expected values come from the parsed XML, so the check keeps working when a loop
		// file changes.
		Drumloop loop = DrumloopManager.getInstance(app).getDrumloop(title);
		assertEquals(title, text(R.id.drumLoopTextView));
		assertEquals(loop.getStyle(), text(R.id.styleTextView));
		assertEquals(loop.getTime(), text(R.id.timeTextView));
		assertEquals("" + loop.getRecommendedBPM(), text(R.id.bpmText));
	}

	@Test
	public void showsTheChosenLoopOnAPhone() {
		open("Jazz Waltz");
		// With the default qualifiers the screen is phone-sized, so both tablet flags stay false.
		assertFalse(PlayActivity.isSevenInchTablet || PlayActivity.isTenInchTablet);
		assertShowsLoop("Jazz Waltz");
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void showsTheChosenLoopOnATablet() {
		open("Jazz Waltz");
		assertTrue(PlayActivity.isSevenInchTablet || PlayActivity.isTenInchTablet);
		assertShowsLoop("Jazz Waltz");
	}

	@Test
	public void playPlaysEachTickAtTheBpmWithTheChosenKitAndStopEndsIt() throws Exception {
		// The kit is stored as its sound-key prefix.
		prefs().edit().putString(MenuActivity.KEY_DRUM_KIT, "JAZZ_KIT_").commit();
		open("Rock Pattern One");
		click(R.id.playStopButton, 1);
		// At 112 BPM beats start near 0, 536 and 1071 ms, so three beats fall before the stop at
		// 1300 ms. That gives three hi-hats, two bass drums and one snare.
		stopAfter(1300);
		// At 112 BPM a beat takes 536 ms: bass on beats 1 and 3, snare on 2, hi-hat on each.
		assertEquals(2, audible(R.raw.jazz_kit_b));
		assertEquals(1, audible(R.raw.jazz_kit_sn));
		assertEquals(3, audible(R.raw.jazz_kit_chh));
		assertEquals(0, audible(R.raw.std_kit_b));
		// clearPlayed forgets the hits counted so far, and then 700 ms more must add nothing after
		// Stop.
		TestApp.pool().clearPlayed();
		TestApp.play(700);
		assertEquals(0, audible(R.raw.jazz_kit_b) + audible(R.raw.jazz_kit_sn) + audible(R.raw.jazz_kit_chh));
	}

	@Test
	public void plusAndMinusStepTheBpmWithinLimitsRepeatWhileHeldAndAPlayingLoopFollows() throws Exception {
		open("Rock Pattern One");
		click(R.id.minus_button, 1);
		// One press lowers the tempo by one step, from 112 to 111.
		assertEquals("111", text(R.id.bpmText));
		click(R.id.minus_button, 200);
		// 200 more presses would reach -89, but the tempo stops at its floor of 20.
		assertEquals("20", text(R.id.bpmText));

		play.findViewById(R.id.plus_button).performLongClick();
		// A long press starts a repeat that keeps raising the tempo, and after 500 ms it must have
		// gone up at least 8.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		click(R.id.plus_button, 1);
		int held = Integer.parseInt(text(R.id.bpmText));
		assertTrue("" + held, held >= 28);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The tap ended the repeat, so half a second more leaves the tempo unchanged.
		assertEquals("" + held, text(R.id.bpmText));
		// Held, then the finger slides off before lifting, so no click comes: the repeat stops all the same.
		View plus = play.findViewById(R.id.plus_button);
		long t = SystemClock.uptimeMillis();
		// A press held for a second becomes a long press and starts repeating. The finger then
		// moves to x = -500, off the button, before lifting.
		plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		plus.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, -500, 5, 0));
		plus.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, -500, 5, 0));
		assertTrue(Integer.parseInt(text(R.id.bpmText)) > held);
		held = Integer.parseInt(text(R.id.bpmText));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("" + held, text(R.id.bpmText));

		// Returns the tempo to exactly 112 before starting playback.
		click(R.id.plus_button, 112 - held);
		click(R.id.playStopButton, 1);
		// Pressed while playing. 400 presses would overshoot, but the tempo stops at its ceiling
		// of 400.
		click(R.id.plus_button, 400);
		assertEquals("400", text(R.id.bpmText));
		// Bass lands at 0 and 1071 ms. From 2143 ms bars start every 600 ms, with bass on each
		// bar's first and third beats, 300 ms apart. That adds 2143, 2443, 2743, 3043 and 3343 ms,
		// for 7 in all.
		stopAfter(3500);
		// The first bar (2.1 s) keeps 112 BPM, then a bar takes 600 ms: 4 bass notes at 112 BPM alone.
		assertTrue("" + audible(R.raw.std_kit_b), audible(R.raw.std_kit_b) >= 6);
	}

	@Test
	public void aRollPlaysOnceThenTheGrooveReturns() throws Exception {
		open("Rock Pattern One");
		// 300 presses from 112 stop at the ceiling of 400, so a beat lasts 150 ms.
		click(R.id.plus_button, 300);
		click(R.id.playStopButton, 1);
		// Pressed after Play, so the roll takes over a loop that is already playing.
		click(R.id.rollOneButton, 1);
		stopAfter(2000);
		// Only the roll has the crash; a bar takes 600 ms at 400 BPM.
		assertEquals(1, audible(R.raw.std_kit_cc));
		// After the roll bar, the remaining 1.4 s of 2 s holds more than two bars of groove, each
		// with bass.
		assertTrue(audible(R.raw.std_kit_b) >= 2);
	}

	@Test
	public void withKeepRollOnTheRollStaysUntilPressedAgain() throws Exception {
		// With keep-roll on, a roll repeats until its button is pressed a second time.
		prefs().edit().putBoolean(MenuActivity.KEY_IS_KEEP_ROLL_ON_WANTED, true).commit();
		open("Rock Pattern One");
		click(R.id.plus_button, 300);
		click(R.id.playStopButton, 1);
		click(R.id.rollTwoButton, 1);
		TestApp.play(1500);
		// The second press ends the roll. The groove then plays for the last 1.5 s, which gives
		// the bass hits.
		click(R.id.rollTwoButton, 1);
		stopAfter(1500);
		// Roll two opens each bar on two high toms.
		assertTrue("" + audible(R.raw.std_kit_ht), audible(R.raw.std_kit_ht) >= 4);
		assertTrue(audible(R.raw.std_kit_b) >= 2);
	}

	@Test
	public void theIntroSwitchIsStoredAndCountsInOnTheSticks() throws Exception {
		open("Rock Pattern One");
		click(R.id.introButton, 1);
		// The button stores its new state in the preferences at once.
		assertTrue(prefs().getBoolean(MenuActivity.KEY_IS_INTRO_WANTED, false));
		click(R.id.plus_button, 300);
		click(R.id.playStopButton, 1);
		stopAfter(1000);
		// One 4/4 bar of stick hits, 150 ms apart at 400 BPM, fills the first 600 ms. The groove's
		// first bass hits then land at 600 and 900 ms, before the stop at 1000 ms.
		assertEquals(4, audible(R.raw.std_kit_sticks));
		assertTrue(audible(R.raw.std_kit_b) >= 1);
		click(R.id.introButton, 1);
		assertFalse(prefs().getBoolean(MenuActivity.KEY_IS_INTRO_WANTED, true));
	}

	@Test
	public void aMetronomePlaysTheBarSoundOnTheFirstBeatAndTheBeatSoundOnTheOthers() throws Exception {
		// Selects metronome beat sound 2 and the jazz kit, and switches the intro on.
		prefs().edit().putInt(MenuActivity.KEY_METRONOME_BEAT_IDX, 2).putString(MenuActivity.KEY_DRUM_KIT, "JAZZ_KIT_")
				.putBoolean(MenuActivity.KEY_IS_INTRO_WANTED, true).commit();
		open("Metronome 4/4");
		click(R.id.plus_button, 300);
		click(R.id.playStopButton, 1);
		stopAfter(1300);
		// No bar sound chosen: the declared default, the bell; the jazz kit falls back to the standard one.
		assertTrue(audible(R.raw.std_kit_metronome_bell) >= 2);
		// At 150 ms per beat, the 9 beats from 0 to 1200 ms include bars at 0, 600 and 1200 ms.
		// That gives 3 bells and 6 claves, which leaves room for the minimums checked.
		assertTrue(audible(R.raw.std_kit_claves) >= 5);
		// The intro is switched on, yet no sticks sound, so this loop plays without a count-in.
		assertEquals(0, audible(R.raw.std_kit_metronome_click) + audible(R.raw.std_kit_sticks));
	}

	@Test
	public void theBeatSquareShowsOnEachBeatPlaysTheFillSoundAndTheBarDrivesHaptics() throws Exception {
		// Selects fill sound 7, which the test expects to play as std_kit_cow.
		prefs().edit().putInt(MenuActivity.KEY_FILL_SOUND_IDX, 7).commit();
		// Creates the manager first, so the static setters below have an instance to act on.
		HapticManager.getInstance(app);
		HapticManager.setOnBarHapticEffect("Strong");
		HapticManager.setOnBeatHapticEffect("Off");
		open("Rock Pattern One");
		click(R.id.plus_button, 300);
		click(R.id.playStopButton, 1);
		TestApp.play(400);
		CustomDrawableView square = PlayActivity.customDrawable;
		assertNotNull(square);
		// The square is added to the root view of the play screen while the loop plays.
		assertSame(play.findViewById(R.id.root_view), square.getParent());
		// A point just beyond 75% of the width and 80% of the height, inside the square where
		// PlayActivity places it.
		float x = PlayActivity.widthPixels * 0.75f + 1, y = PlayActivity.heightPixels * 0.8f + 1;
		square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		click(R.id.playStopButton, 1);
		TestApp.play(100);
		assertEquals(1, audible(R.raw.std_kit_cow));
		// The bar effect is "Strong" and the beat effect is "Off", so the one recorded vibration
		// lasts 60 ms.
		assertEquals(60, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
		// One built without an outline, as a layout would build it, draws nothing.
		new CustomDrawableView(play).draw(new Canvas());
	}

	@Test
	public void theOptionsIconOpensSettings() {
		open("Rock Pattern One");
		click(R.id.optionsImageView, 1);
		// The options icon opens SettingsActivity directly, with no dialog first.
		assertEquals(SettingsActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theServiceStartedByTheHostPostsItsNotificationAndBroadcastsStartThenStop() {
		Drumloop loop = DrumloopManager.getInstance(app).getDrumloop("Rock Pattern One");
		// The service reads the loop, tempo and playlist name from these extra keys.
		Intent start = new Intent(app, PlayBackgroundService.class).putExtra("KEY_DRUMLOOP", loop)
				.putExtra("KEY_BPM", 120).putExtra("KEY_PLAYLIST_DISPLAY_NAME", "Gig");
		ServiceController<PlayBackgroundService> service = Robolectric.buildService(PlayBackgroundService.class, start)
				.create().startCommand(0, 1);
		Notification shown = shadowOf(service.get()).getLastForegroundNotification();
		// The title joins the playlist name, the loop's style and the tempo as "name - style at
		// bpm".
		assertEquals("Gig - Rock at 120 bpm", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The newest broadcast must be the start message, carrying the same tempo and loop.
		Intent started = sent.get(sent.size() - 1);
		assertEquals("Start_Drumloop_Broadcast", started.getAction());
		assertEquals(120, started.getIntExtra("KEY_BPM", 0));
		assertEquals("Rock Pattern One", ((Drumloop) started.getSerializableExtra("KEY_DRUMLOOP")).getTitle());
		// Destroying the service sends the stop broadcast last.
		service.destroy();
		sent = shadowOf(app).getBroadcastIntents();
		assertEquals("Stop_Drumloop_Broadcast", sent.get(sent.size() - 1).getAction());
	}
}
