/*
 * Handles a finished theme request. It re-serializes the ThemeJSON to a string in private
 * SharedPreferences, optionally counts down a latch that another thread may wait on, then
 * broadcasts the theme-loaded action. Failure does nothing, so in that case neither the latch nor
 * the broadcast fires.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ThemeJSON;

import java.util.concurrent.CountDownLatch;

public class ThemeRequestListener implements RequestListener<ThemeJSON> {
    private Context mContext;
    /**
     * Null when the one-argument constructor is used. It is final, so it is fixed for the life of
     * the listener.
     */
    private final CountDownLatch mCountDownLatch;

    public ThemeRequestListener(Context context) {
        mContext = context;
        mCountDownLatch = null;
    }

    public ThemeRequestListener(Context context, CountDownLatch latch) {
        mContext = context;
        mCountDownLatch = latch;
    }

    @Override
    public void onRequestFailure(SpiceException e) { /* nop */ }

    @Override
    public void onRequestSuccess(ThemeJSON themeJSON) {
        // A null result, which ThemeRequest returns for an HTTP error status, leaves the stored
        // theme unchanged. The latch and the broadcast still fire.
        if(themeJSON != null) {
            String themeJSONString = new Gson().toJson(themeJSON);

            SharedPreferences prefs = mContext.getSharedPreferences(
                    mContext.getString(R.string.theme_shared_pref),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(mContext.getString(R.string.theme_shared_pref_json), themeJSONString);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so readers woken below already see the new string.
            editor.apply();
        }

        // Counted down before the broadcast, so a thread waiting on the latch may resume before
        // broadcast receivers run.
        if(mCountDownLatch != null)
            mCountDownLatch.countDown();

        // Let listeners know the theme has been loaded
        Intent intent = new Intent(mContext.getString(R.string.action_theme_loaded));
        mContext.sendBroadcast(intent);
    }
}
