/*
 * Handles the result of the new-polls request. A non-null result is serialized back to JSON and
 * kept in private shared preferences, and a broadcast announces that the poll status was loaded.
 * Failures are ignored, so no broadcast is sent for them.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HasNewPollsJSON;

public class NewPollsRequestListener implements RequestListener<HasNewPollsJSON> {

    private Context mContext;

    public NewPollsRequestListener(Context context) {
        mContext = context;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {

    }

    @Override
    public void onRequestSuccess(HasNewPollsJSON polls) {
        // A null result, which NewPollsRequest returns on an error status, leaves the stored JSON
        // in place, but the broadcast below still goes out.
        if (polls != null) {
            String json = new Gson().toJson(polls);

            SharedPreferences sharedPref = mContext.getSharedPreferences(
                    mContext.getString(R.string.polls_shared_pref), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(mContext.getString(R.string.polls_shared_pref_json), json);
            editor.apply();

        }

        String mAction = mContext.getString(R.string.action_new_polls_status_loaded);
        Intent intent = new Intent(mAction);
        mContext.sendBroadcast(intent);
    }
}
