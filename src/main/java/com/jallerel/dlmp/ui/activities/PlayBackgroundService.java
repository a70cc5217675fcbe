/*
 * Runs as a started, unbound service that turns each start request into a playback broadcast.
 * onStartCommand copies the loop and its play options from the intent extras into fields. On
 * Android O and later it then posts a foreground notification, using the channel that
 * createNotificationChannel registers, and sends the options on as a Start_Drumloop_Broadcast.
 * onDestroy sends Stop_Drumloop_Broadcast and removes the foreground notification, so stopping the
 * service is how playback is told to end.
 */
package com.jallerel.dlmp.ui.activities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jallerel.dlmp.R;
import com.jallerel.dlmp.models.Drumloop;

// Foreground Service that shows a notification for the playing drumloop and broadcasts the start/stop requests for it.
public class PlayBackgroundService extends Service
{
	private Drumloop drumloop;
	private int bpm;
	private boolean isIntroWanted;
	private boolean isFinishOnOutro;
	private boolean isAnimationWanted;
	private String drumKitPrefix;
	private String playlistDisplayName;

	public NotificationManager notificationManager;
	public NotificationChannel serviceChannel;
	public Notification notification;


	@Override
	public void onCreate ()
	{
		Log.v("PlayBackgroundService", "PlayBackgroundService onCreate called");
		super.onCreate();
	}


	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		Log.v("PlayBackgroundService", "PlayBackgroundService started intent is:" + intent);
		// A null intent or an intent without extras skips both the notification and the broadcast,
		// and the return value then comes from the base Service.
		if (intent == null)
		{
			Log.v("PlayBackgroundService", "PlayBackgroundService intent is null. Returning");
			return super.onStartCommand(intent, flags, startId);
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null)
		{
			Log.v("PlayBackgroundService", "PlayBackgroundService bundle is null. Returning");
			return super.onStartCommand(intent, flags, startId);
		}
		// Each start request overwrites the stored options, so the fields hold the values of the
		// latest request.
		drumloop = (Drumloop)bundle.get("KEY_DRUMLOOP");
		bpm = bundle.getInt("KEY_BPM");
		isIntroWanted = bundle.getBoolean("KEY_IS_INTRO_WANTED");
		isFinishOnOutro = bundle.getBoolean("KEY_IS_FINISH_ON_OUTRO");
		isAnimationWanted = bundle.getBoolean("KEY_IS_ANIMATION_WANTED");
		drumKitPrefix = bundle.getString("KEY_DRUMKIT_PREFIX");
		playlistDisplayName = bundle.getString("KEY_PLAYLIST_DISPLAY_NAME");
		Log.v("PlayBackgroundService", "drumloopTitle:" + drumloop.getTitle() + " bpm:" + bpm);
		// Below Android O no channel or foreground notification is created, but the start
		// broadcast below is still sent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			createNotificationChannel();
			Intent notificationIntent = new Intent(this, PlayActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			String drumloopTitle = drumloop.getTitle() + " - " + drumloop.getStyle() + " at " + bpm + " bpm";
			String notificationTitle = drumloopTitle;
			// A non-empty playlist name replaces the loop title: title Funk 1, style Funk and 96
			// bpm give Funk 1 - Funk at 96 bpm, while playlist Gig gives Gig - Funk at 96 bpm.
			if (playlistDisplayName != null && playlistDisplayName.length() >= 1)
				notificationTitle = playlistDisplayName + " - " + drumloop.getStyle() + " at " + bpm + " bpm";
			// The channel id must match the one registered in createNotificationChannel, or the
			// notification has no channel on O and later; tapping it opens PlayActivity.
			notification = new NotificationCompat.Builder(this, "DrumLoopsPro_ChannelID").setContentTitle(notificationTitle).setContentText("Tap to Manage").setColor(Color.parseColor("#cc9c6d")).setSmallIcon(R.drawable.white_ring_icon_48x48).setContentIntent(pendingIntent).build();
			startForeground(1, notification);
		}
		// playlistDisplayName only shapes the notification title and is not passed on in this
		// broadcast.
		Intent startDrumloopIntent = new Intent("Start_Drumloop_Broadcast");
		startDrumloopIntent.putExtra("KEY_DRUMLOOP", drumloop);
		startDrumloopIntent.putExtra("KEY_BPM", bpm);
		startDrumloopIntent.putExtra("KEY_IS_INTRO_WANTED", isIntroWanted);
		startDrumloopIntent.putExtra("KEY_IS_FINISH_ON_OUTRO", isFinishOnOutro);
		startDrumloopIntent.putExtra("KEY_IS_ANIMATION_WANTED", isAnimationWanted);
		startDrumloopIntent.putExtra("KEY_DRUMKIT_PREFIX", drumKitPrefix);
		sendBroadcast(startDrumloopIntent);
		Log.v("PlayBackgroundService", "PlayBackgroundService after startDrumloop");
		return Service.START_NOT_STICKY; // do not restart the service with a null intent
	}


	private void createNotificationChannel ()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Registering an existing channel id again leaves a single channel, so calling this on
			// each start request does not pile up channels.
			serviceChannel = new NotificationChannel("DrumLoopsPro_ChannelID", "Foreground Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(serviceChannel);
		}
	}


	@Override
	public void onDestroy ()
	{
		super.onDestroy();
		Log.v("PlayBackgroundService", "PlayBackgroundService being destroyed");
		sendBroadcast(new Intent("Stop_Drumloop_Broadcast"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			stopForeground(true);
	}


	@Override
	public IBinder onBind (Intent intent)
	{
		// Returning null refuses binding, so the service is driven only through start requests.
		return null;
	}
}
