/*
 * Robolectric tests for the settings screen. Each test builds a SettingsActivity, works its
 * buttons, list dialogs, check boxes and radio buttons, then checks both the text the screen shows
 * and the values in the default shared preferences under MenuActivity's keys. The open helper
 * keeps the latest activity in a field that every other helper reads, so it must run before them.
 */
package com.jallerel.dlmp;

import static com.jallerel.dlmp.TestApp.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jallerel.dlmp.ui.activities.MenuActivity;
import com.jallerel.dlmp.ui.activities.SettingsActivity;
import com.jallerel.dlmp.ui.managers.HapticManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The most recently built screen, replaced on each call to open, so helpers always act on the
	 * newest one.
	 */
	private SettingsActivity settings;

	private SettingsActivity open() {
		// setup runs the activity through create, start and resume, so the views already hold what
		// it read from preferences.
		return settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private String shown(int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	private boolean checked(int id) {
		return ((CheckBox) settings.findViewById(id)).isChecked();
	}

	/**
	 * Clicking the button is expected to show an AlertDialog at once; item is the zero-based list
	 * position, so 2 picks the third entry.
	 */
	private void choose(int button, int item) {
		settings.findViewById(button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * The defaults checked here are what an empty preference store shows and what the reset button
	 * restores.
	 */
	private void assertShowsDefaults() {
		assertEquals("Metronome Click", shown(R.id.metronomeBeatTextView));
		assertEquals("Metronome Bell", shown(R.id.metronomeBarTextView));
		assertEquals("Ride", shown(R.id.fillSoundTextView));
		assertEquals("Off", shown(R.id.vibrationBeatTextView));
		assertEquals("Off", shown(R.id.vibrationBarTextView));
		assertTrue(checked(R.id.animationCheckBox));
		assertFalse(checked(R.id.keepRollOnCheckBox));
		assertTrue(((RadioButton) settings.findViewById(R.id.radio_std_kit)).isChecked());
	}

	private void storeOtherValues() {
		// commit writes synchronously, so the values are in place before the next screen is built
		// and reads them.
		prefs().edit().putInt(MenuActivity.KEY_METRONOME_BEAT_IDX, 3).putInt(MenuActivity.KEY_METRONOME_BAR_IDX, 4)
				.putInt(MenuActivity.KEY_FILL_SOUND_IDX, 2).putString(MenuActivity.KEY_VIBRATION_ON_BEAT, "Strong")
				.putString(MenuActivity.KEY_VIBRATION_ON_BAR, "Light").putBoolean(MenuActivity.KEY_IS_ANIMATION_WANTED, false)
				.putBoolean(MenuActivity.KEY_IS_KEEP_ROLL_ON_WANTED, true).putString(MenuActivity.KEY_DRUM_KIT, "JAZZ_KIT_").commit();
	}

	@Test
	public void showsTheStoredValuesOrTheDeclaredDefaults() {
		open();
		assertShowsDefaults();
		storeOtherValues();
		// A second screen is built because the first one read the preferences only when it was
		// created and does not refresh.
		open();
		assertEquals("Wood Block High", shown(R.id.metronomeBeatTextView));
		assertEquals("Wood Block Low", shown(R.id.metronomeBarTextView));
		assertEquals("Snare", shown(R.id.fillSoundTextView));
		assertEquals("Strong", shown(R.id.vibrationBeatTextView));
		assertEquals("Light", shown(R.id.vibrationBarTextView));
		assertFalse(checked(R.id.animationCheckBox));
		assertTrue(checked(R.id.keepRollOnCheckBox));
		assertTrue(((RadioButton) settings.findViewById(R.id.radio_jazz_kit)).isChecked());
	}

	@Test
	public void soundDialogsStoreTheChosenIndexAndShowItsName() {
		open();
		// Position 2 for the beat, 4 for the bar and 6 for the fill give the names asserted below,
		// and the stored value is that same position.
		choose(R.id.metronomeBeatChangebutton, 2);
		choose(R.id.metronomeBarChangebutton, 4);
		choose(R.id.fillSoundChangebutton, 6);
		assertEquals("Claves", shown(R.id.metronomeBeatTextView));
		assertEquals("Wood Block Low", shown(R.id.metronomeBarTextView));
		assertEquals("Crash Cymbol", shown(R.id.fillSoundTextView));
		assertEquals(2, prefs().getInt(MenuActivity.KEY_METRONOME_BEAT_IDX, -1));
		assertEquals(4, prefs().getInt(MenuActivity.KEY_METRONOME_BAR_IDX, -1));
		assertEquals(6, prefs().getInt(MenuActivity.KEY_FILL_SOUND_IDX, -1));
	}

	@Test
	public void vibrationDialogsStoreTheLevelAndSetTheHapticsAtOnce() {
		// The haptics object is fetched before the screen opens, so the pulse lengths below show
		// that picking a level changes it at once.
		HapticManager haptics = HapticManager.getInstance(RuntimeEnvironment.getApplication());
		Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
		open();
		choose(R.id.vibrationBeatChangebutton, 4);
		assertEquals("Strong", shown(R.id.vibrationBeatTextView));
		assertEquals("Strong", prefs().getString(MenuActivity.KEY_VIBRATION_ON_BEAT, null));
		haptics.playHapticEffect(false);
		// Launcher plays 60 ms for effect 0; passing false plays the beat level, here Strong.
		assertEquals(60, shadowOf(vibrator).getMilliseconds());
		choose(R.id.vibrationBarChangebutton, 3);
		assertEquals("Medium", prefs().getString(MenuActivity.KEY_VIBRATION_ON_BAR, null));
		haptics.playHapticEffect(true);
		// Passing true plays the bar level; Medium at position 3 gives Launcher's 40 ms pulse.
		assertEquals(40, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void checkBoxesAndKitButtonsAreStored() {
		open();
		// Each click flips the default, so animation goes from on to off and keep-roll-on from off
		// to on.
		settings.findViewById(R.id.animationCheckBox).performClick();
		settings.findViewById(R.id.keepRollOnCheckBox).performClick();
		assertFalse(prefs().getBoolean(MenuActivity.KEY_IS_ANIMATION_WANTED, true));
		assertTrue(prefs().getBoolean(MenuActivity.KEY_IS_KEEP_ROLL_ON_WANTED, false));
		settings.findViewById(R.id.radio_jazz_kit).performClick();
		assertEquals("JAZZ_KIT_", prefs().getString(MenuActivity.KEY_DRUM_KIT, null));
		settings.findViewById(R.id.radio_std_kit).performClick();
		assertEquals("STD_KIT_", prefs().getString(MenuActivity.KEY_DRUM_KIT, null));
	}

	@Test
	public void resetStoresAndShowsEveryDefault() {
		storeOtherValues();
		// These two keys have no control on the screen, yet reset must still restore them to 0 and
		// true.
		prefs().edit().putInt(MenuActivity.KEY_DRUMLOOP_NAMES_IDX, 9).putBoolean(MenuActivity.KEY_IS_INTRO_WANTED, false).commit();
		open().findViewById(R.id.resetButton).performClick();
		assertShowsDefaults();
		assertEquals(0, prefs().getInt(MenuActivity.KEY_METRONOME_BEAT_IDX, -1));
		assertEquals(1, prefs().getInt(MenuActivity.KEY_METRONOME_BAR_IDX, -1));
		assertEquals(0, prefs().getInt(MenuActivity.KEY_FILL_SOUND_IDX, -1));
		assertEquals("Off", prefs().getString(MenuActivity.KEY_VIBRATION_ON_BEAT, null));
		assertEquals("Off", prefs().getString(MenuActivity.KEY_VIBRATION_ON_BAR, null));
		assertTrue(prefs().getBoolean(MenuActivity.KEY_IS_ANIMATION_WANTED, false));
		assertFalse(prefs().getBoolean(MenuActivity.KEY_IS_KEEP_ROLL_ON_WANTED, true));
		assertEquals("STD_KIT_", prefs().getString(MenuActivity.KEY_DRUM_KIT, null));
		assertEquals(0, prefs().getInt(MenuActivity.KEY_DRUMLOOP_NAMES_IDX, -1));
		assertTrue(prefs().getBoolean(MenuActivity.KEY_IS_INTRO_WANTED, false));
	}

	@Test
	public void suggestAndPrivacyOpenTheirPagesAndTheBackArrowCloses() {
		open().findViewById(R.id.suggestButton).performClick();
		// getNextStartedActivity removes the intent it returns, so the next call yields the
		// privacy page rather than this one again.
		assertEquals("http://market.android.com/details?id=com.jallerel.dlmp", shadowOf(settings).getNextStartedActivity().getDataString());
		settings.findViewById(R.id.privacyPolicyButton).performClick();
		assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().endsWith("/privacypolicy.html"));
		settings.findViewById(R.id.back_button).performClick();
		// The back arrow is expected to finish the activity, not open another one.
		assertTrue(settings.isFinishing());
	}
}
