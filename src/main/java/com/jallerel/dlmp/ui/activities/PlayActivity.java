/*
 * Drives the drumloop play screen: it picks a phone or tablet layout from the measured screen
 * diagonal, wires the tempo, play/stop, roll, intro, playlist and options controls, and hands
 * playback to SoundManager while DrumloopManager supplies loop data. Most state is static, so the
 * chosen loop index, tempo, playlist position and roll buttons outlive a single instance and are
 * reachable through the public static setters and the UI-thread helpers near the end. onCreate
 * must run first, because it sets the static views, drawables and preferences that those helpers
 * use. Each onResume reloads preferences, reads the selected loop and redraws the screen in a
 * stopped state, and playlist navigation reuses it by calling it directly.
 */
package com.jallerel.dlmp.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallerel.dlmp.R;
import com.jallerel.dlmp.models.CustomDrawableView;
import com.jallerel.dlmp.models.Drumloop;
import com.jallerel.dlmp.models.PlaylistJSON;
import com.jallerel.dlmp.ui.managers.DrumloopManager;
import com.jallerel.dlmp.ui.managers.SoundManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This activity is used to display the drumloop play screen.
 * 
 */
public class PlayActivity extends Activity implements OnClickListener, OnLongClickListener, OnTouchListener {

	/** Name intent extra key fed to PlaylistActivity. */
	public static final String PLAYLIST_NAME_INTENT_EXTRA_KEY = "Playlist_Name";
	
	/** Tag used for LogCat messages. */
	public static final String LOG_TAG = "JalleRel";
	
	/** Min BPM the user can change to by clicking +/-. */
	private static final int minClickBpm = 20;
	
	/** Max BPM the user can change to by clicking +/-. */
	private static final int maxClickBpm = 400;

	/** BPM that will be used to play drumloop. */
	private static int bpm = 100;

	/**
	 * Diagonal thresholds in inches checked in onCreate: at least 9.5 counts as a ten-inch tablet,
	 * at least 6.78 as a seven-inch one, and anything smaller as a phone.
	 */
	public static final double TEN_INCHES = 9.5;
	public static final double SEVEN_INCHES = 6.78;
	/**
	 * Copied from DisplayMetrics in onCreate and kept static like the other screen values.
	 */
	public static float DENSITY = 1;
	public static boolean xlarge = false;
	public static boolean large = false;
	/**
	 * Pixel size and the tablet flags are written in onCreate and kept static so the static
	 * doAnimation can size its drawable without an instance.
	 */
	public static int widthPixels, heightPixels;
	public static boolean isSevenInchTablet = false;
	public static boolean isTenInchTablet = false;
	/**
	 * Set to the full screen pixel size in onCreate.
	 */
	public static int ON_MEASURE_WIDTH, ON_MEASURE_HEIGHT;
	/** Used to identify the top level view's ID in the layout xml. Used to make custom drawing changes. */
	private static RelativeLayout rootView;
	/**
	 * Bound to the main looper when the class loads, so posts from any thread run the roll-button
	 * and animation updates on the UI thread.
	 */
	public static Handler UIHandler = new Handler(Looper.getMainLooper());
	
	public Typeface tf;
		
	/**
	 * Loaded from DrumloopManager only while still null or empty, so later instances reuse the
	 * arrays; the names array also drives the per-loop defaults in bringInDefaultPrefs.
	 */
	private static String[] drumloopNames;
	private static String[] drumloopStyles;
	private static String[] drumloopTimes;
	public static final int NO_STAR = 1;
	public static final int BRONZE_STAR = 2;
	public static final int SILVER_STAR = 3;
	public static final int GOLD_STAR = 4;
	public static final int LOCKED = 0;
	
    private TextView bpmTextView;
    private ImageView addToPlaylistImageView, optionsImageView;
    /**
     * Index of the selected loop among all loops. onResume loads entry index plus one from
     * DrumloopManager, and bringInDefaultPrefs reloads the index from preferences, so a change
     * only sticks when made through setDrumloopNamesIdx.
     */
    private static int drumloopNamesIdx=0;
	/**
	 * While true, onResume shows playlistBpm and the next/previous buttons, and tempo steps are
	 * written back to the playlist entry at playlistPosition.
	 */
	private static boolean isFromPlaylist = false;
	private static int playlistBpm = 100;
	/**
	 * Zero-based key of the current entry in currentPlaylist; it wraps to zero past the end and is
	 * held at zero at the start.
	 */
	private static int playlistPosition = 0;
	private static String currentPlaylist = "All";
	private Button minusButton, plusButton, changeDrumLoopButton, playStopButton, introButton, nextLoopButton, previousLoopButton;
	private static Button drumRoll1Button, drumRoll2Button;
	private TextView timeTextView, drumLoopTextView, styleTextView, titleTV;
	private static Drawable rollOneOn, rollTwoOn, rollOneOff, rollTwoOff;
	private static Drawable switchOn, switchOff;
	/**
	 * Spacing of the auto-repeat posts while + or - is held.
	 */
	private long delayMsecs = 50; // delay between repeats in msecs
	/**
	 * Record which auto-repeat runnable is posted, so a click can cancel it.
	 */
	private boolean isIncrementing = false;
	private boolean isDecrementing = false;
	private static Drawable playingOn, playingOff;
	private static Context context;
	/**
	 * Loop that is shown and played; replaced on every onResume from the selected index.
	 */
	private static Drumloop drumloop;
	private Handler mHandler;
	private Runnable isIncrementingRunnable, isDecrementingRunnable;
	private SoundManager soundManager;
	private Resources resources;
	private DrumloopManager drumloopManager;
	public static boolean shouldAddLoyaltyPoint = false;
	/**
	 * Cleared in onResume, which always leaves the screen in its stopped state.
	 */
	public static boolean isDrumloopPlaying = false;
	/**
	 * Set before the stops made on navigation, pause, stop and back, and cleared in onResume.
	 */
	public static boolean isStopDesired = false;
	/**
	 * Set when the loop chooser is opened so onPause and onStop leave playback running while the
	 * list screen is shown; onResume clears it.
	 */
	public static boolean isDrumloopListActivityWanted = false;
	/**
	 * Default preferences shared by every instance; set in onCreate and needed by the static
	 * setDrumloopNamesIdx.
	 */
	private static SharedPreferences sharedPrefs = null;
	/**
	 * Shared editor that the background thread in bringInDefaultPrefs fills and applies.
	 */
	private static Editor editor = null;

	public static final String KEY_NUMBER_OF_LOYALTY_POINTS = "Key_Number_Of_Free_Choices";
	public static final String ALL_DRUMLOOPS = "All Drumloops";
	public static final String CREATE_NEW_PLAYLIST = "Create New Playlist";
	
	/**
	 * Read from preferences in bringInDefaultPrefs and passed to SoundManager with each start or
	 * update.
	 */
	public static boolean isKeepRollOnWanted = false;
	public static boolean isIntroWanted = true;
	/**
	 * Index into MenuActivity.fillSoundValues for the sound played when the animated drawable is
	 * touched.
	 */
	public static int fillSoundIdx = 0;
	public static String drumKitPrefix = "STD_KIT_";
	
	/**
	 * Read from preferences and passed to startDrumloop.
	 */
	public static boolean isAnimationWanted = false;
	/**
	 * The animated drawable currently attached to rootView, if any; replaced on each doAnimation
	 * call and detached on stop and on resume.
	 */
	public static CustomDrawableView customDrawable;
	
	/**
	 * In bringInDefaultPrefs, loops at indices below this count default to 1 and the rest to 0.
	 */
	public int noOfEligibleSongs = 300;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Mask out the size bits of screenLayout and compare them with the size class; here these
		// two flags are only logged.
		xlarge = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		DENSITY = metrics.density;
		widthPixels = metrics.widthPixels;
		heightPixels = metrics.heightPixels;

		float xdpi = metrics.xdpi;
		float ydpi = metrics.ydpi;
		// Physical size in inches is pixels divided by dots per inch on each axis. For example
		// 1536 x 2048 pixels at 200 dpi gives 7.68 x 10.24 inches and a diagonal of 12.8, a
		// ten-inch tablet, while 1080 x 1920 at 480 dpi gives about 4.6, a phone.
		float widthInches = widthPixels / xdpi;
		float heightInches = heightPixels / ydpi;

		// Calculate diagonal using Pythagoras theorem
		double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));

		// At most one tablet flag is set here, because the larger threshold is tested first.
		if (diagonalInches >= TEN_INCHES) {
			isTenInchTablet = true;
		} else if (diagonalInches >= SEVEN_INCHES) {
			isSevenInchTablet = true;
		}

		Log.v(LOG_TAG, "size large:" + large + " xlarge:" + xlarge + " isSevenInchTablet:" + isSevenInchTablet + " isTenInchTablet:" + isTenInchTablet + " diagonalInches:" + diagonalInches);

		ON_MEASURE_WIDTH = widthPixels;
		ON_MEASURE_HEIGHT = heightPixels;
		
		// Phones get the play layout and both tablet sizes share play_tablet, so both layouts must
		// contain every view id looked up below.
		if (!isTenInchTablet && !isSevenInchTablet) {
			setContentView(R.layout.play);
		} else {
			setContentView(R.layout.play_tablet);
		}
		// Keep the screen on while this activity is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Static context used by the dialogs and by doAnimation to build views.
		PlayActivity.context = this;

		// Kept static so doAnimation can add and remove the animated drawable.
		rootView = (RelativeLayout) findViewById(R.id.root_view);
		
		// Initialize BPM textview
		bpmTextView = (TextView) findViewById(R.id.bpmText);
		bpmTextView.setShadowLayer(2, -2, -2, Color.DKGRAY);
		
		// Click functionality on BPM "-" or (minus) button
		minusButton = (Button) findViewById(R.id.minus_button);
		// Each of +/- gets three listeners: a tap steps once, a long press starts auto-repeat, and
		// the touch listener stops it on release.
		minusButton.setOnClickListener(this);
		minusButton.setOnLongClickListener(this);
		minusButton.setOnTouchListener(this);
		
		// Click functionality on BPM "+" or (plus) button
		plusButton = (Button) findViewById(R.id.plus_button);
		plusButton.setOnClickListener(this);
		plusButton.setOnLongClickListener(this);
		plusButton.setOnTouchListener(this);
		
		// Allows the +/- buttons to auto repeat while held
		mHandler = new Handler();	
		
        this.isIncrementingRunnable = new Runnable()
        {
            @Override 
            public void run()
            {
                incrementBpm();
                // Reposts itself every delayMsecs until the finger lifts or the touch is cancelled
                // (onTouch removes it), giving auto-repeat while held: 20 steps per second at 50 ms.
                mHandler.postDelayed(isIncrementingRunnable, delayMsecs);
            }
        };
        
        // Mirror of the increment runnable, stepping the tempo down.
        this.isDecrementingRunnable = new Runnable()
        {
            @Override 
            public void run()
            {
                decrementBpm();
                mHandler.postDelayed(isDecrementingRunnable, delayMsecs);
            }
        };

		// Initialize "Change Drum Loop" or "Pick Drum Loop from List" button
		timeTextView = (TextView) findViewById(R.id.timeTextView);
		drumLoopTextView = (TextView) findViewById(R.id.drumLoopTextView);
		changeDrumLoopButton = (Button) findViewById(R.id.drumLoopChangeButton);
		changeDrumLoopButton.setOnClickListener(this);
		styleTextView = (TextView) findViewById(R.id.styleTextView);
		
		// Initialize "Play Stop" button
		playStopButton = (Button) findViewById(R.id.playStopButton);
		// Play and Stop button images
		playingOn = ContextCompat.getDrawable(this, R.drawable.play);
		// playingOn holds the play image, shown while stopped; playingOff holds the stop image,
		// shown while a loop plays.
		playingOff = ContextCompat.getDrawable(this, R.drawable.stop);
		// Click functionality on "Play Stop" button
		playStopButton.setOnClickListener(this);
		
		// Initialize "Roll 1" button
		drumRoll1Button = (Button) findViewById(R.id.rollOneButton);
		drumRoll1Button.setOnClickListener(this);
		// Roll 1 button images		
		rollOneOn = ContextCompat.getDrawable(this, R.drawable.roll_one_pressed);
		rollOneOff = ContextCompat.getDrawable(this, R.drawable.roll_one_normal);
		
		// Initialize "Roll 2" button
		drumRoll2Button = (Button) findViewById(R.id.rollTwoButton);
		drumRoll2Button.setOnClickListener(this);
		// Roll 2 button images
		rollTwoOn = ContextCompat.getDrawable(this, R.drawable.roll_two_pressed);
		rollTwoOff = ContextCompat.getDrawable(this, R.drawable.roll_two_normal);
		
		// Initialize "Intro" button
		introButton = (Button) findViewById(R.id.introButton);
		introButton.setOnClickListener(this);
		// Which intro image shows follows isIntroWanted, set in bringInDefaultPrefs and by the
		// intro click.
		switchOn = ContextCompat.getDrawable(this, R.drawable.switch_on);
		switchOff = ContextCompat.getDrawable(this, R.drawable.switch_off);
		
		// Initialize "Add to Playlist" button
		addToPlaylistImageView = (ImageView) findViewById(R.id.addToPlaylistImageView);
		addToPlaylistImageView.setOnClickListener(this);

		// Initialize "Options" button, opens the settings screen
		optionsImageView = (ImageView) findViewById(R.id.optionsImageView);
		optionsImageView.setOnClickListener(this);
		
		titleTV = (TextView) findViewById(R.id.tvTitle);

		// Next and previous step through a playlist; onResume shows them only in playlist mode.
		nextLoopButton = (Button) findViewById(R.id.nextLoopButton);
        nextLoopButton.setOnClickListener(this);
		previousLoopButton = (Button) findViewById(R.id.previousLoopButton);
        previousLoopButton.setOnClickListener(this);

		// Must be set before bringInDefaultPrefs at the end of this method, which reads from it.
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sharedPrefs.edit();
		
		// Note this preference is not globally
		// applied (it is per activity so applying this to the menu activities
		// has no impact on the audio whatsoever.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		resources = getResources();
		soundManager = SoundManager.getInstance(this);
		drumloopManager = DrumloopManager.getInstance(this);
		
		// Skipped when an earlier instance already filled the static arrays.
		if (drumloopNames == null || drumloopNames.length == 0){
			drumloopNames = drumloopManager.populateDrumloopNames();
		}
		if (drumloopStyles == null || drumloopStyles.length == 0){
			drumloopStyles = drumloopManager.populateDrumloopStyles();
		}
		if (drumloopTimes == null || drumloopTimes.length == 0){
			drumloopTimes = drumloopManager.populateDrumloopTimes();
		}
		
		// Reads settings now; onResume reads them again before it loads the loop.
		bringInDefaultPrefs();
	}
	
	/**
	 * This increments the BPM.  However if there is an active playlist, it will also
	 * update the BPM associated with the given drum loop inside the playlist (keeping
	 * all other attached data, just the BPM is changed).
	 * 
	 */
	private void incrementBpm() {
		// Ceiling of 400: at 399 one more step gives 400, and at 400 the call does nothing.
		if (bpm < maxClickBpm) {
			bpm++;
			
			bpmTextView.setText("" + bpm);
			// So you can change the BPM while the drumloop is playing.
			if(isDrumloopPlaying){
				soundManager.updateClick(drumloop, bpm, DrumloopManager.NO_CHANGE_IN_LOOP, isKeepRollOnWanted, drumKitPrefix);
			}
			
			if (isFromPlaylist) {
				// onResume shows playlistBpm, so it follows the change.
				playlistBpm = bpm;
				// The whole playlist is read from preferences and written back on every step,
				// including each auto-repeat step.
				TreeMap<String, String> loopsInPlaylist = (TreeMap<String, String>) PlaylistJSON.openPlaylistMapFromPrefs(currentPlaylist, this);
				
				// Entries are keyed by position as a decimal string and hold the title and tempo
				// joined by an underscore.
				String drumloopTitleAndBpm = loopsInPlaylist.get("" + playlistPosition);
			
				if(drumloopTitleAndBpm != null && drumloopTitleAndBpm.contains("_")){
					// Split on underscores: the first piece is the title and the second the tempo.
					// For example entry "Rock_120" stepped to 121 BPM becomes "Rock_121"; an entry
					// without an underscore is left as it is.
					String[] components = drumloopTitleAndBpm.split("_");
					String title = components[0];
					int drumloopComponentBPM = Integer.parseInt(components[1]);
					
					loopsInPlaylist.remove(""+playlistPosition);
					loopsInPlaylist.put(""+playlistPosition, title+"_"+bpm);
					PlaylistJSON.savePlaylistObjectViaJSON(currentPlaylist, loopsInPlaylist, this);
				}
			}
			
		}
	}

	/**
	 * @see {@link #incrementBpm()}
	 */
	private void decrementBpm() {
		// Floor of 20: at 21 one step gives 20, and at 20 nothing changes.
		if (bpm > minClickBpm) {
			bpm--;
			
			bpmTextView.setText("" + bpm);
			// So you can change the BPM while the drumloop is playing.
			if(isDrumloopPlaying){
				soundManager.updateClick(drumloop, bpm, DrumloopManager.NO_CHANGE_IN_LOOP, isKeepRollOnWanted, drumKitPrefix);
			}
			
			if (isFromPlaylist) {
				// Same playlist write-back as in incrementBpm, with the lowered tempo.
				playlistBpm = bpm;
				TreeMap<String, String> loopsInPlaylist = (TreeMap<String, String>) PlaylistJSON.openPlaylistMapFromPrefs(currentPlaylist, this);
				
				String drumloopTitleAndBpm = loopsInPlaylist.get("" + playlistPosition);
			
				if(drumloopTitleAndBpm != null && drumloopTitleAndBpm.contains("_")){
					String[] components = drumloopTitleAndBpm.split("_");
					String title = components[0];
					int drumloopComponentBPM = Integer.parseInt(components[1]);
					
					loopsInPlaylist.remove(""+playlistPosition);
					loopsInPlaylist.put(""+playlistPosition, title+"_"+bpm);
					PlaylistJSON.savePlaylistObjectViaJSON(currentPlaylist, loopsInPlaylist, this);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		
		// A tap ends any auto-repeat still running before the click's own action is applied.
		if(isIncrementing){
			mHandler.removeCallbacks(isIncrementingRunnable);
	        isIncrementing = false;
		}else if(isDecrementing){
			mHandler.removeCallbacks(isDecrementingRunnable);
			isDecrementing = false;
		}
			
		// One step per tap; held presses are stepped by the runnables.
		if (view.getId() == R.id.minus_button) {	
			decrementBpm();
			
		} else if (view.getId() == R.id.plus_button) {
			incrementBpm();						
			
		} else if (view.getId() == R.id.drumLoopChangeButton) {
			// Lets onPause and onStop keep playback running while the chooser or the list is open;
			// onResume resets it.
			isDrumloopListActivityWanted = true;			
			
			Log.v(LOG_TAG, "drumLoopChangeButton clicked");
			
			// Sorted playlist names follow the fixed All Drumloops entry, so index 0 is always All
			// Drumloops and is the preselected row.
			Set<String> playlistSet = sharedPrefs.getStringSet(MenuActivity.KEY_PLAYLIST_SET, new HashSet<String>());
			TreeSet<String> playlistSetTS = new TreeSet<String>();
			playlistSetTS.addAll(playlistSet);
			
			ArrayList<String> allOrPlayListAL = new ArrayList<String>();
			allOrPlayListAL.add(ALL_DRUMLOOPS);
			allOrPlayListAL.addAll(playlistSetTS);

			final String[] allOrPlaylist = allOrPlayListAL.toArray(new String[allOrPlayListAL.size()]);
			int allOrPlaylistIdx = 0;
			
			AlertDialog chooseAllOrPlaylistDialog = new AlertDialog.Builder(PlayActivity.context, R.style.MyAlertDialogStyle)
    	 	.setTitle("Choose from All Loops or a Playlist")
    	 	.setSingleChoiceItems(allOrPlaylist, allOrPlaylistIdx, new DialogInterface.OnClickListener() {
    	 	    public void onClick(DialogInterface dialog, int chosenItem) {
    	 	    	Intent i;
    	 	    	// Choosing a row acts at once; the dialog has no confirm button.
    	 	    	String itemChosen = allOrPlaylist[chosenItem];
    	 	    	Log.v(LOG_TAG, "allOrPlaylist chosenItem:"+chosenItem);
    	 	    	dialog.dismiss();
    	 	    	// All Drumloops clears playlist mode and opens the full list; any other row is
    	 	    	// a playlist name passed to PlaylistActivity under the name extra.
    	 	    	if(ALL_DRUMLOOPS.equals(itemChosen)){
    		    		isFromPlaylist = false;
    					i = new Intent(PlayActivity.this, DrumloopListActivity.class);
    					startActivity(i);
    	 	    	}else{
    		    		isFromPlaylist = true;

    					i = new Intent(PlayActivity.this, PlaylistActivity.class);
    				    i.putExtra(PlayActivity.PLAYLIST_NAME_INTENT_EXTRA_KEY, itemChosen);
    	 	    		startActivity(i);
    	 	    	}
    	    	  }
    	 	}).create();

 			// The dialog is shown only while the activity is not finishing; its width is set after
 			// show so it spans the screen.
 			if (!isFinishing()) {
 				chooseAllOrPlaylistDialog.show();
 				chooseAllOrPlaylistDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
 			}

		} else if (view.getId() == R.id.playStopButton) {
			
			// Toggle: stopping also darkens both roll buttons and removes any animated drawable.
			if (isDrumloopPlaying) {
				soundManager.stopDrumloop();
				isDrumloopPlaying = false;
				
				playStopButton.setBackground(playingOn);
				drumRoll1Button.setBackground(rollOneOff);
				drumRoll2Button.setBackground(rollTwoOff);
				
				if(customDrawable != null){
					rootView.removeView(customDrawable);
				}
			} else {
				
				// Starts with the current tempo and the intro, animation and drum kit settings
				// loaded from preferences.
				soundManager.startDrumloop(PlayActivity.drumloop, bpm, 
						isIntroWanted, isAnimationWanted, drumKitPrefix);
				
				isDrumloopPlaying = true;			
				playStopButton.setBackground(playingOff);
			}

		} else if (view.getId() == R.id.rollOneButton) {

			// While playing, roll one is sent to the sound manager at once; its button lights
			// while roll two's goes dark.
			if (isDrumloopPlaying) {
				soundManager.updateClick(PlayActivity.drumloop, bpm, DrumloopManager.ROLL_ONE_LOOP, 
						isKeepRollOnWanted, drumKitPrefix);
				
				drumRoll1Button.setBackground(rollOneOn);
				drumRoll2Button.setBackground(rollTwoOff);
			} else if (isKeepRollOnWanted) {

				// While stopped, the roll is only recorded on the sound manager when keep-roll is
				// on; otherwise the tap does nothing.
				soundManager.setLoopType(DrumloopManager.ROLL_ONE_LOOP);
				soundManager.setIsKeepRollOn(isKeepRollOnWanted);
				drumRoll1Button.setBackground(rollOneOn);
				drumRoll2Button.setBackground(rollTwoOff);
			}

		} else if (view.getId() == R.id.rollTwoButton) {

			// Same as roll one, with the button images swapped.
			if (isDrumloopPlaying) {
				soundManager.updateClick(PlayActivity.drumloop, bpm, DrumloopManager.ROLL_TWO_LOOP, 
						isKeepRollOnWanted, drumKitPrefix);
				
				drumRoll1Button.setBackground(rollOneOff);
				drumRoll2Button.setBackground(rollTwoOn);
			} else if (isKeepRollOnWanted) {
				
				soundManager.setLoopType(DrumloopManager.ROLL_TWO_LOOP);
				soundManager.setIsKeepRollOn(isKeepRollOnWanted);
				drumRoll1Button.setBackground(rollOneOff);
				drumRoll2Button.setBackground(rollTwoOn);
			}

		} else if (view.getId() == R.id.introButton) {

			// Flip the intro switch and persist it, so bringInDefaultPrefs restores it on the next
			// resume.
			if (isIntroWanted) {
				isIntroWanted = false;
				introButton.setBackground(switchOff);
			} else {
				isIntroWanted = true;
				introButton.setBackground(switchOn);
			}

			Editor editor = sharedPrefs.edit();
			editor.putBoolean(MenuActivity.KEY_IS_INTRO_WANTED,
					isIntroWanted);
			editor.apply();

		}else if (view.getId() == R.id.optionsImageView) {
			startActivity(new Intent(this, SettingsActivity.class));
		}
		else if (view.getId() == R.id.addToPlaylistImageView) {
			
			Log.v("DrumloopListActivity", "Expand More Drawable Clicked");
			// Here the sorted names come first and Create New Playlist is the last row, so the
			// preselected index 0 is the first playlist, or Create New Playlist when none exist.
			Set<String> playlistSet = sharedPrefs.getStringSet(MenuActivity.KEY_PLAYLIST_SET, new HashSet<String>());
			TreeSet<String> playlistSetTS = new TreeSet<String>();
			playlistSetTS.addAll(playlistSet);
			
			ArrayList<String> playListAL = new ArrayList<String>();
			playListAL.addAll(playlistSetTS);
			
			playListAL.add(CREATE_NEW_PLAYLIST);
			
			final String[] playlist = playListAL.toArray(new String[playListAL.size()]);			
			int playlistIdx = 0;

			// The title shows the loop and tempo that will be stored.
			AlertDialog choosePlaylist = new AlertDialog.Builder(PlayActivity.context, R.style.MyAlertDialogStyle)
			 .setTitle("Add " + drumloop.getTitle() + " at BPM:"+bpm)
			 .setSingleChoiceItems(playlist, playlistIdx, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int chosenItem) {
				    	String itemChosen = playlist[chosenItem];
				    	Log.v("DrumloopListActivity", "chosenItem:"+chosenItem);
				    	dialog.dismiss();
				    	// Create New Playlist asks for a name, adds it to the playlist set, then
				    	// appends this loop to that playlist.
				    	if(CREATE_NEW_PLAYLIST.equals(itemChosen)){
				    		AlertDialog.Builder addPlaylistDialog = new AlertDialog.Builder(PlayActivity.context, R.style.MyAlertDialogStyle);
				    		final EditText edittext = new EditText(PlayActivity.context);
				    		edittext.setTextColor(Color.parseColor("#FAFAFA"));
				    		addPlaylistDialog.setTitle("Add New Playlist");
				    		addPlaylistDialog.setView(edittext);
				    		addPlaylistDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    		public void onClick(DialogInterface dialog,int whichButton) {
				    			String newPlaylistName = edittext.getText().toString();
				    			Editor editor = sharedPrefs.edit();
				    			// Copy the stored set, as the returned instance must not be modified;
				    			// an empty name or an existing name is stored as given.
				    			Set<String> playlistsSet = new HashSet<String>(sharedPrefs.getStringSet(MenuActivity.KEY_PLAYLIST_SET, new HashSet<String>()));
				    			playlistsSet.add(newPlaylistName);

				    			editor.putStringSet(MenuActivity.KEY_PLAYLIST_SET, playlistsSet);
				    			editor.apply();
				    			
				    			// The new entry takes the key equal to the current size, which is
				    			// the next position while keys run 0, 1, 2 and so on; an empty
				    			// playlist gets key 0.
				    			TreeMap<String, String> loopsInPlaylist = (TreeMap<String, String>) PlaylistJSON.openPlaylistMapFromPrefs(newPlaylistName, PlayActivity.this);
				    			int size = loopsInPlaylist.size();
				    			loopsInPlaylist.put(""+size, drumloop.getTitle()+"_"+bpm);
								
								PlaylistJSON.savePlaylistObjectViaJSON(newPlaylistName, loopsInPlaylist, PlayActivity.this);
				    		  }
				    		});
				    		addPlaylistDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				    		public void onClick(DialogInterface dialog,int whichButton) {
				    		  // Canceled.
				    		  }
				    		});
				    		addPlaylistDialog.show();
				    	}else{
						
							// Append to an existing playlist: with entries at keys 0 and 1 the
							// size is 2, so this loop goes in at key 2 as title_bpm.
							TreeMap<String, String> loopsInPlaylist = (TreeMap<String, String>) PlaylistJSON.openPlaylistMapFromPrefs(itemChosen, PlayActivity.this);
			    			int size = loopsInPlaylist.size();
			    			loopsInPlaylist.put(""+size, drumloop.getTitle()+"_"+bpm);
							
							PlaylistJSON.savePlaylistObjectViaJSON(itemChosen, loopsInPlaylist, PlayActivity.this);
				    	}
				    }
				}).create();

			if (!isFinishing()) {
				choosePlaylist.show();
				choosePlaylist.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			
	
		}else if(view.getId() == R.id.nextLoopButton){
			Log.v(LOG_TAG, "nextLoopButton pressed");
			// Playback stops before the loop changes; the onResume call below then shows the new
			// loop in a stopped state.
			isStopDesired = true;
	        // Stops the current loop before moving to the next one
			if(soundManager != null){
				soundManager.stopDrumloop();
			}

			TreeMap<String, String> loopsInPlaylist = (TreeMap<String, String>) PlaylistJSON.openPlaylistMapFromPrefs(currentPlaylist, this);
			// Advance and wrap: in a three-entry playlist, position 2 becomes 3, which is not
			// below the size, so it returns to 0 with a notice.
			playlistPosition++;
			if(playlistPosition >= loopsInPlaylist.size()){
				playlistPosition = 0;
				Toast.makeText(this, "This was the last drumloop in the playlist. Returning to first", Toast.LENGTH_LONG).show();
			}

			String drumloopTitleAndBpm = loopsInPlaylist.get(""+playlistPosition);
			String drumloopTitle = "";
			// This local tempo shadows the static bpm; the static one is set from playlistBpm in
			// onResume.
			int bpm = 100;

			// Only a well-formed entry changes the selection. The title is mapped to its index
			// among all loops and saved, so onResume, which rereads the index from preferences,
			// loads this loop.
			if(drumloopTitleAndBpm != null && drumloopTitleAndBpm.contains("_")){
				String[] components = drumloopTitleAndBpm.split("_");
				drumloopTitle = components[0];
				bpm = Integer.parseInt(components[1]);
				int positionWithAllDrumloops = drumloopManager.getPositionWithinAllLoops(drumloopTitle);
				setDrumloopNamesIdx(positionWithAllDrumloops);
				
				setPlaylistDetails(bpm, currentPlaylist, playlistPosition);
			}

			// Called directly to reload the loop, tempo and title without a lifecycle change.
			onResume();
		}else if(view.getId() == R.id.previousLoopButton){
			Log.v(LOG_TAG, "previousLoopButton pressed");
			isStopDesired = true;
	        // Stops the current loop before moving to the previous one
			if(soundManager != null){
				soundManager.stopDrumloop();
			}

			TreeMap<String, String> loopsInPlaylist = (TreeMap<String, String>) PlaylistJSON.openPlaylistMapFromPrefs(currentPlaylist, this);
			// Step back without wrapping: at position 0 it stays at 0 with a notice.
			playlistPosition--;
			if(playlistPosition < 0){
				playlistPosition = 0;
				Toast.makeText(this, "This was the first drumloop in the playlist. Staying at first.", Toast.LENGTH_LONG).show();
			}
			String drumloopTitleAndBpm = loopsInPlaylist.get(""+playlistPosition);
			String drumloopTitle = "";
			int bpm = 100;

			// Same lookup as for the next button.
			if(drumloopTitleAndBpm != null && drumloopTitleAndBpm.contains("_")){
				String[] components = drumloopTitleAndBpm.split("_");
				drumloopTitle = components[0];
				bpm = Integer.parseInt(components[1]);
				int positionWithAllDrumloops = drumloopManager.getPositionWithinAllLoops(drumloopTitle);
				setDrumloopNamesIdx(positionWithAllDrumloops);
				
				setPlaylistDetails(bpm, currentPlaylist, playlistPosition);
			}

			onResume();
			
		}

	}
	
	@Override
	public boolean onLongClick(View view) {
		if(view.getId() == R.id.minus_button) { 
	        // Starts the auto-repeat. The release cancels it in onTouch; returning false lets the
	        // normal click still fire on release and apply one more step.
	        mHandler.post(isDecrementingRunnable);
	        isDecrementing = true;
		}else if(view.getId() == R.id.plus_button){
	        mHandler.post(isIncrementingRunnable);
	        isIncrementing = true;
		}
		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Lifting or cancelling the touch on +/- stops the auto-repeat, also when no click follows
		// because the finger slid off the button or the screen was left.
		if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			mHandler.removeCallbacks(isIncrementingRunnable);
			mHandler.removeCallbacks(isDecrementingRunnable);
			isIncrementing = false;
			isDecrementing = false;
		}
		// Not consumed, so the button still sees the touch and its clicks.
		return false;
	}

	@Override
	protected void onResume() {
		// Sets the onscreen drumloop info to the currently selected drumloop
		// and resets the play and roll buttons.
		super.onResume();

		// Every resume starts from a stopped screen: flags cleared, play image and dark roll
		// buttons shown, animation removed.
		isDrumloopPlaying = false;
		isStopDesired = false;
		isDrumloopListActivityWanted = false;
		
		playStopButton.setBackground(playingOn);
		drumRoll1Button.setBackground(rollOneOff);
		drumRoll2Button.setBackground(rollTwoOff);
		
		if(customDrawable != null){
			rootView.removeView(customDrawable);
		}
		
		bringInDefaultPrefs();
		
		// Entry drumloopNamesIdx + 1 of getAllDrumloops gives the id passed to readXml; for index
		// 0 that is entry 1.
		Integer rIdOfTune = drumloopManager.getAllDrumloops().get(drumloopNamesIdx + 1);
		drumloop = drumloopManager.readXml(rIdOfTune);
		
		// In playlist mode the stored playlist tempo is used; otherwise the loop's recommended
		// tempo replaces whatever was set before.
		if(isFromPlaylist){
			bpm = playlistBpm;
			bpmTextView.setText("" + bpm);
			String title = "Playlist "+currentPlaylist;
			// On phones the title is shortened: "Playlist " plus a name of nine or more characters
			// reaches 18, so the bare name is used, and a name still 18 or longer is cut to 16
			// characters. For example "My Favourite Grooves" (20 characters) shows as "My
			// Favourite Gro".
			if(!isTenInchTablet && !isSevenInchTablet){
				if(title.length() >= 18){
					title = currentPlaylist;
				}
				if(title.length() >= 18){
					title = title.substring(0, 16);
				}
			}
			
			titleTV.setText(title);
			nextLoopButton.setVisibility(View.VISIBLE);
			previousLoopButton.setVisibility(View.VISIBLE);
		}else{
			bpm = drumloop.getRecommendedBPM();
			bpmTextView.setText("" + drumloop.getRecommendedBPM());
			// Outside playlist mode the playlist position goes back to the first entry.
			playlistPosition = 0;
			
			titleTV.setText("Drum Loops & Metronome");
			nextLoopButton.setVisibility(View.GONE);
			previousLoopButton.setVisibility(View.GONE);
		}

		timeTextView.setText(drumloop.getTime());
		drumLoopTextView.setText(drumloop.getTitle());
		styleTextView.setText(drumloop.getStyle());

	}
	
	/**
	 * Loads user settings into the statics and refreshes the intro switch, then seeds per-loop
	 * preference defaults on a background thread. Runs from onCreate and from every onResume.
	 */
	private void bringInDefaultPrefs(){
		isAnimationWanted = sharedPrefs.getBoolean(MenuActivity.KEY_IS_ANIMATION_WANTED, MenuActivity.defaultIsAnimationWanted);
		// Overwrites the static index with the stored one, so an index set without saving it is
		// lost here.
		drumloopNamesIdx = sharedPrefs.getInt(MenuActivity.KEY_DRUMLOOP_NAMES_IDX, MenuActivity.defaultDrumloopNamesIdx);
		isKeepRollOnWanted = sharedPrefs.getBoolean(MenuActivity.KEY_IS_KEEP_ROLL_ON_WANTED, MenuActivity.defaultIsKeepRollOnWanted);
		isIntroWanted = sharedPrefs.getBoolean(MenuActivity.KEY_IS_INTRO_WANTED, MenuActivity.defaultIsIntroWanted);
		
		fillSoundIdx = sharedPrefs.getInt(MenuActivity.KEY_FILL_SOUND_IDX, MenuActivity.defaultFillSoundIdx);
		drumKitPrefix = sharedPrefs.getString(MenuActivity.KEY_DRUM_KIT, MenuActivity.defaultDrumKitPrefix);
		
		if(isIntroWanted){
			introButton.setBackground(switchOn);
		}else{
			introButton.setBackground(switchOff);
		}
		
		// For each loop name, key drumloop_<name> is written only when absent: 1 for the first
		// noOfEligibleSongs names and 0 for the rest, so with 300 eligible, index 299 gets 1 and
		// index 300 gets 0. Stored values are not changed.
		Thread setEligibleSongsThread = new Thread() {
			@Override
			public void run() {

				long timestampStart = System.currentTimeMillis();
				for (int i = 0; i < drumloopNames.length; i++) {
					String key = "drumloop_"+drumloopNames[i];
					int songValue;
					if (i < noOfEligibleSongs) {
						songValue = sharedPrefs.getInt(key, 1);
					} else {
						songValue = sharedPrefs.getInt(key, 0);
					}

					if (!sharedPrefs.contains(key)) {
						editor.putInt(key, songValue);

					}

					// Elapsed time since the loop began, logged after each name.
					long timeTaken = System.currentTimeMillis() - timestampStart;
					Log.v(PlayActivity.LOG_TAG, "timeTaken to setEligibleSongsThread:" + timeTaken);
				}

				// One apply for the whole batch, on the static editor.
				editor.apply();

			};
		};

		setEligibleSongsThread.start();
		
	}
	
	public static String[] getDrumloopTimes() {
		return drumloopTimes;
	}
	
	public static String[] getDrumloopStyles() {
		return drumloopStyles;
	}
	
	public static void setDrumloopStyles(String[] drumloopStylesArray) {
		drumloopStyles = drumloopStylesArray;
	}
	
	public static String[] getDrumloopNames() {
		return drumloopNames;
	}

	public static void setDrumloopNames(String[] drumloopNamesArray) {
		drumloopNames = drumloopNamesArray;
	}
	
	public static int getDrumloopNamesIdx() {
		return drumloopNamesIdx;
	}

	/**
	 * Stores the index both in the static and in preferences; sharedPrefs must already be set by
	 * onCreate. apply updates the in-memory preferences at once, so the next bringInDefaultPrefs
	 * reads this value back.
	 */
	public static void setDrumloopNamesIdx(int newIdx) {
		PlayActivity.drumloopNamesIdx = newIdx;
		
		Editor editor = sharedPrefs.edit();
		editor.putInt(MenuActivity.KEY_DRUMLOOP_NAMES_IDX, drumloopNamesIdx);
		editor.apply();
	}
	
	/**
	 * Switches to playlist mode and records tempo, playlist and position; nothing is shown until
	 * the next onResume.
	 */
	public static void setPlaylistDetails(int bpm, String playlistName, int positionInPlaylist){
		isFromPlaylist = true;
		playlistBpm = bpm;
		currentPlaylist = playlistName;
		playlistPosition = positionInPlaylist;
	}
	
	

	@Override
	public void onStop() {
		Log.v(LOG_TAG, "onStop called.");
		// Stop playback when the screen leaves, unless the drumloop list was requested.
		if(!isDrumloopListActivityWanted){
			isStopDesired = true;
			if(soundManager != null){
				soundManager.stopDrumloop();
			}
		}
		super.onStop();
	}
	@Override
	public void onPause() {
		Log.v(LOG_TAG, "onPause called.");
		// Same rule as onStop; pause comes first, so playback normally stops here.
		if(!isDrumloopListActivityWanted){
			isStopDesired = true;
			if(soundManager != null){
				soundManager.stopDrumloop();
			}
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestroy selected");
		super.onDestroy();
		
	}
	
	@Override
	public void onBackPressed() {
		// Back stops playback even when a list screen was requested.
		isStopDesired = true;
		if(soundManager != null){
			soundManager.stopDrumloop();
		}
        super.onBackPressed();
        
    }
	
	/**
	 * This only turns off rollOne
	 */

	public static void turnOffDrumRollOneButton(){

		// Posted to the main looper so it can be called from another thread; it relies on the
		// static button set in onCreate.
		UIHandler.post(new Runnable() {

			   @Override
			   public void run() {
				   drumRoll1Button.setBackground(rollOneOff);
			   }
		});
		
	}
	
	/**
	 * This only turns off rollTwo
	 */
	public static void turnOffDrumRollTwoButton(){

		// As for roll one, on the second roll button.
		UIHandler.post(new Runnable() {

			   @Override
			   public void run() {
				   drumRoll2Button.setBackground(rollTwoOff);
			   }
		});
		
	}

	/**
	 * Shows a drawable near the bottom right of the screen that scales down and fades out
	 * over one beat. Touching it plays the chosen fill sound. Posted to the UI thread
	 * through a handler, as it is triggered by the click track.
	 * 
	 */
	public static void doAnimation(final boolean isOnBar, final float theoreticalGapBetweenBeats){
		
		UIHandler.post(new Runnable() {

			   @Override
			   public void run() {	
				   
					// Only one drawable at a time: the previous one is removed before a new one is
					// added.
					if(customDrawable != null){
						rootView.removeView(customDrawable);
					}

					int x, y, width, height;
					// Both branches give the same geometry: a square a fifth of the screen width,
					// with its top-left at 75% across and 80% down. On 1080 x 1920 pixels that is
					// x 810, y 1536, side 216.
					if(!isSevenInchTablet && !isTenInchTablet){
						x = (int) (widthPixels - (widthPixels * 0.25));
						y = (int) (heightPixels - (heightPixels * 0.2));
						width = (int) (widthPixels * 0.2);
						height = (int) (widthPixels * 0.2);
					} else {
						x = (int) (widthPixels - (widthPixels * 0.25));
						y = (int) (heightPixels - (heightPixels * 0.2));
						width = (int) (widthPixels * 0.2);
						height = (int) (widthPixels * 0.2);
					}
					
					// Final copies for use in the touch listener below
				    final int drawableX = x;
				    final int drawableY = y;
				    final int drawableWidth = width;
				    final int drawableHeight = height;
					
					// customDrawable and rootView are static.
					customDrawable = new CustomDrawableView(PlayActivity.context, x, y, width, height, isOnBar);
					// The hit test uses the rectangle given to the view; only ACTION_DOWN inside
					// it plays the fill sound, and returning false leaves the touch unconsumed.
					customDrawable.setOnTouchListener(new OnTouchListener() {
					    @Override
					    public boolean onTouch(View v, MotionEvent event) {
					        if(v instanceof CustomDrawableView) {
					            int eventX = (int) event.getX();
					            int eventY = (int) event.getY();
					            switch(event.getAction()) {
					                // Plays the fill sound when the touch lands inside the drawable.
					                case MotionEvent.ACTION_DOWN:
					                    Log.i("TAG", "touched down" + " eventX:" + eventX + " eventY:" + eventY);
					                    if(eventX >= drawableX && eventX < drawableX+drawableWidth 
					                    		&& eventY >= drawableY && eventY < drawableY+drawableHeight){
					                    	SoundManager.playAccompanyingSound(MenuActivity.fillSoundValues[fillSoundIdx], 
					                    			PlayActivity.drumKitPrefix, 1.0f);
					                    }
					                    
					                    break;
					                case MotionEvent.ACTION_UP:
					                    Log.i("TAG", "touched up");
					                    break;
					            }
					        }
					        return false;
					    }
					}); 

				   rootView.addView(customDrawable);

				   // Runs the shrink and fade over one beat gap.
				   scaleWithOpacityView(customDrawable, x, y, width, height, theoreticalGapBetweenBeats);
			   }
		});

		
		
	}
	
	/**
	 * Creates both a scaling and an opacity animation that can be fed into any given View.
	 * @param v view to animate
	 * @param x left of the animated area
	 * @param y top of the animated area
	 * @param width width of the animated area
	 * @param height height of the animated area
	 * @param theoreticalGapBetweenBeats duration in msecs
	 */
	public static void scaleWithOpacityView(View v, int x, int y, int width, int height, float theoreticalGapBetweenBeats){
		// Shrinks from 125% to full size while fading from opaque to transparent.
		float fromXScale = 1.25f; float fromYScale = 1.25f; float toXScale = 1f; float toYScale = 1f;

		Animation scaleAnimation;
		Animation alphaAnimation = null;

		// The pivot is the rectangle's centre, x + width/2 and y + height/2, so the shrink closes
		// in on it; 810, 1536 and a side of 216 give a pivot of 918, 1644.
		scaleAnimation = new ScaleAnimation(fromXScale, toXScale, fromYScale, toYScale,Animation.ABSOLUTE,width/2 + x, Animation.ABSOLUTE,height/2 + y); 

		scaleAnimation.setFillAfter(true);
		scaleAnimation.setInterpolator(new DecelerateInterpolator());
		// The float gap is truncated to whole milliseconds, so a gap of 500.7 runs for 500 ms.
		scaleAnimation.setDuration((int)theoreticalGapBetweenBeats);
		
		alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration((int)theoreticalGapBetweenBeats);
		alphaAnimation.setFillAfter(true); 

		AnimationSet animationset = new AnimationSet(true);
		animationset.addAnimation(scaleAnimation);
		animationset.addAnimation(alphaAnimation);
		// Fill after keeps the end state, so the drawable stays faded out until the next
		// doAnimation, a stop or onResume removes it.
		animationset.setFillAfter(true); 
		v.startAnimation(animationset);
		

	}
	

}
