/*
 * Runs a queue of entry deletions one at a time. Each listener instance handles the request at the
 * head of the shared queue, removes it, and starts the next head with a fresh listener that
 * carries the running success count. A successful deletion also removes the entry from the local
 * content provider. When the queue empties, the optional callback receives the number of
 * successes, or the last exception if none succeeded. The caller must start the first request at
 * the queue head itself, because this class only chains the later ones.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.content.Context;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.HSContentProviderTablesTool;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;

import java.util.Queue;

public class DeleteEntryRequestListener implements RequestListener<Entry> {

    private final Context mContext;
    private final Queue<DeleteEntryRequest> mRequestQueue;
    /**
     * Number of deletions that succeeded before this listener's request. The field is final, so
     * progress is passed forward by constructing the next listener.
     */
    private final int mSuccessfulRequestCount;
    private final RequestListener<Long> mCallback;

    public DeleteEntryRequestListener(Context context, Queue<DeleteEntryRequest> requestQueue,
                                      int successfulRequestCount,
                                      RequestListener<Long> callback) {
        mContext = context;
        mRequestQueue = requestQueue;
        mSuccessfulRequestCount = successfulRequestCount;
        mCallback = callback;
    }

    @Override
    public void onRequestFailure(SpiceException e) {

        // Removing the head assumes this listener's request is still at the front of the shared
        // queue.
        mRequestQueue.remove();

        if (mRequestQueue.size() > 0) {
            startNextRequest(mSuccessfulRequestCount);
        } else if (mCallback != null) {
            // Example: with three requests where only the first succeeds, the second listener gets
            // count 1, the third passes 1 on, and the callback receives onRequestSuccess(1). If
            // all three fail, the callback gets the third exception.
            if (mSuccessfulRequestCount > 0) {
                mCallback.onRequestSuccess((long) mSuccessfulRequestCount);
            } else {
                mCallback.onRequestFailure(e);
            }
        }
    }

    @Override
    public void onRequestSuccess(Entry entry) {

        // Called before the queue advances, so the local delete is issued before the next request
        // or the callback runs.
        HSContentProviderTablesTool.deleteEntry(mContext, entry);

        mRequestQueue.remove();

        if (mRequestQueue.size() > 0) {
            startNextRequest(mSuccessfulRequestCount + 1);
        } else if (mCallback != null) {
            mCallback.onRequestSuccess((long) (mSuccessfulRequestCount + 1));
        }
    }

    private void startNextRequest(int successfulRequestCount) {
        if (mRequestQueue.size() > 0) {
            // peek rather than poll leaves the request at the head, so the next listener's
            // remove() takes it off. The request is executed with a null cache key and a -1L
            // expiry.
            NotificationSyncService.SPICE_MANAGER.execute(mRequestQueue.peek(), null,
                    -1L,
                    new DeleteEntryRequestListener(mContext,
                            mRequestQueue,
                            successfulRequestCount,
                            mCallback));
        }
    }
}
