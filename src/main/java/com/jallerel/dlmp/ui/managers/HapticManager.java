/*
 * Plays a vibration effect on each beat or bar through one shared launcher. getInstance builds the
 * single instance on its first call and loads both settings from the default shared preferences.
 * The static setters map a setting label to an effect id, and playHapticEffect plays the bar or
 * beat id unless that id is 999 or the launcher failed to build.
 */
package com.jallerel.dlmp.ui.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.immersion.uhl.Launcher;
import com.jallerel.dlmp.ui.activities.MenuActivity;

public class HapticManager {

  /**
   * Set from the first getInstance call; contexts passed on later calls are ignored.
   */
  private Context mContext;
  private Launcher mLauncher;
  private static HapticManager instance;
  private static int onBeatHapticEffect = 999; // No effect
  private static int onBarHapticEffect = 999;

  public static HapticManager getInstance(Context theContext)
  {
    if(instance==null)
    {
      instance = new HapticManager(theContext);
      SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
      // Preferences are read only here, on first creation; a missing key leaves that field at 999,
      // so the effect stays off until a setter is called.
      if(sharedPrefs.contains(MenuActivity.KEY_VIBRATION_ON_BEAT))
      {
        String vibrationOnBeat = sharedPrefs.getString(MenuActivity.KEY_VIBRATION_ON_BEAT, MenuActivity.defaultVibrationOnBeat);
        setOnBeatHapticEffect(vibrationOnBeat);
      }
      if(sharedPrefs.contains(MenuActivity.KEY_VIBRATION_ON_BAR))
      {
        String vibrationOnBar = sharedPrefs.getString(MenuActivity.KEY_VIBRATION_ON_BAR, MenuActivity.defaultVibrationOnBar);
        setOnBarHapticEffect(vibrationOnBar);
      }
    }
    return instance;
  }

  private HapticManager(Context theContext)
  {
    mContext = theContext;
    // A failure here is only logged and mLauncher stays null, so no effect is played.
    try
    {
      mLauncher = new Launcher(mContext);
    }
    catch(Exception e)
    {
      Log.e("HapticManager","Exception on instantiating haptic launcher: "+e.getMessage());
    }
  }

  public void playHapticEffect(boolean isOnBar)
  {
    // Example: after setOnBeatHapticEffect("Medium") the beat field is 1, so
    // playHapticEffect(false) plays effect 1, while a bar field still at 999 makes
    // playHapticEffect(true) do nothing.
    if (mLauncher != null && ((isOnBar && (onBarHapticEffect != 999)) || (!isOnBar && (onBeatHapticEffect != 999))))
    {
      // Only play if the launcher was built and we have an effect set and it's not the off effect
      if(isOnBar)
      {
        mLauncher.play(onBarHapticEffect);
      }
      else
      {
        mLauncher.play(onBeatHapticEffect);
      }
    }
  }

  /**
   * Matches the label exactly and case-sensitively; any other label, null included, falls to the
   * last branch and turns the effect off. setOnBeatHapticEffect repeats the same mapping for
   * beats.
   */
  public static void setOnBarHapticEffect(String hapticSetting)
  {
    if("Off".equals(hapticSetting))
    {
      onBarHapticEffect = 999; // No effect
    }
    else if("Very Light".equals(hapticSetting))
    {
      onBarHapticEffect = 26;
    }
    else if("Light".equals(hapticSetting))
    {
      onBarHapticEffect = 2;
    }
    else if("Medium".equals(hapticSetting))
    {
      onBarHapticEffect = 1;
    }
    else if("Strong".equals(hapticSetting))
    {
      onBarHapticEffect = 0;
    }
    else
    {
      onBarHapticEffect = 999; // No effect
    }
  }

  public static void setOnBeatHapticEffect(String hapticSetting)
  {
    if("Off".equals(hapticSetting))
    {
      onBeatHapticEffect = 999; // No effect
    }
    else if("Very Light".equals(hapticSetting))
    {
      onBeatHapticEffect = 26;
    }
    else if("Light".equals(hapticSetting))
    {
      onBeatHapticEffect = 2;
    }
    else if("Medium".equals(hapticSetting))
    {
      onBeatHapticEffect = 1;
    }
    else if("Strong".equals(hapticSetting))
    {
      onBeatHapticEffect = 0;
    }
    else
    {
      onBeatHapticEffect = 999; // No effect
    }
  }

}
