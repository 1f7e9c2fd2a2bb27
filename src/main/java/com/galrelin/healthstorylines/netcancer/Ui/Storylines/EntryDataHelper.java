/*
 * Loads stored responses measured within a day window that ends one day after a given day, and
 * groups their entries by objective_remote_id for storyline display. Each loader works out the
 * window with date4j DateTime arithmetic, turns it into Dates in the device's default time zone,
 * and queries responses by measured_at through the ContentResolver. It then reads each response's
 * entries, either with one query per response (getEntryCursor) or with one batched IN query
 * (batchQueryByResponseIds). Results come back in one of three layouts: per-day slots ordered
 * oldest to newest, one list per objective whose slot 0 holds the first entry read, or per-day
 * lists sorted by EntryComparator. Every loader except getMultipleEntries drops vital-type entries
 * whose value is 0, and all methods are static and keep no state between calls.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.netcancer.Sync.ISO8601Utils;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.EntryComparator;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class EntryDataHelper {
    /**
     * One day is 24 × 60 × 60 × 1000 = 86,400,000 ms, so dividing a millisecond difference by it
     * truncates to whole days.
     */
    private static final long MILLISECONDS_IN_A_DAY = 86400000L;//millis * hours * minutes * seconds

    /** Get multiple entry per day per objective
     *
     * @return  map of entry per objective per day
     */
    public static Map<Long, List<List<Entry>>> getMultipleEntriesPerDay(Context context, DateTime currentDay, int numberOfPreviousDays, int startOffset) {

        // A null context returns null, but a null response cursor further down returns an empty
        // map, so callers see two different empty results.
        if(context == null) return null;

        ContentResolver cr = context.getContentResolver();
        TimeZone tzFallback = TimeZone.getDefault();

        // get current day and previous days between
        DateTime tomorrow = currentDay.plus(0, 0, 1, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        // Window example: currentDay the 10th, startOffset 1, numberOfPreviousDays 7 gives
        // tomorrow the 11th, endTime the 10th, previousOrigin the 3rd and startTime the 2nd. The
        // query therefore covers 8 days for 7 slots, and responses in the extra day get a negative
        // slot index and are discarded below.
        DateTime currentOrigin = tomorrow.minus(0, 0, startOffset, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        DateTime endTime = currentOrigin;
        DateTime previousOrigin = endTime.minus(0, 0, numberOfPreviousDays, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        DateTime startTime = previousOrigin.minus(0, 0, startOffset, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);

        // format into date strings
        Date endDate = new Date(endTime.getMilliseconds(tzFallback));
        Date startDate = new Date(startTime.getMilliseconds(tzFallback));

        // Both bounds are formatted in the default zone and bound as query arguments, and both
        // comparisons are inclusive.
        String formattedEndDate = ISO8601Utils.format(endDate, true, tzFallback);
        String formattedStartDate = ISO8601Utils.format(startDate, true, tzFallback);
        String[] sArgs = { formattedStartDate, formattedEndDate };

        // Responses arrive newest measured_at first, which sets the order in which entries are
        // appended to each day's list.
        Cursor cursor = cr.query(HSContentProviderContract.URI_RESPONSES,
                Response.COLUMNS.valuesAsStrings(),
                "measured_at >= ? AND measured_at <= ?",
                sArgs,
                "measured_at DESC");

        // Keys are objective_remote_id, and each value holds numberOfPreviousDays day lists,
        // oldest day at index 0.
        Map<Long, List<List<Entry>>> entryPerObjectives = new HashMap<>();

        if(cursor == null) {
            return entryPerObjectives;
        }

        if(cursor.moveToFirst()) {
            do {
                Response resp = Response.fromCursor(cursor);
                Date measuredAt = ISO8601Utils.parse(resp.getMeasured_at());
                // Truncating division gives whole days before endDate. Example: endDate 11th 00:00
                // and measured 10th 15:00 is 9 hours, so 0. Measured 4th 08:00 is 6 days 16 hours,
                // so 6. Both times are taken as local wall-clock time first.
                long endLocal = endDate.getTime() + tzFallback.getOffset(endDate.getTime());
                long measuredLocal = measuredAt.getTime() + tzFallback.getOffset(measuredAt.getTime());
                int measuredAtOffset = (int) ((endLocal - measuredLocal) / MILLISECONDS_IN_A_DAY);

                // One extra entry query runs per response. The cursor is closed after its rows are
                // read, before the next response is handled.
                Cursor entryCursor = getEntryCursor(resp, cr, null);
                if(entryCursor != null) {
                    if (entryCursor.moveToFirst()) {
                        do {
                            Entry entry = Entry.fromCursor(entryCursor);
                            // Entries take their measured_at from the parent response, because
                            // that is the time used for bucketing.
                            entry.setMeasured_at(resp.getMeasured_at());

                            Long objectiveId = entry.getObjective_remote_id();

                            List<List<Entry>> listOfEntriesPerDays;
                            if (entryPerObjectives.containsKey(objectiveId)) {(listOfEntriesPerDays) = entryPerObjectives.get(objectiveId);
                            } else {
                                // The day lists are created on the first entry for an objective,
                                // even if that entry is then discarded, so an objective can map to
                                // all-empty days.
                                listOfEntriesPerDays = createEmptyListOfList(numberOfPreviousDays);
                                entryPerObjectives.put(objectiveId, listOfEntriesPerDays);
                            }

                            if (listOfEntriesPerDays != null) {
                                boolean entryIsNA;

                                // An entry of the vital type whose value is 0 counts as not
                                // available and is never added. Entries of any other type are kept
                                // whatever their value.
                                if(context.getString(R.string.storylines_vital_entry_type).equals(entry.getType())) {
                                    entryIsNA = entry.getValue() == 0;
                                } else {
                                    entryIsNA = false;
                                }

                                // measuredAtOffset is a difference of number of days between current day and a measured day
                                int indexPerDay = numberOfPreviousDays -  measuredAtOffset - 1;
                                // Example with 7 days: an offset of 0 (the last day) gives index
                                // 6, an offset of 6 gives index 0, and an offset of 7 or more
                                // gives a negative index that is skipped.
                                if ((indexPerDay >= 0) && (indexPerDay < listOfEntriesPerDays.size())) {
                                    if(!entryIsNA) listOfEntriesPerDays.get(indexPerDay).add(entry);
                                }
                            }
                        } while (entryCursor.moveToNext());
                    }
                    entryCursor.close();
                }

            } while (cursor.moveToNext());
        }

        cursor.close();

        return entryPerObjectives;
    }

    /**
     * Same window and response query as getMultipleEntriesPerDay. The singleEntryPerDay flag picks
     * between a per-day slot layout and a flat list layout.
     */
    public static Map<Long, List<Entry>> getEntriesFromDatabase(Context context, DateTime currentDay, int numberOfPreviousDays, int startOffset, boolean singleEntryPerDay) {
        if(context == null) return null;

        ContentResolver cr = context.getContentResolver();
        TimeZone tzFallback = TimeZone.getDefault();

        // get current day and previous days between
        DateTime tomorrow = currentDay.plus(0, 0, 1, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        DateTime currentOrigin = tomorrow.minus(0, 0, startOffset, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        DateTime endTime = currentOrigin;
        DateTime previousOrigin = endTime.minus(0, 0, numberOfPreviousDays, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        DateTime startTime = previousOrigin.minus(0, 0, startOffset, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);

        // format into date strings
        Date endDate = new Date(endTime.getMilliseconds(tzFallback));
        Date startDate = new Date(startTime.getMilliseconds(tzFallback));

        String formattedEndDate = ISO8601Utils.format(endDate, true, tzFallback);
        String formattedStartDate = ISO8601Utils.format(startDate, true, tzFallback);
        String[] sArgs = { formattedStartDate, formattedEndDate };

        Cursor cursor = cr.query(HSContentProviderContract.URI_RESPONSES,
                Response.COLUMNS.valuesAsStrings(),
                "measured_at >= ? AND measured_at <= ?",
                sArgs,
                "measured_at DESC");

        Map<Long, List<Entry>> entriesFromDatabase = new HashMap<>();

        if(cursor == null) {
            return entriesFromDatabase;
        }

        if(cursor.moveToFirst()) {
            do {
                Response resp = Response.fromCursor(cursor);
                Date measuredAt = ISO8601Utils.parse(resp.getMeasured_at());
                long endLocal = endDate.getTime() + tzFallback.getOffset(endDate.getTime());
                long measuredLocal = measuredAt.getTime() + tzFallback.getOffset(measuredAt.getTime());
                int measuredAtOffset = (int) ((endLocal - measuredLocal) / MILLISECONDS_IN_A_DAY);

                Cursor entryCursor = getEntryCursor(resp, cr, null);
                if(entryCursor != null) {
                    if (entryCursor.moveToFirst()) {
                        do {
                            Entry entry = Entry.fromCursor(entryCursor);
                            entry.setMeasured_at(resp.getMeasured_at());

                            Long objectiveId = entry.getObjective_remote_id();

                            List<Entry> listOfEntriesPerDays;
                            if (entriesFromDatabase.containsKey(objectiveId)) {
                                listOfEntriesPerDays = entriesFromDatabase.get(objectiveId);
                            } else {
                                // The list is prefilled with numberOfPreviousDays nulls, so both
                                // set(index) and get(0) below find an existing slot.
                                listOfEntriesPerDays = createEmptyList(numberOfPreviousDays);
                                entriesFromDatabase.put(objectiveId, listOfEntriesPerDays);
                            }

                            if (listOfEntriesPerDays != null)
                            {
                                boolean entryIsNA;
                                if(context.getString(R.string.storylines_vital_entry_type).equals(entry.getType())) {
                                    entryIsNA = entry.getValue() == 0;
                                } else {
                                    entryIsNA = false;
                                }

                                // Per-day mode: each slot holds one Entry or null, indexed the
                                // same way as in getMultipleEntriesPerDay.
                                if (singleEntryPerDay)
                                {
                                    // measuredAtOffset is a difference of number of days between current day and a measured day
                                    int indexPerDay = numberOfPreviousDays - measuredAtOffset - 1;
                                    if ((indexPerDay >= 0) && (indexPerDay < listOfEntriesPerDays.size())) {
                                        Entry entryPerDay = listOfEntriesPerDays.get(indexPerDay);
                                        // Only the first available entry read for a day is kept.
                                        // Responses are read newest measured_at first, so later
                                        // entries for that slot are ignored, and a not-available
                                        // entry never claims the slot.
                                        if (entryPerDay == null) {
                                            if(!entryIsNA) listOfEntriesPerDays.set(indexPerDay, entry);
                                        }
                                    }
                                }
                                else
                                {
                                    // first slot of the list is reserved for current total entry value
                                    // other slots for previous entry value
                                    if (!entryIsNA) {
                                        // Flat mode layout, example with numberOfPreviousDays 3:
                                        // [e1, null, null, e2, e3]. The first kept entry fills
                                        // slot 0 and later ones are appended after the prefilled
                                        // nulls. With numberOfPreviousDays 0 the list is empty and
                                        // get(0) throws IndexOutOfBoundsException.
                                        Entry totalEntry = listOfEntriesPerDays.get(0);
                                        if (totalEntry == null) {
                                            listOfEntriesPerDays.set(0, entry);
                                        } else {
                                            listOfEntriesPerDays.add(entry);
                                        }
                                    }
                                }
                            }
                        } while (entryCursor.moveToNext());
                    }
                    entryCursor.close();
                }

            } while (cursor.moveToNext());
        }

        cursor.close();

        return entriesFromDatabase;
    }

    /**
     * Entries are matched on response_remote_id while the response has a remote id other than -1.
     * Otherwise they fall back to the local response_id column. A non-empty type adds a bound type
     * filter.
     */
    private static Cursor getEntryCursor(Response resp, ContentResolver cr, String type)
    {
        long responseRemoteId = resp.getRemote_id();
        String responseId;
        Cursor entryCursor;
        String[] args;
        if(responseRemoteId != -1)
        {
            responseId = Entry.COLUMNS.response_remote_id.name() + " = ?";
            if(type != null && !type.isEmpty())
            {
                responseId = responseId + " AND type = ?";
                args = new String[]{String.valueOf(responseRemoteId), type};
            }
            else
            {
                args = new String[]{String.valueOf(responseRemoteId)};
            }
            entryCursor = cr.query(HSContentProviderContract.URI_ENTRIES, Entry.COLUMNS.valuesAsStrings(),
                    responseId, args, null);
        }
        else
        {
            long localResponseId = resp.getId();
            responseId = Entry.COLUMNS.response_id.name() + " = ?";
            if(type != null && !type.isEmpty())
            {
                responseId = responseId + " AND type = ?";
                args = new String[]{String.valueOf(localResponseId), type};
            }
            else
            {
                args = new String[]{String.valueOf(localResponseId)};
            }
            entryCursor = cr.query(HSContentProviderContract.URI_ENTRIES, Entry.COLUMNS.valuesAsStrings(),
                    responseId, args, null);
        }
        // The caller owns the returned cursor, which may be null, and must close it.
        return entryCursor;
    }

    /**
     * Delegates with no type filter. Context must be non-null, because getEntriesByType calls
     * getContentResolver on it without a check.
     */
    public static Map<Long, List<Entry>> loadEntriesFromDatabase(Context context, DateTime currentDay, int numberOfPreviousDays, int startOffset) {
        return getEntriesByType(context, currentDay, numberOfPreviousDays, startOffset, null);
    }

    /**
     * Returns a mutable list of size nulls, so callers can fill slots with set() and still append
     * with add().
     */
    public static List<Entry> createEmptyList(int size) {
        List<Entry> temp = new ArrayList<>();
        for(int i = 0; i < size; i++) {
            temp.add(null);
        }
        return temp;
    }

    /**
     * Each day gets its own ArrayList, so adding to one day never affects another.
     */
    public static <T extends Entry> List<List<T>> createEmptyListOfList(int size){
        List<List<T>> temp = new ArrayList<>();
        for(int i = 0; i < size; i++) {
            temp.add(new ArrayList<T>());
        }
        return temp;
    }

    /**
     * Builds the same window as getEntriesFromDatabase and loads entries with two queries instead
     * of one per response. It returns the flat slot-0 layout, optionally filtered by entry type.
     */
    public static Map<Long, List<Entry>> getEntriesByType(Context context, DateTime currentDay, int numberOfPreviousDays, int startOffset, String type) {

        ContentResolver cr = context.getContentResolver();
        TimeZone tzFallback = TimeZone.getDefault();

        DateTime currentOrigin = currentDay
                .plus(Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), DateTime.DayOverflow.Spillover)
                .minus(Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(startOffset), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), DateTime.DayOverflow.Spillover);
        DateTime endTime = currentOrigin;
        DateTime previousOrigin = endTime.minus(Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(numberOfPreviousDays), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), DateTime.DayOverflow.Spillover);
        DateTime startTime = previousOrigin.minus(Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(startOffset), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), DateTime.DayOverflow.Spillover);
        Date endDate = new Date(endTime.getMilliseconds(tzFallback));
        Date startDate = new Date(startTime.getMilliseconds(tzFallback));
        // Both window bounds are inclusive.
        Cursor cursor = queryResponseByDateRange(cr, startDate, endDate, tzFallback);
        Map<Long, List<Entry>> temp = new HashMap<>();
        // Maps local response id to Response, so each batched entry can be joined back to its
        // response's measured_at.
        Map<Long, Response> responseMap = new HashMap<>();
        // The cursor is only read when it has rows. With no rows, it is closed and an empty map
        // is returned.
        if (cursor != null && cursor.getCount() > 0) {
            StringBuilder sb = new StringBuilder();
            if (cursor.moveToFirst()) {
                do {
                    Response response = Response.fromCursor(cursor);
                    if (response != null) {
                        responseMap.put(response.getId(), response);
                        sb.append(String.valueOf(response.getId()));
                        sb.append(",");
                    }
                } while (cursor.moveToNext());
            }
            // Drops the trailing comma, for example "12,15," becomes "12,15", before the ids go
            // into the IN list.
            sb.deleteCharAt(sb.length() - 1);
            // The response cursor is closed before the entry query is issued.
            cursor.close();
            Cursor entryCursor = batchQueryByResponseIds(cr, sb.toString(), type);
            if (entryCursor != null) {
                if (entryCursor.moveToFirst()) {
                    do {
                        Entry entry = Entry.fromCursor(entryCursor);
                        // Entries were selected by these same response ids, so the lookup joins
                        // each one to a response read above.
                        Response response = responseMap.get(entry.getResponse_id());
                        entry.setMeasured_at(response.getMeasured_at());
                        Long objectiveRemoteId = entry.getObjective_remote_id();
                        List<Entry> entries;
                        if (temp.containsKey(objectiveRemoteId)) {
                            entries = temp.get(objectiveRemoteId);
                        } else {
                            entries = createEmptyList(numberOfPreviousDays);
                            temp.put(objectiveRemoteId, entries);
                        }

                        if (entries != null)
                        {
                            // True only for a vital-type entry with value 0. Such entries are
                            // skipped.
                            boolean yearlyValue;

                            if(context.getString(R.string.storylines_vital_entry_type).equals(entry.getType())) {
                                yearlyValue = entry.getValue() == 0;
                            } else {
                                yearlyValue = false;
                            }

                            if (!yearlyValue)
                            {
                                // Same layout as flat mode above: the first kept entry takes slot
                                // 0, and others are appended after the numberOfPreviousDays
                                // prefilled nulls.
                                Entry totalEntry = entries.get(0);
                                if (totalEntry == null) {
                                    entries.set(0, entry);
                                } else {
                                    entries.add(entry);
                                }
                            }
                        }
                    } while (entryCursor.moveToNext());
                }
                entryCursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return temp;
    }


    /**
     * Get the most recently created entry for each of the given objectives
     */
    public static Map<Long, Entry> getLatestVitalEntry(List<Objective> mObjectives, Context context) {
        // A null or empty objective list or a null context returns null rather than an empty map.
        if (mObjectives == null || mObjectives.isEmpty() || context == null) {
            return null;
        }
        Map<Long, Entry> temp = new HashMap<>();
        for (Objective obj : mObjectives) {
            // The remote id is compared as quoted text inside the selection string. No type filter
            // is applied, so every entry of the objective is considered.
            String selection = Entry.COLUMNS.objective_remote_id + " = '" + obj.getRemote_id()  + "' ";
            // LIMIT 1 is carried inside the sort order string, so at most one row per objective
            // comes back, namely the one with the latest created_at.
            String sortOrder = Entry.COLUMNS.created_at + " DESC LIMIT 1";
            Cursor cursor = context.getContentResolver().query(HSContentProviderContract.URI_ENTRIES,Entry.COLUMNS.valuesAsStrings(),selection,null, sortOrder);
            if(cursor != null)
            {
                if (cursor.moveToFirst()) {
                    do {
                        Entry entry = Entry.fromCursor(cursor);
                        if (entry != null) {
                            // Keyed by the entry's own objective_remote_id. Objectives with no
                            // entries have no key in the result.
                            temp.put(entry.getObjective_remote_id(), entry);
                        }
                    }while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return temp;
    }

    /**
     * Formats both bounds in the given zone and returns responses with start ≤ measured_at ≤ end,
     * newest first. The caller closes the cursor.
     */
    private static Cursor queryResponseByDateRange(ContentResolver cr, Date start, Date end, TimeZone tzFallback) {
        String formattedEndDate = ISO8601Utils.format(end, true, tzFallback);
        String formattedStartDate = ISO8601Utils.format(start, true, tzFallback);
        String[] sArgs = {formattedStartDate, formattedEndDate};
        return cr.query(HSContentProviderContract.URI_RESPONSES,
                Response.COLUMNS.valuesAsStrings(),
                "measured_at >= ? AND measured_at <= ?",
                sArgs,
                "measured_at DESC");
    }

    /**
     * The ids are joined directly into the IN list text, while the type is bound as an argument.
     * An empty type is treated the same as null.
     */
    private static Cursor batchQueryByResponseIds(ContentResolver cr, String responseIds, String type) {
        String selection = "response_id in (" + responseIds + ")";
        String[] args = null;
        if(type != null && !type.equals("")) {
            selection = selection + " AND type = ?";
            args = new String[]{type};
        }
        // Sorted by response_id, newest first, so the first entry per objective is the newest.
        return cr.query(HSContentProviderContract.URI_ENTRIES, Entry.COLUMNS.valuesAsStrings(), selection, args, "response_id DESC");
    }

    /**
     * Unlike the other loaders, the window start is not widened by startOffset, so exactly
     * numberOfPreviousDays days are queried. All entry types are kept, including vital entries
     * with value 0.
     */
    public static Map<Long,List<List<Entry>>> getMultipleEntries(Context context, DateTime currentDay,
                                                                 int numberOfPreviousDays, int startOffset) {
        if (context == null)
        {
            return null;
        }

        Map<Long, List<List<Entry>>> temp = new HashMap<>();
        ContentResolver cr = context.getContentResolver();
        TimeZone tzFallback = TimeZone.getDefault();
        // Example: currentDay the 10th, startOffset 0, numberOfPreviousDays 7 gives endTime the
        // 11th and startTime the 4th.
        DateTime currentOrigin = currentDay.plus(0, 0, 1, 0, 0, 0, 0, DateTime.DayOverflow.Spillover).minus(
                0, 0, startOffset, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        DateTime endTime = currentOrigin;
        DateTime startTime = endTime.minus(0, 0, numberOfPreviousDays, 0, 0, 0, 0,
                DateTime.DayOverflow.Spillover);
        Date endDate = new Date(endTime.getMilliseconds(tzFallback));
        Date startDate = new Date(startTime.getMilliseconds(tzFallback));

        String formattedEndDate = ISO8601Utils.format(endDate, true, tzFallback);
        String formattedStartDate = ISO8601Utils.format(startDate, true, tzFallback);
        String[] sArgs = {formattedStartDate, formattedEndDate};

        Cursor cursor = cr.query(HSContentProviderContract.URI_RESPONSES, Response.COLUMNS.valuesAsStrings(),
                "measured_at >= ? AND measured_at <= ?",
                sArgs, "measured_at DESC");

        Map<Long, Response> responseMap = new HashMap<>();

        if (cursor != null)
        {
            StringBuilder sb = new StringBuilder();
            if (cursor.moveToFirst()) {
                do {
                    Response response = Response.fromCursor(cursor);
                    if (response != null) {
                        responseMap.put(response.getId(), response);
                        sb.append(response.getId());
                        sb.append(",");
                    }
                } while (cursor.moveToNext());

                // The trailing comma is removed only when rows were read. An empty result leaves
                // the id string empty, so the IN list is empty.
                sb.deleteCharAt(sb.length() - 1);
            }

            // The response cursor is closed even when it had no rows, and the entry query still
            // runs.
            cursor.close();

            Cursor entryCursor = batchQueryByResponseIds(cr, sb.toString(), null);

            if (entryCursor != null)
            {
                if (entryCursor.moveToFirst())
                {
                    do
                    {
                        Entry entry = Entry.fromCursor(entryCursor);
                        Response response = responseMap.get(entry.getResponse_id());
                        String measuredAt = response.getMeasured_at();
                        entry.setMeasured_at(measuredAt);
                        Date date = ISO8601Utils.parse(measuredAt);
                        // Example with startTime the 4th 00:00: a measurement on the 10th at 15:00
                        // is 6 days 15 hours later, so it goes to day index 6.
                        int dayIndex = getDayIndex(endDate, startDate, date);

                        // A measurement exactly at endDate gives index numberOfPreviousDays and is
                        // dropped, as is the -1 returned for dates outside the window.
                        if (dayIndex >= 0 && dayIndex < numberOfPreviousDays)
                        {
                            long objectiveRemoteId = entry.getObjective_remote_id();
                            List<List<Entry>> listOfEntriesPerDays;
                            if (!temp.containsKey(objectiveRemoteId))
                            {
                                // Day lists are created only for in-range entries, so every
                                // objective key has at least one entry.
                                listOfEntriesPerDays = createEmptyListOfList(numberOfPreviousDays);
                                temp.put(objectiveRemoteId, listOfEntriesPerDays);
                            }
                            else
                            {
                                listOfEntriesPerDays = temp.get(objectiveRemoteId);
                            }
                            listOfEntriesPerDays.get(dayIndex).add(entry);
                        }
                    } while (entryCursor.moveToNext());
                }
                entryCursor.close();
            }
        }

        // Each day's list is sorted with EntryComparator after all entries are placed, replacing
        // the read order.
        EntryComparator entryComparator = new EntryComparator();
        for (List<List<Entry>> lists : temp.values()) {
            for (List<Entry> list : lists) {
                Collections.sort(list, entryComparator);
            }
        }

        return temp;
    }

    /**
     * Returns whole days from startDate to date, measured in local wall-clock time of the default
     * zone and truncated. It returns -1 if any argument is null or date lies outside [startDate,
     * endDate].
     */
    private static int getDayIndex(Date endDate, Date startDate, Date date) {
        if (endDate != null && startDate != null && date != null && !date.after(endDate)
                && !date.before(startDate))
        {
            TimeZone tz = TimeZone.getDefault();
            long differentTimeInMillis = (date.getTime() + tz.getOffset(date.getTime()))
                    - (startDate.getTime() + tz.getOffset(startDate.getTime()));
            return (int) TimeUnit.DAYS.convert(differentTimeInMillis, TimeUnit.MILLISECONDS);
        }
        return -1;
    }

}
