/*
 * Handles the result of a session request. On success it serializes the session to JSON with Gson,
 * stores that string through the application singleton, and broadcasts a SESSION_SET intent with a
 * true extra. A missing user or failed serialization goes to retry() instead, and so does any
 * request failure. A null session is ignored: nothing is stored or broadcast and retry() is not
 * called.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HSSession;

public class CurrentSessionRequestListener implements RequestListener<HSSession> {

    private static final Handler mRetryPullHandler;

    static {
        mRetryPullHandler = new Handler(Looper.getMainLooper());
    }

    private Context mContext;

    public CurrentSessionRequestListener(Context context) {
        this.mContext = context;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        retry();
    }

    @Override
    public void onRequestSuccess(HSSession hsSession) {
        if (hsSession != null) {
            Gson gson = new Gson();
            String sessionJson = gson.toJson(hsSession);
            // The user check is made on the session object, so a session whose user is null is
            // never stored, even though Gson could serialize it.
            if (sessionJson != null && hsSession.getUser() != null) {
                MainApplication.getInstance().setSession(sessionJson);
                Intent intent = new Intent("SESSION_SET");
                intent.putExtra("SESSION_SET", true);
                // The broadcast is sent after setSession, so a receiver that reads the session on
                // SESSION_SET sees the new value.
                mContext.sendBroadcast(intent);
            } else {
                retry();
            }
        }

    }

    private void retry() {
    }


}
