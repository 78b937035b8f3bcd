/*
 * Keeps an optional static instance and forwards login, logout and user-info events to native
 * handlers. create and destroy only set or clear that instance and log repeat calls. The event
 * methods never check the instance.
 */
package com.norrivik.googleplay;

import android.util.Log;

public class GooglePlayUtils {
    private static final String TAG = "GooglePlayUtils";

    static private GooglePlayUtils mThis;

    public static void create() {
        if(mThis != null) {
            Log.d(TAG, "allready created");
            return;
        }

        mThis = new GooglePlayUtils();
    }

    public static void destroy() {
        if(mThis == null) {
            Log.d(TAG, "allready destroyed");
            return;
        }

        mThis = null;
    }
    
    public static void loginEvent()
    {
    	onLogin();
    }
    
    public static void logoutEvent()
    {
    	onLogout();
    }
    
    public static void getUserInfoEvent(String userId)
    {
    	onGetUserInfo(userId);
    }

    private static native void onLogin();
    private static native void onLogout();
    private static native void onGetUserInfo(String userId);
}
