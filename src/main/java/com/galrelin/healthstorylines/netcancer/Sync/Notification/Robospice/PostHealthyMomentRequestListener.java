/*
 * Stores the healthy-moment result as JSON in private shared preferences and runs an optional
 * callback. The callback runs after a failure, and after a success that produced a non-null
 * result.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HealthyMomentJSON;

public class PostHealthyMomentRequestListener implements RequestListener<HealthyMomentJSON> {

    private Context mContext;
    private Runnable mRequestAction;

    public PostHealthyMomentRequestListener(Context context, Runnable requestAction) {
        mContext = context;
        mRequestAction = requestAction;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // A failure runs the same callback, so the caller hears back in every case except a null
        // success.
        if (mRequestAction != null) {
            mRequestAction.run();
        }
    }

    @Override
    public void onRequestSuccess(HealthyMomentJSON healthyMomentJSON) {
        // The result is serialized and written before the null check, so every success replaces
        // the stored value, even with a null result.
        String json = new Gson().toJson(healthyMomentJSON);

        SharedPreferences sharedPref = mContext.getSharedPreferences(
                mContext.getString(R.string.healthy_moment_shared_pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(mContext.getString(R.string.healthy_moment_shared_pref_json), json);
        editor.apply();

        if (healthyMomentJSON != null) {
            if (mRequestAction != null) {
                mRequestAction.run();
            }
        }
    }
}
