/*
 * Builds Response records for quests and hands them to local storage and upload. getNewResponse is
 * the shared starting point: created and measured times set to now, visible, and tied to a remote
 * quest id. The mood and daily builders add entries to it and stamp each entry with the current
 * time. The save methods then pass the response to handleResponse, which stores it with its
 * entries through the content provider tables tool, asks NotificationSyncService to upload, and
 * broadcasts that the storyline page changed.
 */
package com.galrelin.healthstorylines.netcancer;

import android.content.Context;
import android.content.Intent;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.HSContentProviderTablesTool;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.netcancer.Sync.ISO8601Utils;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MultipleChoiceEntry;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.TextEntry;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;

import hirondelle.date4j.DateTime;

import java.util.Date;
import java.util.TimeZone;

public class ResponseSyncHelper {
    public static Response getMoodEntryResponse(Quest quest,
                                                MultipleChoiceEntry multipleChoiceEntry,
                                                TextEntry textEntry) {
        // Returns null unless both the quest and the multiple-choice entry are given; the text
        // entry is optional. Both entries get the same timestamp string, computed once.
        if (quest != null && multipleChoiceEntry != null) {
            Response response = getNewResponse(quest.getRemote_id());
            String todayDateString = getTodayDateString();
            multipleChoiceEntry.setCreated_at(todayDateString);
            response.addEntry(multipleChoiceEntry);
            if (textEntry != null) {
                textEntry.setCreated_at(todayDateString);
                response.addEntry(textEntry);
            }
            return response;
        }
        return null;
    }

    public static Response createDailyResponse(Objective objective,
                                               String measuredDateString,
                                               Entry... entries) {
        return createDailyResponse(Long.valueOf(objective.getQuest_remote_id()),
                measuredDateString, entries);
    }

    public static Response createDailyResponse(Long quest_remote_id,
                                               String measuredDateString,
                                               Entry... entries) {
        Response response = getNewResponse(quest_remote_id);
        // The caller's measured date replaces the current time set by getNewResponse, while
        // created_at stays at the current time.
        response.setMeasured_at(measuredDateString);
        for (Entry entry : entries) {
            if (entry != null) {
                // The timestamp is computed again for each entry, so entries can differ by a few
                // milliseconds. Null entries in the varargs are skipped.
                entry.setCreated_at(getTodayDateString());
                response.addEntry(entry);
            }
        }
        return response;
    }

    public static void saveDailyResponse(Context context,
                                         Objective objective,
                                         Entry entry,
                                         String measuredAt) {
        saveDailyResponse(context, Long.valueOf(objective.getQuest_remote_id()), entry,
                measuredAt);
    }

    public static void saveDailyResponse(Context context,
                                         Long quest_remote_id,
                                         Entry entry,
                                         String measuredAt) {
        // Passing one entry through the varargs gives a daily response with a single entry.
        Response response = createDailyResponse(quest_remote_id, measuredAt, entry);
        handleResponse(context, response);
    }


    /**
     * Unlike the daily path, measured_at stays at the current time and the entry's created_at is
     * left as the caller set it.
     */
    public static void saveResponse(Context context,
                                    Long remote_quest_id,
                                    Entry entry) {
        Response response = getNewResponse(remote_quest_id);
        response.addEntry(entry);
        handleResponse(context, response);
    }

    public static Response getNewResponse(long remote_id) {
        String todayDateString = getTodayDateString();
        Response response = new Response();
        response.setCreated_at(todayDateString);
        response.setMeasured_at(todayDateString);
        response.setIs_visible(true);
        response.setQuest_remote_id(remote_id);
        return response;
    }

    /**
     * Takes the device's default time zone, reads the current instant with date4j in that zone,
     * and converts it back to epoch milliseconds. It then formats that value with ISO8601Utils,
     * passing true and the same zone.
     */
    public static String getTodayDateString() {
        java.util.TimeZone tz = java.util.TimeZone.getDefault();
        DateTime dt = DateTime.now(tz);
        return ISO8601Utils.format(new Date(dt.getMilliseconds(tz)),
                true, tz);
    }

    // Stores the response locally, schedules its upload and notifies listeners.
    public static void handleResponse(Context context, Response newResponse) {
        // A null context or response makes this do nothing, so nothing is stored, uploaded or
        // broadcast.
        if (context == null || newResponse == null) {
            return;
        }
        // Storing comes first, so the upload trigger and the page broadcast follow data already
        // written locally.
        HSContentProviderTablesTool.insertResponseEntryAnswers(context, newResponse);
        NotificationSyncService.triggerResponseUpload(context);
        context.sendBroadcast(new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNCED_PAGE"));
    }
}
