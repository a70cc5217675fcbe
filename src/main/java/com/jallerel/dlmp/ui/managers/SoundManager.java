package com.jallerel.dlmp.ui.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jallerel.dlmp.R;
import com.jallerel.dlmp.models.Drumloop;
import com.jallerel.dlmp.ui.activities.MenuActivity;
import com.jallerel.dlmp.ui.activities.PlayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SoundManager {
	// drum name / raw resource id pairs
	public static HashMap<String, Integer> sounds = new HashMap<String, Integer>();
	private HapticManager mHapticManager;
	// valid values to map the string values passed from drumloop files to actual mp3 files in the raw folder
	public static final String JAZZ_KIT_PREFIX = "JAZZ_KIT_";
	public static final String JAZZ_KIT_B = "JAZZ_KIT_B";
	public static final String JAZZ_KIT_SN = "JAZZ_KIT_SN";
	public static final String JAZZ_KIT_SN_SOFT = "JAZZ_KIT_SN_SOFT";
	public static final String JAZZ_KIT_SNARE_RIM = "JAZZ_KIT_SNARE_RIM";
	public static final String JAZZ_KIT_FT = "JAZZ_KIT_FT";
	public static final String JAZZ_KIT_MT = "JAZZ_KIT_MT";
	public static final String JAZZ_KIT_HT = "JAZZ_KIT_HT";
	public static final String JAZZ_KIT_CHH_SOFT = "JAZZ_KIT_CHH_SOFT";
	public static final String JAZZ_KIT_CHH = "JAZZ_KIT_CHH";
	public static final String JAZZ_KIT_OHH_SOFT = "JAZZ_KIT_OHH_SOFT";
	public static final String JAZZ_KIT_OHH = "JAZZ_KIT_OHH";
	public static final String JAZZ_KIT_CC = "JAZZ_KIT_CC";
	public static final String JAZZ_KIT_CHOKE = "JAZZ_KIT_CHOKE";
	public static final String JAZZ_KIT_R = "JAZZ_KIT_R";
	public static final String JAZZ_KIT_R_BELL = "JAZZ_KIT_R_BELL";

	public static final String STD_KIT_PREFIX = "STD_KIT_";
	public static final String STD_KIT_B = "STD_KIT_B";
	public static final String STD_KIT_SN = "STD_KIT_SN";
	public static final String STD_KIT_SN_SOFT = "STD_KIT_SN_SOFT";
	public static final String STD_KIT_SN_GST = "STD_KIT_SN_GST";
	public static final String STD_KIT_FT = "STD_KIT_FT";
	public static final String STD_KIT_MT = "STD_KIT_MT";
	public static final String STD_KIT_HT = "STD_KIT_HT";
	public static final String STD_KIT_CHH = "STD_KIT_CHH";
	public static final String STD_KIT_CHH_SOFT = "STD_KIT_CHH_SOFT";
	public static final String STD_KIT_OHH = "STD_KIT_OHH";
	public static final String STD_KIT_OHH_SOFT = "STD_KIT_OHH_SOFT";
	public static final String STD_KIT_CC = "STD_KIT_CC";
	public static final String STD_KIT_CHOKE = "STD_KIT_CHOKE";
	public static final String STD_KIT_R = "STD_KIT_R";
	public static final String STD_KIT_R_BELL = "STD_KIT_R_BELL";
	public static final String STD_KIT_COW = "STD_KIT_COW";
	public static final String STD_KIT_METRONOME_CLICK = "STD_KIT_METRONOME_CLICK";
	public static final String STD_KIT_METRONOME_BELL = "STD_KIT_METRONOME_BELL";
	public static final String STD_KIT_CLAP = "STD_KIT_CLAP";
	public static final String STD_KIT_CLAVES = "STD_KIT_CLAVES";
	public static final String STD_KIT_MARACAS = "STD_KIT_MARACAS";
	public static final String STD_KIT_WOOD_BLOCK_HIGH = "STD_KIT_WOOD_BLOCK_HIGH";
	public static final String STD_KIT_WOOD_BLOCK_LOW = "STD_KIT_WOOD_BLOCK_LOW";
	public static final String STD_KIT_STICKS = "STD_KIT_STICKS";
	public static final String STD_KIT_SNARE_RIM = "STD_KIT_SNARE_RIM";

	public static final String LOG_TAG = "jallerel";

	private static int currentStreamId; // to keep track of current stream
	private static int drumFillStreamId; // to keep track of the accompanying sound stream (only one plays at a time so it is stopped before each subsequent one begins)
	private static float musicStreamVolume = 1.0f; // This value is 0.0 (no sound) to 1.0. setting this in the constructor as later its needed to set the volume of different streams

	private static boolean isDrumloopDesired = false;

	private Context mContext;
	private static SoundPool mSoundPool;
	private static HashMap<String, Integer> soundsLoaded = new HashMap<String, Integer>();
	private int bpm;
 
	private Drumloop drumloop;
	private static Thread drumloopThread;
	public static boolean hasLoadedSounds;
	private AudioManager mAudioManager;

	private boolean isIntroWanted = false;
	private boolean isAnimationWanted = false;
	private int loopType = DrumloopManager.MAIN_LOOP;
	private boolean isKeepRollOnWanted = false;
	private static SoundManager instance = null;

	private SoundManager(Context theContext){// Constructor

		mContext = theContext;

		// The pool is static, so an old instance's pool is released first to avoid leaking its
		// streams.
		if(mSoundPool!=null){
			Log.v(LOG_TAG, "SoundManager - What it wasnt null!");
			mSoundPool.release();
			mSoundPool=null;
		}

		// Store the Audiomanager in an object level variable before loading the sounds as it gets it too.
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mHapticManager = HapticManager.getInstance(mContext);

		// Turns the device music volume into a 0.0 to 1.0 ratio; with volume 7 of 15 this gives
		// about 0.47.
		musicStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		musicStreamVolume = musicStreamVolume/mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		int noOfStreamsAllowed = 37;

		// From Lollipop SoundPool is built with AudioAttributes; older versions use the
		// stream-type constructor.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){ //Lollipop as particular need to set AudioAttributes
			AudioAttributes attributes = new AudioAttributes.Builder()
			.setUsage(AudioAttributes.USAGE_GAME)
			.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
			.build();
			mSoundPool = new SoundPool.Builder()
			.setAudioAttributes(attributes)
			.setMaxStreams(noOfStreamsAllowed)
			.build();
		} else{
			mSoundPool = new SoundPool(noOfStreamsAllowed, AudioManager.STREAM_MUSIC, 0);
		}

		//add the sounds to the hashmap object
		addSounds();

		//load the sounds
		loadSounds();
	}

	public static synchronized SoundManager getInstance(Context theContext){

		// Also rebuilds when the pool was released, so callers after releaseSoundPool get a
		// working instance.
		if(instance == null || mSoundPool == null){
			instance = new SoundManager(theContext);
		}

		return instance;
	}

	public void addSounds(){
		sounds = new HashMap<String, Integer>();

		sounds.put(SoundManager.STD_KIT_B,		R.raw.std_kit_b);
		sounds.put(SoundManager.STD_KIT_SN,		R.raw.std_kit_sn);
		sounds.put(SoundManager.STD_KIT_SN_SOFT,R.raw.std_kit_sn_soft);
		sounds.put(SoundManager.STD_KIT_SN_GST,	R.raw.std_kit_sn_gst);
		sounds.put(SoundManager.STD_KIT_FT	,	R.raw.std_kit_ft);
		sounds.put(SoundManager.STD_KIT_MT,		R.raw.std_kit_mt);
		sounds.put(SoundManager.STD_KIT_HT,		R.raw.std_kit_ht);
		sounds.put(SoundManager.STD_KIT_CHH,	R.raw.std_kit_chh);
		sounds.put(SoundManager.STD_KIT_CHH_SOFT,R.raw.std_kit_chh_soft);
		sounds.put(SoundManager.STD_KIT_OHH,	R.raw.std_kit_ohh);
		sounds.put(SoundManager.STD_KIT_OHH_SOFT,	R.raw.std_kit_ohh_soft);
		sounds.put(SoundManager.STD_KIT_CC,		R.raw.std_kit_cc);
		sounds.put(SoundManager.STD_KIT_CHOKE,	R.raw.std_kit_choke);
		sounds.put(SoundManager.STD_KIT_R,		R.raw.std_kit_r);
		sounds.put(SoundManager.STD_KIT_COW,	R.raw.std_kit_cow);
		sounds.put(SoundManager.STD_KIT_CLAP,	R.raw.std_kit_clap);
		sounds.put(SoundManager.STD_KIT_CLAVES,	R.raw.std_kit_claves);
		sounds.put(SoundManager.STD_KIT_MARACAS,R.raw.std_kit_maracas);
		sounds.put(SoundManager.STD_KIT_METRONOME_BELL,	R.raw.std_kit_metronome_bell);
		sounds.put(SoundManager.STD_KIT_METRONOME_CLICK,R.raw.std_kit_metronome_click);
		sounds.put(SoundManager.STD_KIT_SNARE_RIM,	R.raw.std_kit_snare_rim);
		sounds.put(SoundManager.STD_KIT_STICKS,			R.raw.std_kit_sticks);
		sounds.put(SoundManager.STD_KIT_WOOD_BLOCK_HIGH,R.raw.std_kit_wood_block_high);
		sounds.put(SoundManager.STD_KIT_WOOD_BLOCK_LOW,	R.raw.std_kit_wood_block_low);
		sounds.put(SoundManager.STD_KIT_R_BELL,			R.raw.std_kit_r_bell);
		//jazz kit
		sounds.put(SoundManager.JAZZ_KIT_B		,		R.raw.jazz_kit_b);
		sounds.put(SoundManager.JAZZ_KIT_SN,			R.raw.jazz_kit_sn);
		sounds.put(SoundManager.JAZZ_KIT_SN_SOFT	,	R.raw.jazz_kit_sn_soft);
		sounds.put(SoundManager.JAZZ_KIT_SNARE_RIM, 	R.raw.jazz_kit_snare_rim);
		sounds.put(SoundManager.JAZZ_KIT_FT,			R.raw.jazz_kit_ft);
		sounds.put(SoundManager.JAZZ_KIT_MT		,		R.raw.jazz_kit_mt);
		sounds.put(SoundManager.JAZZ_KIT_HT		,		R.raw.jazz_kit_ht);
		sounds.put(SoundManager.JAZZ_KIT_CHH,			R.raw.jazz_kit_chh);
		sounds.put(SoundManager.JAZZ_KIT_CHH_SOFT,		R.raw.jazz_kit_chh_soft);
		sounds.put(SoundManager.JAZZ_KIT_OHH		,	R.raw.jazz_kit_ohh);
		sounds.put(SoundManager.JAZZ_KIT_OHH_SOFT	,	R.raw.jazz_kit_ohh_soft);
		sounds.put(SoundManager.JAZZ_KIT_CC	,			R.raw.jazz_kit_cc);
		sounds.put(SoundManager.JAZZ_KIT_CHOKE	,	R.raw.jazz_kit_choke);
		sounds.put(SoundManager.JAZZ_KIT_R	,			R.raw.jazz_kit_r);
		sounds.put(SoundManager.JAZZ_KIT_R_BELL	,		R.raw.jazz_kit_r_bell);
	}

	private void loadSounds(){

		if(mSoundPool == null){
			Log.e(LOG_TAG, "mPercussionSoundPool is null. Reinstantiating audio");
			instance = new SoundManager(mContext);
		} else{

			int resourceId;
			int soundId = 0;
			String soundsKey = "";

			// ensure its been emptied if its used before (so can do audio reinstantiation without it duplicating loads!)
			soundsLoaded = null;
			soundsLoaded = new HashMap<String, Integer>();

			if(mAudioManager == null)
				mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

			Iterator<Map.Entry<String, Integer>> iterator = sounds.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String, Integer> pairs = iterator.next();
				resourceId = pairs.getValue().intValue(); // get the sound resource from the value
				soundsKey = pairs.getKey(); // get the drum name from the key
				if(mSoundPool != null){
					soundId = mSoundPool.load(mContext, resourceId, 1);
					// SoundPool.load returns 0 on failure, so failed sounds never enter
					// soundsLoaded and playSound logs them as missing.
					if(soundId != 0 && soundsLoaded != null){
						// A silent play at volume zero right after loading is meant to avoid a
						// jarring first hit; if the sample isn't decoded yet SoundPool ignores it.
						mSoundPool.play(soundId, 0*musicStreamVolume, 0*musicStreamVolume,1, 0, 1.0f); // so it doesnt jar from the start
						soundsLoaded.put(soundsKey, Integer.valueOf(soundId));
					}
				}
			}
			hasLoadedSounds = true;

		}
	}

	public void playSound(String drumSound, String recommendedKitPrefix, float volumeRatio){ // volumeRatio is to act as volume so can ascribe different volumes as desired

		// An empty or missing pool triggers a full rebuild, but the lookups below still read the
		// static soundsLoaded, which the new constructor has refilled.
		if (soundsLoaded == null || mSoundPool == null || soundsLoaded.size() < 1){
			Log.e("SoundManager","Sound not already instantiated soundsLoaded:"+soundsLoaded+" mSoundPool:"+mSoundPool+" reinstantiaing with context:"+mContext);
			instance = new SoundManager(mContext);
		}

		int soundId = 0;
		String key = recommendedKitPrefix + drumSound; // so the app has an intial go at pulling the correct sound from the sounds
		String stdKitKey = STD_KIT_PREFIX+drumSound;
		String jazzKitKey = JAZZ_KIT_PREFIX+drumSound;

		// Tries the requested kit first, then falls back to the other kit with the same drum
		// suffix; any other prefix gets no fallback.
		if(soundsLoaded.containsKey(key))
			soundId = soundsLoaded.get(key);
		else if(JAZZ_KIT_PREFIX.equals(recommendedKitPrefix) && soundsLoaded.containsKey(stdKitKey))//if a jazz kit sound isnt found, just use the standard kit sound
			soundId = soundsLoaded.get(stdKitKey);
		else if(STD_KIT_PREFIX.equals(recommendedKitPrefix) && soundsLoaded.containsKey(jazzKitKey)) //if a std kit sound isnt found, use the jazz kit sound
			soundId = soundsLoaded.get(jazzKitKey);
		else{
			Log.e(LOG_TAG, "Key not found in soundsLoaded"+key);
		}

		if(mSoundPool != null && currentStreamId != 0){ //stop earlier streams before starting the next
			// Stream ids from play() rise by one per call, so this cuts off streams started four
			// to seven plays back while the last three keep ringing; earlier ones are assumed
			// already stopped by previous calls. With 37 streams allowed, overlapping hits rarely
			// exhaust the pool.
			mSoundPool.stop(currentStreamId - 4);
			mSoundPool.stop(currentStreamId - 5);
			mSoundPool.stop(currentStreamId - 6);
			mSoundPool.stop(currentStreamId - 7);
		} 
		if(mSoundPool != null && soundId != 0){
			// When the loop has been stopped, queued hits still play but at volume zero, so
			// nothing sounds after stop.
			if(isDrumloopDesired)
				currentStreamId = mSoundPool.play(soundId, musicStreamVolume*volumeRatio, musicStreamVolume*volumeRatio,1, 0, 1.0f); 
			else{
				currentStreamId = mSoundPool.play(soundId, 0*musicStreamVolume, 0*musicStreamVolume,1, 0, 1.0f);
			}
		}
	}

	public static void playAccompanyingSound(String drumSound, String recommendedKitPrefix, float volumeRatio){ // volumeRatio is to play quietly

		int soundId = 0;
		String key = recommendedKitPrefix + drumSound; // so the app has an intial go at pulling the correct sound from the sounds
		// Unlike playSound this has no kit fallback and assumes soundsLoaded is not null.
		if(soundsLoaded.containsKey(key)){
			soundId = soundsLoaded.get(key);
		}else{
			Log.e(LOG_TAG, "Key not found in soundsLoaded"+key);
		}

		// Only one accompanying sound plays at a time; the previous one is stopped before the next
		// begins.
		if(drumFillStreamId != 0){
			if(mSoundPool != null)
				mSoundPool.stop(drumFillStreamId); // stop the previous accompanying sound if one is currently playing
		} 
		if(mSoundPool != null && soundId != 0){
			drumFillStreamId = mSoundPool.play(soundId, musicStreamVolume*volumeRatio, musicStreamVolume*volumeRatio,1, 0, 1.0f);

		}
	}

	// release the soundpool
	public void releaseSoundPool(){
		if(mSoundPool != null){
			Log.v("SoundManager", "releasing soundPool");
			mSoundPool.release();
			mSoundPool = null;
		}
	}

	public void updateClick(Drumloop drumloop, int bpm, int loopType, boolean isKeepRollOnWanted, String recommendedKit){
		this.bpm = bpm;
		this.drumloop = drumloop;

		// Asking again for the roll already running while keep-roll-on is set toggles it off; -1
		// leaves loopType unchanged.
		if(isKeepRollOnWanted && loopType == this.loopType){ // If we pass loopType equal to -1 this means dont worry about it so cant just make changes in "else" affected by that too
			// in which case, turn it off
			this.loopType = DrumloopManager.MAIN_LOOP;
		}else if(loopType != DrumloopManager.NO_CHANGE_IN_LOOP)
			this.loopType = loopType;
		
		this.isKeepRollOnWanted = isKeepRollOnWanted;
		
		// restart the drumloop if its thread has finished or was never started
		if(drumloopThread != null && drumloopThread.getState() == Thread.State.TERMINATED){
			// Restarting always begins on the main groove rather than a roll.
			this.loopType = DrumloopManager.MAIN_LOOP;
			startDrumloop(drumloop, bpm,isIntroWanted,isAnimationWanted, recommendedKit);
		}else if(drumloopThread == null){ 
			this.loopType = DrumloopManager.MAIN_LOOP; 
			startDrumloop(drumloop, bpm,isIntroWanted,isAnimationWanted, recommendedKit);
		}
	}

	// Plays the drumloop at the given bpm on a separate thread, optionally starting with intro sticks and playing animations
	public void startDrumloop(Drumloop drumloop, int bpm, boolean mIsIntroWanted, boolean mIsAnimationWanted, String recommendedKit){ 
		this.bpm = bpm;
		isIntroWanted = mIsIntroWanted;
		isAnimationWanted = mIsAnimationWanted;

		//stop the previous drumloop thread if still running
		while(drumloopThread != null && drumloopThread.isAlive()){
			Log.v(LOG_TAG, "startDrumloop drumloopThread still alive...interrupting it before continuing");
			drumloopThread.interrupt();
		}

		this.drumloop = drumloop;

		drumloopThread = new Thread(){

			public void run(){

				isDrumloopDesired=true;
				//keep looping through the drumloop while it is required.
				float theoreticalTimeAccumulatedMS = 0;
				float actualTimeAccumulatedMS = 0;
				long lastTickTimestamp = 0;
				boolean isFirstLoop = true;

				int ticksInLoop = drumloop.getTicksInLoop();
				int ticksInBeat = drumloop.getTicksInBeat();
				String time = drumloop.getTime();
				String title = drumloop.getTitle();

				while(isDrumloopDesired){
					// One beat's duration in ms: 60000 / bpm, recomputed every pass so bpm changes apply
					// at the next loop.
					float timeBeatShouldTakeMS = 60000f / SoundManager.this.bpm;
					float timeBetweenEachTickMS = (timeBeatShouldTakeMS / ticksInBeat);
					TreeMap<Integer,List<String>> ticks;
					ticks = null;

					// The intro plays once, since the flag is cleared immediately; metronome loops
					// skip it because they already count beats.
					if(isIntroWanted && !title.toLowerCase().contains("metronome")){
						//Remove the old pattern and create intro pattern here

						if(ticks!=null) ticks.clear();
						ticks = constructIntroTicks(title,ticksInLoop, ticksInBeat, time);
						isIntroWanted = false;

					}else if (loopType==DrumloopManager.ROLL_ONE_LOOP){
						//Remove the old pattern and create drum roll pattern here

						if(ticks!=null) ticks.clear();
						ticks = drumloop.getDrumRoll1(); // simple list of sounds!

						// Without keep-roll-on the roll plays for one loop only, then the main
						// groove resumes.
						if (isKeepRollOnWanted){
							loopType=DrumloopManager.ROLL_ONE_LOOP;
						}else{
							loopType=DrumloopManager.MAIN_LOOP;
						}

					}else if(loopType==DrumloopManager.ROLL_TWO_LOOP){

						//Remove the old pattern and create drum roll pattern here

						if(ticks!=null) ticks.clear();
						ticks = drumloop.getDrumRoll2(); // simple list of sounds!

						if (isKeepRollOnWanted){
							loopType=DrumloopManager.ROLL_TWO_LOOP;
						}else{
							loopType=DrumloopManager.MAIN_LOOP;
						}
					}else if(title.toLowerCase().contains("metronome")){
						//Remove the old pattern and create metronome pattern here
						if(ticks!=null) ticks.clear();
						ticks = constructMetronomeTicks(title,ticksInLoop, ticksInBeat, time);
						//SAFETY MEASURE
						PlayActivity.turnOffDrumRollOneButton();
						PlayActivity.turnOffDrumRollTwoButton();
					}else{

						//Remove the old pattern and create new main groove pattern here

						if(ticks!=null) ticks.clear();
						ticks = drumloop.getMainLoop(); // The map of the main groove

						//SAFETY MEASURE
						PlayActivity.turnOffDrumRollOneButton();
						PlayActivity.turnOffDrumRollTwoButton();
					}

					for(int i=0;i<ticksInLoop;i++){

						if (isAnimationWanted){
							if(i==0){
								PlayActivity.doAnimation(true,timeBeatShouldTakeMS);
								if(mHapticManager != null){
									mHapticManager.playHapticEffect(true);
								}

							}else if(i%ticksInBeat == 0){ // when i is divisible by ticksInBeat its time for a beat
								PlayActivity.doAnimation(false,timeBeatShouldTakeMS);
								if(mHapticManager != null){
									mHapticManager.playHapticEffect(false);
								}
							}
						}


						// Ticks with no entry are silent; the sleep still runs so timing holds.
						List<String> drumSoundsAtTick = ticks.get(i);
						if(drumSoundsAtTick!=null) {
							Iterator<String> currentTickIterator = drumSoundsAtTick.iterator();
							while(currentTickIterator.hasNext()){
								String currentDrum = currentTickIterator.next();
								// Runs on the drumloop thread; a replacement SoundManager created
								// inside playSound is not used by this running thread.
								playSound(currentDrum, recommendedKit, 1);
							}
						}
						//The following code is necessary to keep the beat going even for slowish devices.
						//It works as on first run it goes with time it should take but after that it averages it out by taking int account
						//the cumulative millisecond rounding errors
						long timeBetweenCurrentAndLastTick;
						// The first tick has no previous timestamp, so the nominal tick time
						// stands in and drift starts at zero.
						if(isFirstLoop){ //cant really compare time of some weird number first time round!
							timeBetweenCurrentAndLastTick = (long) timeBetweenEachTickMS;
							isFirstLoop=false;
						}
						else{
							// Measures the full tick period, including sound playback and
							// animation, not just the sleep.
							timeBetweenCurrentAndLastTick= System.currentTimeMillis()-lastTickTimestamp;
						}

						lastTickTimestamp = System.currentTimeMillis();

						theoreticalTimeAccumulatedMS += timeBetweenEachTickMS;
						actualTimeAccumulatedMS += timeBetweenCurrentAndLastTick;
						// Sleep is the nominal tick time minus accumulated drift. Example at 120
						// bpm with 4 ticks in a beat: 500 ms per beat, 125 ms per tick; if actual
						// ticks so far total 380 ms against 375 ms theoretical, the next sleep is
						// 125 - 5 = 120 ms.
						float sleepTimeMS = timeBetweenEachTickMS - 
								(actualTimeAccumulatedMS-theoreticalTimeAccumulatedMS);

						// When drift exceeds a whole tick the result goes negative, which
						// Thread.sleep rejects; a 10 ms sleep lets the loop catch up over the
						// following ticks.
						if (sleepTimeMS < 0){
							sleepTimeMS = 10;
						}

						try {
							Thread.sleep((long) sleepTimeMS);
						} catch (InterruptedException e) {
							// Interrupt is the only exit during a pass; clearing isDrumloopDesired
							// alone ends the loop only after the current pass finishes.
							Log.v(LOG_TAG, "startDrumloop drumloopThread interrrupted so returning.");
							return;
						}
					}
				} //finished drumloop...will go around again if theres been no instruction to finish
			}
		};
		drumloopThread.start();
	}

	public void setLoopType(int loopType){ 
		this.loopType = loopType;
	}

	public void setIsKeepRollOn(boolean isKeepRollOn){ 
		isKeepRollOnWanted = isKeepRollOn;
	}

	public void stopDrumloop(){
		if(drumloopThread != null && drumloopThread.isAlive()){
			drumloopThread.interrupt();
		}
		// Cleared after the interrupt, so the thread may already be on its way out; the next
		// startDrumloop sets it true again.
		isDrumloopDesired=false;
		loopType = DrumloopManager.MAIN_LOOP;
	}



	/**
	 * Creates the metronome pattern: a Tree Map from tick to the list of sounds played at it,
	 * with the bar sound on the first tick and the beat sound on every other beat.
	 * 
	 * @param title
	 * @param ticksInLoop
	 * @param ticksInBeat
	 * @param time
	 * @return
	 */
	private TreeMap<Integer, List<String>> constructMetronomeTicks(String title,int ticksInLoop, int ticksInBeat, String time){

		TreeMap<Integer, List<String>> metronomeTicks = new TreeMap<Integer, List<String>>();

		//determine current user metronome settings - based on Preferences Key - then directly get pertinent values from metronomeSettingValues
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		//Use shared prefs to determine the metronome beat sound
		int beatIdx = sharedPrefs.getInt(MenuActivity.KEY_METRONOME_BEAT_IDX, MenuActivity.defaultMetronomeBeatIdx);
		// The stored index must be within metronomeSettingValues or this throws.
		String beatSound = MenuActivity.metronomeSettingValues[beatIdx];

		//Use shared prefs to determine the metronome bar sound
		int barIdx = sharedPrefs.getInt(MenuActivity.KEY_METRONOME_BAR_IDX, MenuActivity.defaultMetronomeBarIdx);
		String barSound = MenuActivity.metronomeSettingValues[barIdx];

		// time must be "beats/unit", such as "4/4"; otherwise parsing throws.
		String[] times = time.split("/");
		int beatsInBar = Integer.parseInt(times[0]);
		int beatUnit = Integer.parseInt(times[1]);

		// Bar sound on tick 0, beat sound on each later multiple of ticksInBeat. Example: 16 ticks
		// with 4 in a beat gives sounds at 0, 4, 8 and 12.
		for (int i=0; i<ticksInLoop;i++){

			if(i==0){
				ArrayList<String> currentDrumList = new ArrayList<String>();								
				currentDrumList.add(barSound);
				metronomeTicks.put(i, currentDrumList);

			}else if(i%ticksInBeat == 0){
				ArrayList<String> currentDrumList = new ArrayList<String>();	
				currentDrumList.add(beatSound);
				metronomeTicks.put(i, currentDrumList);
			}
		}
		return metronomeTicks;
	}


	/**
	 * Creates the intro pattern: a Tree Map from tick to the list of sounds played at it,
	 * with a sticks (or metronome click) sound on each beat of the final bar.
	 * 
	 * @param title
	 * @param ticksInLoop
	 * @param ticksInBeat
	 * @param time
	 * @return
	 */
	private TreeMap<Integer, List<String>> constructIntroTicks(String title, int ticksInLoop, int ticksInBeat, String time){

		TreeMap<Integer, List<String>> introTicks = new TreeMap<Integer, List<String>>();

		ArrayList<String> currentDrumList;
		String[] times = time.split("/");
		int noOfBeatsFromTime = Integer.parseInt(times[0]);
		int ticksInOneSecondLoop = ticksInLoop / ticksInBeat;
		currentDrumList = new ArrayList<String>();
		if(title.toLowerCase().contains("metronome")){
			// Names are kit-less; playSound adds the kit prefix.
			currentDrumList.add("METRONOME_CLICK");
		}else{
			currentDrumList.add("STICKS");
		}

		int tickAtWhichToStart = 0;
		// only count in over the last noOfBeatsFromTime beats of the loop
		if(ticksInLoop>ticksInBeat*noOfBeatsFromTime){
			tickAtWhichToStart = ticksInLoop - (ticksInBeat*noOfBeatsFromTime);
		}

		for (int i=tickAtWhichToStart; i<ticksInLoop;i++){

			if(i%ticksInBeat == 0){
				// Every beat shares the same list instance.
				introTicks.put(i, currentDrumList);
			}
		}
		return introTicks;
	}

	/**
	 * Validate against allowed values
	 * 
	 * @param hapticSetting
	 */
	public int getHapticEffect(String hapticSetting) {

		// Unrecognised settings map to the same value as OFF.
		int hapticEffect = 999;

		if("OFF".equals(hapticSetting)){
			hapticEffect = 999;
		}else if("VERY LIGHT".equals(hapticSetting)){
			hapticEffect = 26;
		}else if("LIGHT".equals(hapticSetting)){
			hapticEffect = 2;
		}else if("MEDIUM".equals(hapticSetting)){
			hapticEffect = 1;
		}else if("STRONG".equals(hapticSetting)){
			hapticEffect = 0;
		}
		return hapticEffect;
	}
}
