/*
 * Sets itself as EngineGlobals' main activity and shows the game_screen layout. It then passes its
 * start, resume and activity results to one GooglePlayServicesClient, which it creates in onCreate
 * and hands out through getGooglePlayServicesClient.
 */
package com.norrivik.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norrivik.googleplay.GooglePlayServicesClient;

/**
 * The game's activity: shows the game screen and hands its lifecycle to the Google Play client,
 * which the game reaches through it.
 */
public class EngineActivity extends Activity {
    private GooglePlayServicesClient googlePlayServicesClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so getMainActivity returns this activity from here on; until an
        // EngineActivity is created it returns null.
        EngineGlobals.mainActivity = this;
        setContentView(R.layout.game_screen);
        googlePlayServicesClient = new GooglePlayServicesClient();
    }

    @Override
    protected void onStart() {
        super.onStart();
        googlePlayServicesClient.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        googlePlayServicesClient.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on, whatever its request or result code.
        googlePlayServicesClient.onActivityResult(requestCode, resultCode, data);
    }

    public GooglePlayServicesClient getGooglePlayServicesClient() {
        return googlePlayServicesClient;
    }
}
