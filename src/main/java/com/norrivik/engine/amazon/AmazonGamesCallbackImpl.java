/*
 * Receives Amazon Games service status callbacks: becoming ready needs no action, and becoming
 * unavailable only logs the reason under the tag amazonGC.
 */
package com.norrivik.engine.amazon;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesStatus;
import com.norrivik.engine.Log;

public class AmazonGamesCallbackImpl implements AmazonGamesCallback {
    
    @Override
    public void onServiceReady() {
        // nothing to do here
    }

    @Override
    public void onServiceNotReady(AmazonGamesStatus reason) {

        Log.d("amazonGC", reason.toString());

        // no status needs special handling
        switch (reason) {
            default:
                break;
        }
    }

}
