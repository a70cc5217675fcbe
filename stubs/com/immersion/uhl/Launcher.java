/*
 * Stand-in for the haptics library's Launcher, which no package registry serves. It drives the
 * platform Vibrator with one pulse whose length follows the effect number that HapticManager
 * passes (Strong 0, Medium 1, Light 2, Very Light 26).
 */
package com.immersion.uhl;

import android.content.Context;
import android.os.Vibrator;

public class Launcher
{
    private final Vibrator vibrator;


    public Launcher (Context context)
    {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }


    public void play (int effect)
    {
        long pulseMs;
        if (effect == 0)
            pulseMs = 60;
        else if (effect == 1)
            pulseMs = 40;
        else if (effect == 2)
            pulseMs = 25;
        else
            pulseMs = 10;
        if (vibrator != null)
            vibrator.vibrate(pulseMs);
    }
}
