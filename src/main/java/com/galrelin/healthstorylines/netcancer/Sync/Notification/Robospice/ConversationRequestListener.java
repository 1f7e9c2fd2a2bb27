/*
 * Forwards the messages of a fetched conversation as a JSON string in a broadcast, which any
 * receiver of the messages-received action picks up.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ConversationWithMessages;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HSMessageList;

public class ConversationRequestListener implements RequestListener<ConversationWithMessages> {


    private Context mContext;

    public ConversationRequestListener(Context context) {
        mContext = context;
    }

    @Override
    public void onRequestSuccess(ConversationWithMessages conversationWithMessages) {
        // messages stays null when the conversation or its list is missing, and Gson turns null
        // into the string "null", so receivers must handle that value.
        HSMessageList messages = null;
        if(conversationWithMessages != null && conversationWithMessages.getMessages() != null) {
            messages = conversationWithMessages.getMessages();
        }
        String msgJson = new Gson().toJson(messages);
        Intent broadcast = new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_MESSAGES_RECEIVED");
        Bundle bundle = new Bundle();
        bundle.putString("hs.scc.com.hs.NotificationSyncService.EXTRA_RECEIVED_MESSAGES", msgJson);
        broadcast.putExtras(bundle);
        // Sent on every success, including empty results.
        mContext.sendBroadcast(broadcast);

    }

    /**
     * Failures send no broadcast.
     */
    @Override
    public void onRequestFailure(SpiceException spiceException) {

    }

}
