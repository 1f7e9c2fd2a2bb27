/*
 * Reads one cookie value from the web view's cookie store for the app URL, and converts between
 * HHMM-style integers and time-of-day values. The two time helpers are inverses for in-range hours
 * and minutes, so a value built by toTimeInteger reads back through parseTime.
 */
package com.galrelin.healthstorylines.netcancer.Sync;

import android.webkit.CookieManager;

import com.galrelin.healthstorylines.netcancer.MainApplication;

import hirondelle.date4j.DateTime;

import java.net.HttpCookie;
import java.net.URLDecoder;
import java.util.List;

public class HSAPITools {

    public static final String COOKIE_DELIMITER = ";";

    public enum CookieKeys {
        XSRFTOKEN("XSRF-TOKEN"),
        XCSRFTOKEN("x-csrf-token"),
        XXSRFTOKEN("X-XSRF-TOKEN");

        private final String value;

        CookieKeys(String cookieKey) {
            value = cookieKey;
        }

        public String getValue() {
            return value;
        }
    }

    public static String getCookie(String key) {
        CookieManager cookieManager = CookieManager.getInstance();
        String appURL = MainApplication.getInstance().HS_URL_APP;;
        String cookiesString = cookieManager.getCookie(appURL);
        if (cookiesString == null)
            return null;
        // The stored cookies come back as one "name=value; name=value" string, so each piece is
        // parsed on its own. The first piece whose name equals key exactly wins and its value is
        // URL-decoded; if none matches, the result is null.
        String cookies[] = cookiesString.split(COOKIE_DELIMITER);
        for (int i = 0; i < cookies.length; i++){
            List<HttpCookie> cookieList = HttpCookie.parse("Set-Cookie: " + cookies[i]);
            for (HttpCookie cookie: cookieList) {
                if(cookie.getName().equals(key))
                    return URLDecoder.decode(cookie.getValue());
            }
        }
        return null;
    }

    public static DateTime parseTime(String time) {
        DateTime parsedTime = null;

        try {
            int timeInt = Integer.parseInt(time);
            // Integer division splits HHMM: "905" gives 9 hours and 905 - 900 = 5 minutes, i.e.
            // 09:05. Any exception, such as from non-numeric text, leaves the result null.
            long hours = (long) Math.floor(timeInt / 100);
            int mins = (int) (timeInt - hours*100);
            parsedTime = DateTime.forTimeOnly((int)hours, mins, 0, 0);
        }
        catch (Exception ex) {
            // We will just treat the entry as if doesn't exist.
            // We will return null by default if an exception occurs
        }

        return parsedTime;
    }


    // Builds an HHMM style integer: the hour followed by the zero-padded minutes
    public static int toTimeInteger(int minute, int hour) {
        // Minutes are always padded to two digits and an hour of zero is dropped, so (5, 9) gives
        // "905" → 905 and (5, 0) gives "05" → 5.
        String sMinute = (minute < 10) ? "0" + minute : String.valueOf(minute);
        String sHour = (hour == 0) ? "" : String.valueOf(hour);
        String parsedDate = sHour + sMinute;
        return Integer.valueOf(parsedDate);
    }


}
