/*
 * Receives an on/off refreshing signal for one progress indicator.
 */
package com.galrelin.healthstorylines.netcancer.Sync;

public interface ProgressSyncListener {

    void setRefreshingAnimation(boolean shouldAnimate);
}
