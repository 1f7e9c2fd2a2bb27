/*
 * Loads responses whose measured_at falls inside a window of whole days and returns them keyed by
 * response id. The window ends one day after start, moved back by offset days, and starts days
 * earlier than that end. Both ends are formatted as ISO 8601 strings in the default time zone and
 * passed as selection arguments.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.netcancer.Sync.ISO8601Utils;

import hirondelle.date4j.DateTime;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ResponseDataHelper {

    public static Map<Long, Response> getResponseFromDatabase(Context context, DateTime start,
                                                              int days, int offset) {

        String selectionClause = "measured_at >= ? AND measured_at <= ? ";
        final TimeZone USER_TIMEZONE = TimeZone.getDefault();
        ContentResolver resolver = context.getContentResolver();

        // For start on day D with days 1 and offset 0, the upper end is D+1 and the lower end is
        // D. With offset 2 the upper end is D-1 and the lower end is D-2. Spillover lets the day
        // arithmetic carry into the month and year.
        DateTime measuredAtHigh = start.plus(0, 0, 1, 0, 0, 0, 0,
                DateTime.DayOverflow.Spillover).minus(0, 0, offset, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        DateTime measuredAtLow = measuredAtHigh.minus(0, 0, days, 0, 0, 0, 0, DateTime.DayOverflow
                .Spillover);

        Date measuredAtHighDate = new Date(measuredAtHigh.getMilliseconds(USER_TIMEZONE));
        Date measuredAtLowDate = new Date(measuredAtLow.getMilliseconds(USER_TIMEZONE));

        // Both bounds are compared inclusively, so a response measured exactly at the upper end
        // also matches.
        String measuredAtHighString = ISO8601Utils.format(measuredAtHighDate, true, USER_TIMEZONE);
        String measuredAtLowString = ISO8601Utils.format(measuredAtLowDate, true, USER_TIMEZONE);
        String[] selectionArgs = new String[]{
                measuredAtLowString,
                measuredAtHighString
        };

        // The descending sort does not carry into the HashMap. If an id repeats, the later row,
        // which is the older measurement, replaces the earlier one.
        Cursor cursor = resolver.query(HSContentProviderContract.URI_RESPONSES, Response.COLUMNS.
                valuesAsStrings(), selectionClause, selectionArgs, "measured_at DESC");

        Map<Long, Response> responseIdToResponse = new HashMap<>();

        // A null cursor gives an empty map rather than null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Response response = Response.fromCursor(cursor);
                responseIdToResponse.put(response.getId(), response);
            }
            cursor.close();
        }

        return responseIdToResponse;
    }
}
