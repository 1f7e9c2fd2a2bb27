/*
 * Saves the downloaded menu extras as a JSON string in private shared preferences, then broadcasts
 * a menu-loaded action so receivers can read that stored copy. Failures are ignored, which leaves
 * any previously saved menu in place.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.MenuExtraJSON;

public class MenuExtraRequestListener implements RequestListener<MenuExtraJSON[]> {

    private Context mContext;

    public MenuExtraRequestListener(Context context) {
        this.mContext = context;
    }


    @Override
    public void onRequestFailure(SpiceException spiceException) {

    }

    @Override
    public void onRequestSuccess(MenuExtraJSON[] menuExtraJSONs) {
        Gson gson = new Gson();
        // The array is serialized back to JSON so it can be stored as a string; a null array
        // becomes the string "null".
        String menuJSON = gson.toJson(menuExtraJSONs);

        SharedPreferences settings = mContext.getSharedPreferences(mContext.getString(R.string.menu_shared_pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(mContext.getString(R.string.menu_shared_pref_json), menuJSON);
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // receiver that reads them after the broadcast sees the new value.
        editor.apply();

        String s = mContext.getString(R.string.action_menu_extra_loaded);
        Intent intent = new Intent(s);
        mContext.sendBroadcast(intent);
    }
}
