/*
 * Loads the native library "game" once, when the class is first loaded. In onCreate it stores
 * itself in EngineGlobals, listens to every activity's lifecycle, makes the "td_notif"
 * notification channel on Android O and later, and starts Parse and Helpshift from string
 * resources. Of the lifecycle callbacks, only onActivityResumed does anything: it keeps
 * EngineGlobals' top activity current. A failed Helpshift install is logged through Error and does
 * not stop the start.
 */
package com.norrivik.engine;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.helpshift.Core;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;
import com.parse.Parse;

/**
 * The engine's application: loads the game's native library, keeps the activity on top and
 * starts the services that the engine's parts call.
 */
public class EngineApp extends Application implements Application.ActivityLifecycleCallbacks {
    static {
        System.loadLibrary("game");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else, because AwardsHelper and getDeviceId_2 reach resources and
        // the content resolver through this field.
        EngineGlobals.ApplicationInstance = this;
        registerActivityLifecycleCallbacks(this);

        // The channel that the reminder notifications name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("td_notif",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());

        Core.init(Support.getInstance());
        try {
            Core.install(this, getString(R.string.helpshift_api_key),
                    getString(R.string.helpshift_domain), getString(R.string.helpshift_app_id));
        } catch (InstallException exception) {
            // Only InstallException is caught here; after logging it, the app goes on starting.
            Error.processException("Helpshift", exception);
        }
    }

    /**
     * This device's id (ANDROID_ID).
     */
    public static String getDeviceId_2() {
        // Read on every call rather than cached, so a value that the tests write into
        // Settings.Secure shows up at once.
        return Settings.Secure.getString(EngineGlobals.ApplicationInstance.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Set on every resume, so it holds the activity resumed last; nothing here clears it on
        // pause or destroy.
        EngineGlobals.currentTopActivity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override
    public void onActivityStarted(Activity activity) {}
    @Override
    public void onActivityPaused(Activity activity) {}
    @Override
    public void onActivityStopped(Activity activity) {}
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override
    public void onActivityDestroyed(Activity activity) {}
}
