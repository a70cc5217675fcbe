/*
 * Shows the app's settings and keeps them in the default SharedPreferences, using the keys,
 * defaults and option tables from MenuActivity. onCreate binds every widget and copies each stored
 * value into a cached field and its widget. The click, checked-change and radio handlers then
 * write each change through one shared editor and commit it at once. The cached fields let each
 * change dialog preselect the current choice. Vibration choices are also pushed to HapticManager,
 * and reset restores every default, including two keys that have no widget on this screen.
 */
package com.jallerel.dlmp.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jallerel.dlmp.R;
import com.jallerel.dlmp.ui.managers.HapticManager;
import com.jallerel.dlmp.ui.managers.LinkManager;
import com.jallerel.dlmp.ui.managers.SoundManager;

import java.util.Arrays;

/**
 * The activity itself is the listener for its buttons and checkboxes, and the handlers tell the
 * source apart by view id.
 */
public class SettingsActivity extends Activity implements Button.OnClickListener, CompoundButton.OnCheckedChangeListener{
	/**
	 * Created once in onCreate and reused by every handler. Each handler ends with commit(), which
	 * writes synchronously, and the editor can still take further puts afterwards.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPrefs;
	private ImageView backNavigationButton;
	
	private Button  metronomeBeatChangeButton;
	private Button  metronomeBarChangeButton;
	private Button  fillSoundChangeButton;

	private TextView metronomeOnBeatTV;
	private TextView metronomeOnBarTV;
	private TextView fillSoundTV;
	
	private CheckBox animationCheckBox;
	private CheckBox keepRollOnCheckBox;

	private Button resetButton;
	private Button suggestButton;
	private Button privacyPolicyButton;
	
	/**
	 * These three ints stay 0 when their key is absent, because the load block below only assigns
	 * them when the key exists. The matching change dialog then preselects entry 0.
	 */
	private int metronomeBeatIdxFromPrefs;					//index in static menuActivity table
	private int metronomeBarIdxFromPrefs;					//index in static menuActivity table
	private int fillSoundIdxFromPrefs;					    //index in static menuActivity table
	
	/**
	 * These stay null until a stored value is loaded or a choice is made.
	 * Arrays.asList(...).indexOf(null) gives -1, so the vibration dialog then opens with nothing
	 * checked.
	 */
	private String vibrationOnBeatFromPrefs;
	private String vibrationOnBarFromPrefs; 
	
	/**
	 * These two booleans mirror the checkboxes and are updated in onCheckedChanged.
	 */
	private boolean isAnimationWantedFromPrefs;
	private boolean isKeepRollOnFromPrefs;

	private TextView vibrationOnBeatTV;
	private TextView vibrationOnBarTV;
	
	private Button vibrationBeatChangeButton;
	private Button vibrationBarChangeButton;

	private Resources resources;
	
	private RadioButton radioJazzKit, radioStdKit;
	/**
	 * Holds SoundManager.STD_KIT_PREFIX or JAZZ_KIT_PREFIX, whichever was last stored or clicked.
	 */
	private String      drumKitPrefixFromPrefs;
	
	//========================================================================================================================================================================
	//==================================================================onCreate()============================================================================================
	//========================================================================================================================================================================	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // requestWindowFeature has to run before setContentView, which is why the window setup
	    // comes first.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.settings);
		
		resources = getResources();

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sharedPrefs.edit();
		
		backNavigationButton = (ImageView) findViewById(R.id.back_button);
		backNavigationButton.setOnClickListener(this);
		
		metronomeOnBeatTV = (TextView) findViewById(R.id.metronomeBeatTextView);
		metronomeOnBarTV = (TextView) findViewById(R.id.metronomeBarTextView);
		fillSoundTV =      (TextView) findViewById(R.id.fillSoundTextView);
		
		metronomeBeatChangeButton = (Button) findViewById(R.id.metronomeBeatChangebutton);
		metronomeBeatChangeButton.setOnClickListener(this);
		metronomeBarChangeButton = (Button) findViewById(R.id.metronomeBarChangebutton);
		metronomeBarChangeButton.setOnClickListener(this);
		fillSoundChangeButton = (Button) findViewById(R.id.fillSoundChangebutton);
		fillSoundChangeButton.setOnClickListener(this);
		
		animationCheckBox = (CheckBox) findViewById(R.id.animationCheckBox);
		animationCheckBox.setOnCheckedChangeListener(this);
		keepRollOnCheckBox = (CheckBox) findViewById(R.id.keepRollOnCheckBox);
		keepRollOnCheckBox.setOnCheckedChangeListener(this);

		resetButton = (Button) findViewById(R.id.resetButton);
		resetButton.setOnClickListener(this);
		suggestButton = (Button) findViewById(R.id.suggestButton);
		suggestButton.setOnClickListener(this);
		privacyPolicyButton = (Button) findViewById(R.id.privacyPolicyButton);
		privacyPolicyButton.setOnClickListener(this);

	    radioStdKit = (RadioButton) findViewById(R.id.radio_std_kit);
	    radioJazzKit = (RadioButton) findViewById(R.id.radio_jazz_kit);
		
		vibrationOnBeatTV = (TextView) findViewById(R.id.vibrationBeatTextView);
		vibrationOnBarTV  = (TextView) findViewById(R.id.vibrationBarTextView);		

		
		vibrationBeatChangeButton = (Button) findViewById(R.id.vibrationBeatChangebutton);
		vibrationBeatChangeButton.setOnClickListener(this);
		vibrationBarChangeButton = (Button) findViewById(R.id.vibrationBarChangebutton);
		vibrationBarChangeButton.setOnClickListener(this);

		
		/*First get the values from sharedPrefs*/
		if(sharedPrefs.contains(MenuActivity.KEY_FILL_SOUND_IDX)){
			// The stored index is used directly as an array subscript, so it must lie within
			// MenuActivity.fillSoundDescriptions. An out-of-range value throws
			// ArrayIndexOutOfBoundsException here. The contains() check means the getInt default
			// is never used on this path.
			fillSoundIdxFromPrefs  = sharedPrefs.getInt(MenuActivity.KEY_FILL_SOUND_IDX, MenuActivity.defaultFillSoundIdx);
			fillSoundTV.setText(MenuActivity.fillSoundDescriptions[fillSoundIdxFromPrefs]);
		}
		
		if(sharedPrefs.contains(MenuActivity.KEY_METRONOME_BEAT_IDX)){
			metronomeBeatIdxFromPrefs  = sharedPrefs.getInt(MenuActivity.KEY_METRONOME_BEAT_IDX, MenuActivity.defaultMetronomeBeatIdx);
			// Beat and bar both index the same metronomeSettingDescriptions table, so one range
			// rule covers both.
			metronomeOnBeatTV.setText(MenuActivity.metronomeSettingDescriptions[metronomeBeatIdxFromPrefs]);
		}
				
		if(sharedPrefs.contains(MenuActivity.KEY_METRONOME_BAR_IDX)){
			metronomeBarIdxFromPrefs  = sharedPrefs.getInt(MenuActivity.KEY_METRONOME_BAR_IDX, MenuActivity.defaultMetronomeBarIdx);
			metronomeOnBarTV.setText(MenuActivity.metronomeSettingDescriptions[metronomeBarIdxFromPrefs]);
		}
		
		if(sharedPrefs.contains(MenuActivity.KEY_IS_ANIMATION_WANTED)){
			isAnimationWantedFromPrefs  = sharedPrefs.getBoolean(MenuActivity.KEY_IS_ANIMATION_WANTED, MenuActivity.defaultIsAnimationWanted);
			// setChecked fires onCheckedChanged when the state really changes, so loading also
			// writes the same value back and commits it.
			animationCheckBox.setChecked(isAnimationWantedFromPrefs);
		}
		if(sharedPrefs.contains(MenuActivity.KEY_IS_KEEP_ROLL_ON_WANTED)){
			isKeepRollOnFromPrefs  = sharedPrefs.getBoolean(MenuActivity.KEY_IS_KEEP_ROLL_ON_WANTED, MenuActivity.defaultIsKeepRollOnWanted);
			keepRollOnCheckBox.setChecked(isKeepRollOnFromPrefs);
		}
		
		if(sharedPrefs.contains(MenuActivity.KEY_DRUM_KIT)){
			drumKitPrefixFromPrefs =  sharedPrefs.getString(MenuActivity.KEY_DRUM_KIT, MenuActivity.defaultDrumKitPrefix);
			// Only an exact match with STD_KIT_PREFIX checks the standard radio. Any other stored
			// string checks the jazz one.
			if(drumKitPrefixFromPrefs.equals(SoundManager.STD_KIT_PREFIX)){
				radioStdKit.setChecked(true);
			}
			else{
				radioJazzKit.setChecked(true);
			}
		}
		
		if(sharedPrefs.contains(MenuActivity.KEY_VIBRATION_ON_BEAT)){
			vibrationOnBeatFromPrefs =   sharedPrefs.getString(MenuActivity.KEY_VIBRATION_ON_BEAT, MenuActivity.defaultVibrationOnBeat);
			// Vibration settings are stored as their display strings, not as indexes, so the
			// stored value goes straight into the TextView.
			vibrationOnBeatTV.setText(vibrationOnBeatFromPrefs);
		}
		if(sharedPrefs.contains(MenuActivity.KEY_VIBRATION_ON_BAR)){
			vibrationOnBarFromPrefs   =   sharedPrefs.getString(MenuActivity.KEY_VIBRATION_ON_BAR, MenuActivity.defaultVibrationOnBar);
			vibrationOnBarTV.setText(vibrationOnBarFromPrefs);
		}
			
	}
	
	//========================================================================================================================================================================
	//==================================================================onClick()==========================================================================================
	//========================================================================================================================================================================		
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {
		// One dispatcher for every clicked view. The branches are exclusive, and an unknown id
		// does nothing.
		if (v.getId() == R.id.back_button) {
			onBackPressed();
		}
		else if(v.getId() == R.id.resetButton){
			// The cached values follow, so the change dialogs then preselect the defaults.
			metronomeBeatIdxFromPrefs = MenuActivity.defaultMetronomeBeatIdx;
			metronomeOnBeatTV.setText(MenuActivity.metronomeSettingDescriptions[MenuActivity.defaultMetronomeBeatIdx]);
			editor.putInt(MenuActivity.KEY_METRONOME_BEAT_IDX , MenuActivity.defaultMetronomeBeatIdx);
			metronomeBarIdxFromPrefs = MenuActivity.defaultMetronomeBarIdx;
			metronomeOnBarTV.setText(MenuActivity.metronomeSettingDescriptions[MenuActivity.defaultMetronomeBarIdx]);
			editor.putInt(MenuActivity.KEY_METRONOME_BAR_IDX , MenuActivity.defaultMetronomeBarIdx);
			vibrationOnBeatFromPrefs = MenuActivity.defaultVibrationOnBeat;
			vibrationOnBeatTV.setText(MenuActivity.defaultVibrationOnBeat);
			editor.putString(MenuActivity.KEY_VIBRATION_ON_BEAT , MenuActivity.defaultVibrationOnBeat);
			// Resetting updates HapticManager in the same way a selection in the vibration dialogs
			// does, so the default effect is applied as well as stored.
			HapticManager.setOnBeatHapticEffect(MenuActivity.defaultVibrationOnBeat);
			vibrationOnBarFromPrefs = MenuActivity.defaultVibrationOnBar;
			vibrationOnBarTV.setText(MenuActivity.defaultVibrationOnBar);
			editor.putString(MenuActivity.KEY_VIBRATION_ON_BAR , MenuActivity.defaultVibrationOnBar);
			HapticManager.setOnBarHapticEffect(MenuActivity.defaultVibrationOnBar);
			fillSoundIdxFromPrefs = MenuActivity.defaultFillSoundIdx;
			fillSoundTV.setText(MenuActivity.fillSoundDescriptions[MenuActivity.defaultFillSoundIdx]);
			editor.putInt(MenuActivity.KEY_FILL_SOUND_IDX , MenuActivity.defaultFillSoundIdx);
			drumKitPrefixFromPrefs = MenuActivity.defaultDrumKitPrefix;
			radioStdKit.setChecked(true);
			editor.putString(MenuActivity.KEY_DRUM_KIT , MenuActivity.defaultDrumKitPrefix);
			// If the checkbox state changes, this calls onCheckedChanged, which updates
			// isAnimationWantedFromPrefs and commits too. If the state is already the default,
			// nothing fires and the cached boolean is left as it was.
			animationCheckBox.setChecked(MenuActivity.defaultIsAnimationWanted);
			editor.putBoolean(MenuActivity.KEY_IS_ANIMATION_WANTED , MenuActivity.defaultIsAnimationWanted);
			keepRollOnCheckBox.setChecked(MenuActivity.defaultIsKeepRollOnWanted);
			editor.putBoolean(MenuActivity.KEY_IS_KEEP_ROLL_ON_WANTED , MenuActivity.defaultIsKeepRollOnWanted);
			// These two keys have no control on this screen. Only the reset restores them.
			editor.putInt(MenuActivity.KEY_DRUMLOOP_NAMES_IDX , MenuActivity.defaultDrumloopNamesIdx);
			editor.putBoolean(MenuActivity.KEY_IS_INTRO_WANTED, MenuActivity.defaultIsIntroWanted);
			// A single commit writes every put from the reset branch together.
			editor.commit();
		}
		
		else if(v.getId() == R.id.vibrationBarChangebutton){
			// The current choice is looked up by string in hapticSettingValues. For example, a
			// stored value at position 2 preselects the third item. A value missing from the
			// table, or null, gives -1 and no preselection.
			int currentSetting = (Arrays.asList(MenuActivity.hapticSettingValues)).indexOf(vibrationOnBarFromPrefs);
			AlertDialog ad =
 					new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
 					.setTitle("Select Vibration on Bar")
 					.setSingleChoiceItems(MenuActivity.hapticSettingValues, currentSetting,
 							new DialogInterface.OnClickListener()
 							{
 								// whichButton is the position in the same hapticSettingValues
 								// array passed to setSingleChoiceItems, so it is always a valid
 								// subscript.
 								public void onClick(DialogInterface dialog, int whichButton)
 								{
 									String selectedValue = MenuActivity.hapticSettingValues[whichButton];
 									vibrationOnBarTV.setText(selectedValue);
 									vibrationOnBarFromPrefs = selectedValue;
 									editor.putString(MenuActivity.KEY_VIBRATION_ON_BAR , selectedValue);
 									editor.commit();
 									// The effect goes to HapticManager after the commit, so the
 									// stored value and the live effect agree before the dialog
 									// closes.
 									HapticManager.setOnBarHapticEffect(selectedValue);
 									dialog.dismiss();
 								}
 							}
 							)
 					.create();
 				// The dialog needs the activity's window, so it is shown only while the activity
 				// is not finishing.
 				if(!isFinishing()){
 					ad.show();
 				}

		}
		else if(v.getId() == R.id.vibrationBeatChangebutton){

			// This works like the bar dialog above, but it reads and writes the on-beat field, key
			// and HapticManager setter.
			int currentSetting = (Arrays.asList(MenuActivity.hapticSettingValues)).indexOf(vibrationOnBeatFromPrefs);
			AlertDialog ad =
 					new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
 					.setTitle("Select Vibration On Beat")
 					.setSingleChoiceItems(MenuActivity.hapticSettingValues, currentSetting,
 							new DialogInterface.OnClickListener()
 							{
 								public void onClick(DialogInterface dialog, int whichButton)
 								{
 									String selectedValue = MenuActivity.hapticSettingValues[whichButton];
 									vibrationOnBeatTV.setText(selectedValue);
 									vibrationOnBeatFromPrefs = selectedValue;
 									editor.putString(MenuActivity.KEY_VIBRATION_ON_BEAT , selectedValue);
 									editor.commit();
 									HapticManager.setOnBeatHapticEffect(selectedValue);
 									dialog.dismiss();
 								}
 							})
 					.create();
 				if(!isFinishing()){
 					ad.show();
 				}

		}
		
		else if(v.getId() == R.id.metronomeBeatChangebutton){
			// The cached index is updated by each selection and by reset. Reopening the dialog
			// therefore preselects the latest choice without reading the preferences again.
			int currentSetting = metronomeBeatIdxFromPrefs;
			AlertDialog ad = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
 					.setTitle("Select Metronome on Beat Sound")
 					.setSingleChoiceItems(MenuActivity.metronomeSettingDescriptions, currentSetting,
 							new DialogInterface.OnClickListener()
 							{
 								public void onClick(DialogInterface dialog, int whichButton)
 								{
 									// The metronome choice is stored as its index rather than its
 									// text, unlike vibration. The text is looked up in the same
 									// table whenever it is shown.
 									metronomeBeatIdxFromPrefs = whichButton;
 									String selectedValue = MenuActivity.metronomeSettingDescriptions[whichButton];
 									metronomeOnBeatTV.setText(selectedValue);
 									editor.putInt(MenuActivity.KEY_METRONOME_BEAT_IDX , whichButton);
 									editor.commit();
 									
 									dialog.dismiss();
 								}
 							}
 							)
 					.create();
			ad.show();
		}
		else if(v.getId() == R.id.metronomeBarChangebutton){
			int currentSetting = metronomeBarIdxFromPrefs;
			AlertDialog ad = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
 					.setTitle("Select Metronome on Bar Sound")
 					.setSingleChoiceItems(MenuActivity.metronomeSettingDescriptions, currentSetting,
 							new DialogInterface.OnClickListener()
 							{
 								public void onClick(DialogInterface dialog, int whichButton)
 								{
 									// This mirrors the beat dialog but uses the bar field and key.
 									// The same descriptions table also bounds this index.
 									metronomeBarIdxFromPrefs = whichButton;
 									String selectedValue = MenuActivity.metronomeSettingDescriptions[whichButton];
 									metronomeOnBarTV.setText(selectedValue);
 									editor.putInt(MenuActivity.KEY_METRONOME_BAR_IDX , whichButton);
 									editor.commit();
 									
 									dialog.dismiss();
 								}
 							}
 							)
 					.create();
			ad.show();
		}
		else if(v.getId() == R.id.fillSoundChangebutton){
			// This follows the metronome pattern: a cached index preselects, and the chosen index
			// is stored under KEY_FILL_SOUND_IDX.
			int currentSetting = fillSoundIdxFromPrefs;
			AlertDialog ad = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
			.setTitle("Select Fill Sound")
			.setSingleChoiceItems(MenuActivity.fillSoundDescriptions, currentSetting,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							fillSoundIdxFromPrefs = whichButton;
 							String selectedValue = MenuActivity.fillSoundDescriptions[whichButton];
 							fillSoundTV.setText(selectedValue);
 							editor.putInt(MenuActivity.KEY_FILL_SOUND_IDX , whichButton);
 							editor.commit();
 									
 							dialog.dismiss();
						}
					}
					)
			.create();
			ad.show();
		}
		else if(v.getId() == R.id.suggestButton){
		    // An ACTION_VIEW intent lets whatever app handles the URI open it. startActivity
		    // throws ActivityNotFoundException if no app can handle it.
		    Intent it = new Intent(Intent.ACTION_VIEW);
		    String link;
		    // LinkManager.STORE picks the store whose link is opened.
		    if (LinkManager.STORE.equals(LinkManager.AMAZON)){
		      // Any STORE value other than AMAZON falls through to the Google link.
		      link = LinkManager.AMAZON_DRUM_LOOPS_AND_METRONOME_PRO;
		    }
		    else{
		      link = LinkManager.GOOGLE_DRUM_LOOPS_AND_METRONOME_PRO;
		    }
	      it.setData(Uri.parse(link));
	      startActivity(it);
		}
		else if(v.getId() == R.id.privacyPolicyButton){
		    Intent it = new Intent(Intent.ACTION_VIEW);
		    // Opens the privacy policy page through the same ACTION_VIEW pattern as the suggest
		    // button.
		    String link = "http://www.app-publisher.example/privacypolicy.html";
        it.setData(Uri.parse(link));
        startActivity(it);
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(final CompoundButton v, final boolean isChecked) {
		// This fires for user taps and also for the programmatic setChecked calls in onCreate and
		// reset. Each call writes the new state and commits it immediately.
		if (v.getId() == R.id.animationCheckBox) {
			// Setting the state the box already has is a no-op in CompoundButton, so this call
			// does not fire the listener again.
			animationCheckBox.setChecked(isChecked);
			isAnimationWantedFromPrefs = isChecked;
	        editor.putBoolean(MenuActivity.KEY_IS_ANIMATION_WANTED , isChecked);
			editor.commit();		
		}
		else if (v.getId() == R.id.keepRollOnCheckBox) {
			keepRollOnCheckBox.setChecked(isChecked);
			isKeepRollOnFromPrefs = isChecked;
	        editor.putBoolean(MenuActivity.KEY_IS_KEEP_ROLL_ON_WANTED , isChecked);
			editor.commit();		
		}
	}
	
	/**
	 * Handles the two drum-kit radio buttons by view id. The cached prefix follows the clicked
	 * button whether or not it is checked, while the stored key changes only when it is checked.
	 */
	public void onRadioButtonClicked(final View v) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) v).isChecked();
	    
	    // Check which radio button was clicked
	    switch(v.getId()) {
	        case R.id.radio_jazz_kit:
	            if (checked){
	            	editor.putString(MenuActivity.KEY_DRUM_KIT, SoundManager.JAZZ_KIT_PREFIX);
	            }
				// commit runs even when nothing was put, and in that case it writes no new value.
				editor.commit();
				drumKitPrefixFromPrefs = SoundManager.JAZZ_KIT_PREFIX;
	            break;
	        case R.id.radio_std_kit:
	            if (checked){
	            	editor.putString(MenuActivity.KEY_DRUM_KIT, SoundManager.STD_KIT_PREFIX);
	            }
				editor.commit();		
				drumKitPrefixFromPrefs = SoundManager.STD_KIT_PREFIX;
	            break;
	    }
	}	
}
