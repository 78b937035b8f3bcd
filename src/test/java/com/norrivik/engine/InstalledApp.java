/*
 * Grants the network permissions before App's own start-up runs, so the services it starts find
 * them granted.
 */
package com.norrivik.engine;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.norrivik.toydefense.App;

/**
 * The App as a device installs it: Robolectric grants none of the manifest's permissions, a
 * device grants these at install, before the App starts.
 */
public class InstalledApp extends App {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
