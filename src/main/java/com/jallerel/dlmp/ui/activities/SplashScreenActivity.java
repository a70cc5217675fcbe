package com.jallerel.dlmp.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.jallerel.dlmp.R;
import com.jallerel.dlmp.ui.managers.SoundManager;

/**
 * Splash screen that loads the sounds before opening the menu.
 */
public class SplashScreenActivity extends Activity{

	/**
	 * Static, so the value outlasts this activity and lasts for the life of the process.
	 */
	public static boolean hasSplashInterstitialShown = false;
	private SoundManager soundManager;
	private long timeElapsedMs = 0;
	public static final String LOG_TAG = "jallerel";
	//========================================================================================================================================================================
	//==================================================================onCreate()============================================================================================
	//========================================================================================================================================================================	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(LOG_TAG, "SplashActivity onCreate called");
	    requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Its return value is ignored; the call only loads the default preferences before the menu
		// needs them.
		PreferenceManager.getDefaultSharedPreferences(this);
		
		final long timestampBeforeLoading = System.currentTimeMillis();

	    Thread loadSoundsThread = new Thread(){
	    	public void run() {
	    		boolean isLoadingComplete = false;
	    		try{
	    			Log.v(LOG_TAG, "Loader thread started");
	    			// Runs on a worker thread so that loading sounds does not block the UI thread
	    			// while the splash is shown.
	    			soundManager =  SoundManager.getInstance(getContext());
	    			Log.v(LOG_TAG, "soundManager created, which should have loaded sounds");
	    			//ensure minimum 5sec between splash opening and this activity finishing
	    			isLoadingComplete = ( SoundManager.hasLoadedSounds && (System.currentTimeMillis() - timestampBeforeLoading) >= 5000) ;
	    			while(!isLoadingComplete){
	    				Log.v(LOG_TAG, "while loop entered. Is this needed?");
	    				sleep(100);
	    				isLoadingComplete = ( SoundManager.hasLoadedSounds && (System.currentTimeMillis() - timestampBeforeLoading) >= 5000) ;
	    			}
	    		}catch(InterruptedException ie){}
	    		finally{
	    			Log.v(LOG_TAG, "loaded sounds, now opening play game activity");
					// Runs from the worker thread in every case, including after an exception,
					// unless the user already left the splash or it was rebuilt (for example on
					// rotation), whose new instance opens the menu instead.
					// Finishing first means the splash does not stay on the back stack.
					if (!isFinishing() && !isChangingConfigurations()) {
						finish();
						open();
					}
	    		}
	    	}
	    };
	    loadSoundsThread.start();
	}

	private void open() {
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
	}
	

	private Context getContext() {
		return this;
	}
	

}
