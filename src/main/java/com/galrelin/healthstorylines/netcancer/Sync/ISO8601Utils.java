package com.galrelin.healthstorylines.netcancer.Sync;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.TimeZone;

/**
 * ISO 8601 dates as the server and the local tables hold them, handed on to Gson's implementation.
 * format always gives the one layout yyyy-MM-ddThh:mm:ss[.sss] followed by Z (GMT) or +hh:mm /
 * -hh:mm, so stored dates of one time zone compare correctly as strings.
 */
public class ISO8601Utils {

    public static String format(Date date, boolean millis, TimeZone tz) {
        return com.google.gson.internal.bind.util.ISO8601Utils.format(date, millis, tz);
    }

    /**
     * Accepts what format writes, with or without milliseconds. A string that is not an ISO 8601
     * date throws IllegalArgumentException instead of a checked ParseException.
     */
    public static Date parse(String date) {
        try {
            return com.google.gson.internal.bind.util.ISO8601Utils.parse(date, new ParsePosition(0));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
