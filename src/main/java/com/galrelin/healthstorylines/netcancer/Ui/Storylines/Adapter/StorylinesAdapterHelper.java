/*
 * Opens MainActivity as if acting on a quest reminder notification for a given objective. It looks
 * up the objective's quest through the quests content provider, packs the quest id, category name,
 * action type and modal parameter into extras under string-resource keys, and starts the activity.
 * If the query returns no cursor, finds no row or cannot build a Quest, nothing is launched.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.galrelin.healthstorylines.netcancer.MainActivity;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;

public class StorylinesAdapterHelper {

    public static void launchAddObjectiveActivity(Objective objective, Context context) {
        String[] questIdString = new String[]{String.valueOf(objective.getQuest_remote_id())};
        ContentResolver contentResolver = context.getContentResolver();
        String[] questProjection = Quest.COLUMNS.valuesAsStrings();
        // The remote id is passed as a bound argument, and only the first matching row is used.
        Cursor cursor = contentResolver.query(HSContentProviderContract.URI_QUESTS, questProjection, "remote_id = ?", questIdString, null);
        if (cursor == null) return;
        try {
            if (!cursor.moveToFirst()) return;
            Quest quest = Quest.fromCursor(cursor);
            if (quest == null) return;

            Bundle bundle = new Bundle();
            // Cast to int to match putInt; a value outside int range would not survive the cast
            // intact.
            bundle.putInt(context.getString(R.string.notifications_action_extra_reminder_quest_id), (int) quest.getRemote_id());
            bundle.putString(context.getString(R.string.notifications_action_extra_reminder_category_name), quest.getCategory_name());
            bundle.putString(
                    context.getString(R.string.notifications_action_type),
                    context.getString(R.string.notifications_action_type_reminder)
            );
            bundle.putString(context.getString(R.string.notifications_action_extra_quest_param), MainApplication.getInstance().HS_APP_URLS.SHOW_MODAL_PARAM);
            Intent i = new Intent(context, MainActivity.class);
            i.putExtras(bundle);
            context.startActivity(i);

        } finally {
            // Closes the cursor on every path past the null check, including the early returns
            // inside the try.
            cursor.close();
        }

    }
}
