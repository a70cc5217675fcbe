/*
 * Shows the loops of one playlist, named by an intent extra, and lets the user delete the whole
 * playlist. onCreate reads the name, sets the title and places a RecyclerListFragment that
 * receives the same name in its arguments. goBack stops any playing drumloop and finishes; the
 * remove confirmation and RecyclerListAdapter's row taps both close the screen through it.
 * Removing a playlist drops its name from the stored playlist set and saves its loop map back
 * empty.
 */
package com.jallerel.dlmp.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallerel.dlmp.R;
import com.jallerel.dlmp.models.PlaylistJSON;
import com.jallerel.dlmp.ui.managers.SoundManager;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

public class PlaylistActivity extends AppCompatActivity implements View.OnClickListener {
private final String LOG_TAG = "jallerel";
private ImageView removePlaylistImageView;
/**
 * Stays empty when the intent has no extras, giving the title "Select Drumloop from " and an empty
 * name for the fragment.
 */
private String playlistName = "";
private SoundManager soundManager;
private static SharedPreferences sharedPrefs = null;
private static SharedPreferences.Editor editor = null;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Log.v(LOG_TAG, "PlaylistActivity - onCreate called");

	// Must come before setContentView, since window features can't be requested once content is
	// set.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	Bundle extras = getIntent().getExtras();
	if (extras != null) 
		playlistName = extras.getString(PlayActivity.PLAYLIST_NAME_INTENT_EXTRA_KEY);
	setContentView(R.layout.playlist);

	// The shared SoundManager, held here so goBack can stop playback on its way out.
	soundManager = SoundManager.getInstance(this);
	sharedPrefs = android.preference.PreferenceManager
			.getDefaultSharedPreferences(this);
	editor = sharedPrefs.edit();
	
	TextView titleTextView = (TextView) findViewById(R.id.listTextView);
	titleTextView.setText("Select Drumloop from " + playlistName);
	
    removePlaylistImageView = (ImageView) findViewById(R.id.removePlaylistImageView);
    removePlaylistImageView.setOnClickListener(this);   

	// The fragment gets the playlist name under the argument key "Playlist_Name".
	Fragment fragment = new RecyclerListFragment();
	Bundle bundle = new Bundle();
	bundle.putString("Playlist_Name", playlistName);
	fragment.setArguments(bundle);

	// Insert the fragment by replacing any existing fragment
	// Begin the transaction
	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	// Replace the contents of the container with the new fragment
	ft.replace(R.id.content, fragment);
	// Complete the changes added above
	ft.commit();
}

@Override
public void onResume() {
	Log.v(LOG_TAG, "PlaylistActivity - onResume called");
	super.onResume();
}

/**
 * Closes the screen after stopping any drumloop that is playing. RecyclerListAdapter calls it by
 * casting its context, so that adapter works only inside this activity.
 */
public void goBack() {
	if (soundManager != null) {
		soundManager.stopDrumloop();
	}
	finish();
}

@Override
public void onBackPressed() {
	// Playback is stopped through goBack before the default back handling runs.
	goBack();
	super.onBackPressed();
}

@Override
public void onClick(View v) {
    // Handle playlist clicks
    if (v.getId() == R.id.removePlaylistImageView) { // Click on remove playlist
                                             // imageView
        Log.v(LOG_TAG, "PlaylistActivity - removePlaylistImageView called");
        // Removal happens only after the user confirms; Cancel just dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(
    			this, R.style.MyAlertDialogStyle);
        builder.setMessage(
                        "Are you sure you wish to remove this playlist and all its loops from the playlist?")
                .setTitle("Remove " + playlistName);
        AlertDialog dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Remove",
                new DialogInterface.OnClickListener() {
                    @SuppressWarnings("unchecked")
                    public void onClick(DialogInterface dialog, int whichButton) {

                    	dialog.dismiss();
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        // Copy the stored set, as the returned instance must not be modified
                        Set<String> playlistsSet = new HashSet<String>(sharedPrefs.getStringSet(
                        		MenuActivity.KEY_PLAYLIST_SET, new HashSet<String>()));
                    	// Removing a name that isn't in the set leaves the set unchanged, so the
                    	// write that follows is harmless.
                    	playlistsSet.remove(playlistName);
                    	// Write modified set back to preferences
                    	editor.putStringSet(MenuActivity.KEY_PLAYLIST_SET,
                    			playlistsSet);
                    	editor.apply();
                        // Clear all loops from the playlist
                    	TreeMap<String, String> loopsInPlaylist = (TreeMap<String, String>) PlaylistJSON.openPlaylistMapFromPrefs(
								playlistName, PlaylistActivity.this);
                    	// The emptied map is saved under the same name, so the playlist's stored
                    	// entry becomes empty rather than deleted.
                    	loopsInPlaylist.clear();
                        // Save adjusted playlist
                        PlaylistJSON.savePlaylistObjectViaJSON(playlistName,
                        		loopsInPlaylist, PlaylistActivity.this);
                    	// Return back to calling activity
                    	goBack();
                    }
                });
        dialog.show();

     }
 }
}
