package com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class CustomScheduledThreadPoolExecutor {

    private ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;
    /**
     * Holds at most 20 waiting tasks; add throws IllegalStateException once it is full.
     */
    private Queue<CallBackRunnable> mQueue = new ArrayBlockingQueue<CallBackRunnable>(20);
    private Set<Integer> mIdRunningSet =  new HashSet<Integer>();
    private int mPoolSize;

    public CustomScheduledThreadPoolExecutor(int poolSize) {
        mPoolSize = poolSize;
        mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(poolSize);
    }

    /**
     * Runs the task now if a worker is free, otherwise queues it. Returns false without running it
     * when the id is already running, or, with all workers busy, already queued.
     */
    public boolean execute(Runnable runnable, int id) {
        CallBackRunnable callBackRunnable = new CallBackRunnable(runnable, mCallBack, id);

        if (mScheduledThreadPoolExecutor.getActiveCount() < mPoolSize) {
            if(!mIdRunningSet.contains(id)) {
                mScheduledThreadPoolExecutor.execute(callBackRunnable);
                mIdRunningSet.add(id);
                return true;
            } else {
                return false;
            }
        } else if(getRunnable(id)==null && !mIdRunningSet.contains(id)){
            mQueue.add(callBackRunnable);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only cancels a queued task; one already running is left to finish.
     */
    public void removeRunnable(int id) {
            CallBackRunnable callBackRunnable = getRunnable(id);
            if(callBackRunnable!=null){
                mQueue.remove(callBackRunnable);
            }
    }

    private CallBackRunnable getRunnable(int id) {
        for(CallBackRunnable callBackRunnable : mQueue) {
            if(callBackRunnable.getId()==id) {
                return callBackRunnable;
            }
        }
        return null;
    }

    /**
     * Runs on the worker thread after each task, freeing its id and starting the next queued task
     * in arrival order.
     */
    private CallBack mCallBack = new CallBack() {
        @Override
        public void complete(int id) {

            if(mIdRunningSet.contains(id)) {
                mIdRunningSet.remove(id);
            }

            CallBackRunnable callBackRunnable = mQueue.poll();
            if (callBackRunnable != null) {
                mScheduledThreadPoolExecutor.execute(callBackRunnable);
                mIdRunningSet.add(callBackRunnable.getId());
            }
        }
    };
}
