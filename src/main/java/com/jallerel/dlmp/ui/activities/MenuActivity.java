/*
 * Runs the app's main menu and holds the preference keys, option tables and defaults that other
 * screens share. onCreate wires four buttons to onClick, loads the default SharedPreferences into
 * the static sharedPrefs and editor, and records the first-launch time on the first run. On later
 * launches it uses that time to keep the rate button hidden for the first day. It then calls
 * showNoticeDialog, which reads sharedPrefs and so must run after that assignment. Back opens an
 * exit dialog, and its Exit button ends the process.
 */
package com.jallerel.dlmp.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.jallerel.dlmp.R;
import com.jallerel.dlmp.ui.managers.LinkManager;
import com.jallerel.dlmp.ui.managers.SoundManager;

public class MenuActivity extends Activity implements View.OnClickListener {
	/**
	 * Keys into the default SharedPreferences file. PlaylistActivity reads KEY_PLAYLIST_SET from
	 * the same file as the set of playlist names, so renaming a key orphans data already stored
	 * under the old name.
	 */
	public static final String KEY_DRUM_KIT = "Key_Drum_Kit";
	public static final String KEY_DRUMLOOP_NAMES_IDX = "Key_Drumloop_Names_Idx";
	public static final String KEY_METRONOME_BEAT_IDX = "Key_Metronome_Beat_Idx";
	public static final String KEY_METRONOME_BAR_IDX = "Key_Metronome_Bar_Idx";
	public static final String KEY_FILL_SOUND_IDX = "Key_Fill_Sound_Idx";
	public static final String KEY_IS_ANIMATION_WANTED = "Key_Is_Animation_Wanted";
	public static final String KEY_IS_KEEP_ROLL_ON_WANTED = "Key_Is_Keep_Roll_On_Wanted";
	public static final String KEY_IS_INTRO_WANTED = "Key_Is_Intro_Wanted";
	public static final String KEY_PLAYLIST_SET = "Key_Playlist_Set";
	public static final String KEY_FIRST_PLAY_TIMESTAMP = "First_Play_Timestamp";
	public static final String KEY_LAST_LOYALTY_POINT_TIMESTAMP = "Key_Last_Loyalty_Point_Timestamp";
	public static final String KEY_LOYALTY_POINTS = "Key_Loyalty_Points";
	public static final String KEY_INTERSTITIAL_LAST_SHOWN_TIMESTAMP = "Interstitial_Last_Shown_Timestamp";
	public static final String KEY_HAS_SEEN_PLAYLIST_NOTICE = "Key_Has_Playlist_Notice";
	public static final String KEY_VIBRATION_ON_BAR = "Key_Vibration_On_Bar";
	public static final String KEY_VIBRATION_ON_BEAT = "Key_Vibration_On_Beat";
	public static final String ADMOB_BANNER_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	public static final String ADMOB_INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	public static final String FACEBOOK_BANNER_PLACEMENT_ID = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
	public static final String FACEBOOK_INTERSTITIAL_PLACEMENT_ID = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
	public static final String LOG_TAG = "jallerel";
	public SoundManager soundManager;
	/**
	 * Labels for the vibration settings; defaultVibrationOnBeat and defaultVibrationOnBar hold one
	 * of these strings, "Off".
	 */
	public static String[] hapticSettingValues = {"Off", "Very Light", "Light",
			"Medium", "Strong"};
	/**
	 * Parallel to metronomeSettingValues: index i in one array pairs with index i in the other, so
	 * both need the same length and order. The beat index 0 gives "Metronome
	 * Click"/"METRONOME_CLICK", and the bar index 1 gives "Metronome Bell"/"METRONOME_BELL".
	 */
	public static String[] metronomeSettingDescriptions = { "Metronome Click",
			"Metronome Bell", "Claves", "Wood Block High", "Wood Block Low" };
	public static String[] metronomeSettingValues = { "METRONOME_CLICK",
			"METRONOME_BELL", "CLAVES", "WOOD_BLOCK_HIGH", "WOOD_BLOCK_LOW" };
	/**
	 * Parallel to fillSoundValues, 11 entries each; defaultFillSoundIdx 0 selects "Ride" with code
	 * "R". Adding a sound means adding it at the same index in both arrays.
	 */
	public static String[] fillSoundDescriptions = { "Ride", "Bass", "Snare",
			"Medium Tom", "Closed High Hat", "Open High Hat", "Crash Cymbol",
			"Cow Bell", "Clap", "Maracas", "Snare Rim" };
	public static String[] fillSoundValues = { "R", "B", "SN", "MT", "CHH",
			"OHH", "CC", "COW", "CLAP", "MARACAS", "SNARE_RIM" };
	public static int defaultMetronomeBeatIdx = 0; // "Metronome
													// Click"
	public static int defaultMetronomeBarIdx = 1; // "Metronome Bell"
	public static int defaultNoLoyaltyPoints = 1;
	public static boolean defaultIsAnimationWanted = true;
	public static int defaultDrumloopNamesIdx = 0;
	public static boolean defaultIsKeepRollOnWanted = false;
	public static boolean defaultIsIntroWanted = true;
	public static int defaultFillSoundIdx = 0;
	public static String defaultDrumKitPrefix = "STD_KIT_";
	public static String defaultVibrationOnBeat = "Off"; // Off, Very Light,
															// Light, Medium,
															// Strong
	public static String defaultVibrationOnBar = "Off"; // Off, Very Light,
														// Light, Medium,
														// Strong
	private static SharedPreferences sharedPrefs = null;
	/**
	 * Static, so it is shared by every instance and replaced on each onCreate; the OK button in
	 * showNoticeDialog commits through it.
	 */
	private static SharedPreferences.Editor editor = null;
	/**
	 * Set only when the timestamp key already exists; on the very first launch it keeps its
	 * default of 0.
	 */
	public long firstPlayTimestamp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView adds content, so this runs
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.menu);
		findViewById(R.id.play_button).setOnClickListener(this);
		findViewById(R.id.settings_button).setOnClickListener(this);
		findViewById(R.id.help_button).setOnClickListener(this);
		findViewById(R.id.rate_button).setOnClickListener(this);

		// The default preferences file, which the other screens also open, so keys written here
		// are visible to them.
		sharedPrefs = android.preference.PreferenceManager
				.getDefaultSharedPreferences(this);
		editor = sharedPrefs.edit();
		if (sharedPrefs.contains(KEY_FIRST_PLAY_TIMESTAMP)) {
			Log.v(LOG_TAG,
					"SharedPreference does contain KEY_FIRST_PLAY_TIMESTAMP");
			// The fallback is used only if the key vanished after the contains check; it would
			// give a difference near 0 and so hide the button.
			firstPlayTimestamp = sharedPrefs.getLong(KEY_FIRST_PLAY_TIMESTAMP,
					System.currentTimeMillis());
			// For example, 12 hours after the first launch this is 43,200,000 ms, below 86,400,000
			// ms (24 × 60 × 60 × 1000), so the button is hidden. A clock set back before the
			// stored time gives a negative value and also hides it.
			long msSinceFirstPlay = System.currentTimeMillis()
					- firstPlayTimestamp;
			Log.v(LOG_TAG, "msSinceLaunch:" + msSinceFirstPlay
					+ " 1 days:86400000");
			// Hide the Rate Button during the first day
			if (msSinceFirstPlay < 86400000L) {
				ImageButton rateButton = (ImageButton) findViewById(R.id.rate_button);
				rateButton.setVisibility(View.GONE);
			}
		} else {
			// On first load of the app, make Rate Button invisible
			ImageButton rateButton = (ImageButton) findViewById(R.id.rate_button);
			rateButton.setVisibility(View.GONE);
			Log.v(LOG_TAG,
					"SharedPreference does NOT contain KEY_FIRST_PLAY_TIMESTAMP");
			// A local editor that shadows the static one; apply writes in the background, and the
			// next launch reads the value through the contains branch above.
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putLong(KEY_FIRST_PLAY_TIMESTAMP, System.currentTimeMillis());
			editor.apply();
		}
		// While this screen is in front, the hardware volume keys change the music stream, the
		// stream the loops play on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		showNoticeDialog();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; each button except rate starts another activity on top of this
		// one, so the menu stays on the back stack.
		if (v.getId() == R.id.play_button) {
			Intent playIntent = new Intent(this, PlayActivity.class);
			startActivity(playIntent);
		} else if (v.getId() == R.id.settings_button) {
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			startActivity(settingsIntent);
		} else if (v.getId() == R.id.rate_button) {
			// An ACTION_VIEW intent with a web or store URI, resolved by whatever installed app
			// handles that link.
			Intent it = new Intent(Intent.ACTION_VIEW);
			String link;
			// LinkManager.STORE picks the store whose link is opened.
			if (LinkManager.STORE.equals(LinkManager.AMAZON))
				link = LinkManager.AMAZON_DRUM_LOOPS_AND_METRONOME_PRO;
			else
				link = LinkManager.GOOGLE_DRUM_LOOPS_AND_METRONOME_PRO;
			it.setData(Uri.parse(link));
			startActivity(it);
		} else if (v.getId() == R.id.help_button) {
			Intent generalHelpIntent = new Intent(this,
					GeneralHelpActivity.class);
			startActivity(generalHelpIntent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestroy selected");
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The system back action is replaced by a three-button dialog: negative stays, neutral
		// opens a listing, positive exits.
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.MyAlertDialogStyle);
		builder.setMessage("Are you sure you wish to exit?").setTitle("Notice");
		AlertDialog dialog = builder.create();
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Other Apps",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent it = new Intent(Intent.ACTION_VIEW);
						String link;
						if (LinkManager.STORE.equals(LinkManager.AMAZON)) {
							link = LinkManager.AMAZON_ALL_APPS_BY_DEVELOPER;
						} else {
							link = "http://play.google.com/store/search?q=pub:Example Publisher";
						}
						it.setData(Uri.parse(link));
						startActivity(it);
					}
				});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Exit",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Log.v(LOG_TAG,
								"onBackPressed pressed. Closing app and releasing soundPool");
						// Releases the sound pool before the process is killed, when a
						// SoundManager is held.
						if (soundManager != null)
							soundManager.releaseSoundPool();
						// Ends the whole process at once rather than just finishing this activity.
						System.exit(0);
					}
				});
		dialog.show();
	}

	private void showNoticeDialog() {
		// Defaults to false, so the notice shows until the user taps "OK. Got it". "Remind me
		// again" writes nothing, so the notice returns on the next onCreate.
		boolean hasSeenNotice = sharedPrefs.getBoolean(
				KEY_HAS_SEEN_PLAYLIST_NOTICE, false);
		if (hasSeenNotice == false) {
			final AlertDialog newsDialog = new AlertDialog.Builder(this,
					R.style.MyAlertDialogStyle)
					.setTitle("New - Fill Sounds")
					.setMessage(
							"You can now click on the animation to make sound fill sounds.")
					.create();
			newsDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					"Remind me again",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							newsDialog.dismiss();
						}
					});
			newsDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					"OK. Got it",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// commit writes synchronously, so the flag is stored before the dialog
							// closes.
							editor.putBoolean(KEY_HAS_SEEN_PLAYLIST_NOTICE,
									true);
							editor.commit();
							newsDialog.dismiss();
						}
					});
			newsDialog.show();

		}
	}
}
