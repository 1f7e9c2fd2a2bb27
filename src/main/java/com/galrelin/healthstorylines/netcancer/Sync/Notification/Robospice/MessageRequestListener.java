/*
 * Turns a fetched message into a broadcast. The message, including the channel and conversation id
 * set by the request, is serialized back to JSON and sent as a string extra of a message-received
 * action, so receivers must parse it with the same model. Null results and failures send nothing.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HSMessage;

public class MessageRequestListener implements RequestListener<HSMessage> {

    private Context mContext;

    public MessageRequestListener(Context context) {
        this.mContext = context;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {

    }

    @Override
    public void onRequestSuccess(HSMessage message) {
        if (message != null) {

            Gson gson = new Gson();
            String messageJSON = gson.toJson(message);

            Intent intent = new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_MESSAGE_RECEIVED");

            Bundle extras = new Bundle();
            extras.putString("hs.scc.com.hs.NotificationSyncService.EXTRA_RECEIVED_MESSAGE", messageJSON);
            intent.putExtras(extras);

            // Sent with the context given at construction.
            mContext.sendBroadcast(intent);
        }
    }

}
