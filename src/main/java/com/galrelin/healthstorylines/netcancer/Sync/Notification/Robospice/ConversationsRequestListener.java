/*
 * Stores a fetched conversation list as JSON in shared preferences, then announces it with a
 * broadcast. Readers pick up the remote list from preferences rather than from the intent, which
 * carries no data.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ConversationList;

public class ConversationsRequestListener implements RequestListener<ConversationList> {

    private static final Handler mRetryPullHandler;

    static {
        mRetryPullHandler = new Handler(Looper.getMainLooper());
    }

    private Context mContext;

    public ConversationsRequestListener(Context context) {

        mContext = context;
    }

    @Override
    public void onRequestSuccess(ConversationList conversationList) {
        // A null list leaves the stored JSON untouched, but the broadcast below still fires.
        if(conversationList != null) {
            String json = new Gson().toJson(conversationList);
            // The preferences file name and key both come from string resources, so readers must
            // use the same two resources.
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.conversations_shared_pref), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(mContext.getString(R.string.conversations_shared_pref_json_remote), json);
            // apply writes to disk asynchronously, but the new value is visible at once to readers
            // of the same preferences in this process.
            editor.apply();
        }
        Intent broadcast = new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_CONVERSATIONS_SYNCED");
        mContext.sendBroadcast(broadcast);
    }

    /**
     * Failures neither store nor broadcast.
     */
    @Override
    public void onRequestFailure(SpiceException spiceException) {
    }

}
