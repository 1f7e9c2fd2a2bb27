/*
 * Completes a quest deletion. On success it deletes the quest from the local content provider,
 * using the id returned by the request, and then forwards that id to the optional callback. On
 * failure it only forwards the exception, so no local data changes when the server call fails.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.content.Context;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.HSContentProviderTablesTool;

public class DeleteQuestRequestListener implements RequestListener<Long> {

    private final Context context;
    private final RequestListener<Long> callback;

    public DeleteQuestRequestListener(Context context,
                                      RequestListener<Long> callback) {
        this.context = context;
        this.callback = callback;
    }


    @Override
    public void onRequestFailure(SpiceException e) {
        if (callback != null) {
            callback.onRequestFailure(e);
        }
    }

    @Override
    public void onRequestSuccess(Long questId) {
        // The local delete is called before the callback, so the callback runs after the removal
        // has been issued.
        HSContentProviderTablesTool.deleteQuest(context, questId);
        if (callback != null) {
            callback.onRequestSuccess(questId);
        }
    }
}
