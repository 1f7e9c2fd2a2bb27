/*
 * Wraps a Runnable so that, once it has run, a CallBack is told which id finished; the id is fixed
 * at construction and readable through getId.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms;

public class CallBackRunnable implements Runnable {

    private final Runnable mRunnable;
    private final CallBack mCallBack;
    private final int mId;

    public CallBackRunnable(Runnable runnable, CallBack callBack, int id) {
        mRunnable = runnable;
        mCallBack = callBack;
        mId = id;
    }

    @Override
    public void run() {
        mRunnable.run();
        mCallBack.complete(mId);
    }

    public int getId() {
        return mId;
    }
}
