/*
 * Stand-in for Play Games' achievements (see Games): unlocked ids are kept on the device, in the
 * app's preferences, and logged under "PlayGames".
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    private final Activity activity;

    AchievementsClient(Activity activity) {
        this.activity = activity;
    }

    /** Opens the achievements screen. */
    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS).setPackage("com.google.android.gms"));
    }

    /**
     * Applies at once and on the device only; Play Games sends the unlock to its servers.
     */
    public void unlock(String id) {
        SharedPreferences preferences = activity.getSharedPreferences("play_games", Context.MODE_PRIVATE);
        Set<String> unlocked = new HashSet<String>(preferences.getStringSet("unlocked", new HashSet<String>()));
        unlocked.add(id);
        preferences.edit().putStringSet("unlocked", unlocked).commit();
        Log.i("PlayGames", "unlock " + id);
    }
}
