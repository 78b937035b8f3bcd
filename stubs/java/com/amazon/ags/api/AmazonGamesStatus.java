/*
 * Stand-in for Amazon's game services SDK (see AmazonGamesCallback): why the service is not ready.
 */
package com.amazon.ags.api;

public enum AmazonGamesStatus {
    SERVICE_NOT_READY,
    NOT_AUTHENTICATED,
    CANNOT_BIND
}
