/*
 * Stand-in for Amazon's game services SDK, which no registry serves: how the service tells the
 * app whether it is ready.
 */
package com.amazon.ags.api;

public interface AmazonGamesCallback {
    void onServiceReady();

    void onServiceNotReady(AmazonGamesStatus reason);
}
