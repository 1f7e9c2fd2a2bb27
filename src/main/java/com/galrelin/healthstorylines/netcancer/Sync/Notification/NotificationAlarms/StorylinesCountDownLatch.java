/*
 * A CountDownLatch that also records failure: setFailed sets the flag and counts down once, so
 * waiters wake and can check hasFailed.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms;

import java.util.concurrent.CountDownLatch;

public class StorylinesCountDownLatch extends CountDownLatch {
	private boolean mHasFailed = false;

	public StorylinesCountDownLatch(int count) {
		super(count);
	}

	public void setFailed() {
		mHasFailed = true;
		countDown();
	}

	public boolean hasFailed() {
		return mHasFailed;
	}

}
