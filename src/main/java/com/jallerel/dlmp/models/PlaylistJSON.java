/*
 * Turns a playlist Map into a JSON string in the default SharedPreferences, keyed by the
 * playlist's name, and back again. The save method writes exactly what the open method reads. Both
 * are static and share no state other than the preferences file.
 */
package com.jallerel.dlmp.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stores each playlist in the default SharedPreferences as one JSON object, position ("0", "1",
 * ...) to "title_bpm", under the playlist's name.
 */
public class PlaylistJSON
{
    public static final String LOG_TAG = "jallerel";


    /**
     * Returns the stored playlist as a TreeMap, or an empty one when none is stored.
     */
    public static Map<String, String> openPlaylistMapFromPrefs (String playlistName, Context context)
    {
        // A TreeMap orders its String keys as text, not as numbers, so a 12-entry playlist
        // iterates "0", "1", "10", "11", "2" and so on. Callers wanting play order must look
        // entries up by key.
        TreeMap<String, String> loopsInPlaylist = new TreeMap<String, String>();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The null default marks a playlist that was never saved, which skips parsing and returns
        // the empty map.
        String json = sharedPrefs.getString(playlistName, null);
        if (json != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext())
                {
                    String key = keys.next();
                    loopsInPlaylist.put(key, jsonObject.getString(key));
                }
            }
            catch (JSONException e)
            {
                Log.e(LOG_TAG, "Could not read playlist " + playlistName + ": " + e.getMessage());
            }
        }
        return loopsInPlaylist;
    }


    public static void savePlaylistObjectViaJSON (String playlistName, Map<String, String> loopsInPlaylist, Context context)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Replaces the whole stored object under this name. apply() updates the in-memory
        // preferences at once and writes the file later, so an open call made right after sees the
        // new playlist.
        editor.putString(playlistName, new JSONObject(loopsInPlaylist).toString());
        editor.apply();
    }
}
