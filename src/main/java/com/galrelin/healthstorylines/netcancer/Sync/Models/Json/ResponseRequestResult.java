package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import hirondelle.date4j.DateTime;

/**
 * Wraps the result of a Response Request. It couples the returned response json
 * list, together with its start and end times
 */

public class ResponseRequestResult {
    /**
     * Start and end are stored as given. Neither their order nor null is checked.
     */
    private DateTime mStart;
    private DateTime mEnd;
    private ResponseJSONList mResponseJSONList;

    public ResponseRequestResult(DateTime start, DateTime end, ResponseJSONList responseJSONList) {
        mResponseJSONList = responseJSONList;
        mStart = start;
        mEnd = end;
    }

    public DateTime getStart() {
        return mStart;
    }

    public DateTime getEnd() {
        return mEnd;
    }

    public ResponseJSONList getResponseJSONList() {
        return mResponseJSONList;
    }
}
