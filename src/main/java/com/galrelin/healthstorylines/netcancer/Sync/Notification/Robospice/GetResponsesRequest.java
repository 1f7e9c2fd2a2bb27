/*
 * Fetches the responses with entries for a time range from the server and wraps them, together
 * with the original range, in a ResponseRequestResult. The constructor converts start and end from
 * the device time zone into the fixed remote time zone, formats them as ISO 8601, and fills them
 * into the range URL template, so the URL is set before the request runs. loadDataFromNetwork
 * sends a cookie-authenticated GET and parses the JSON body with Gson. An HTTP error status
 * becomes a result with a null list rather than a failure.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.webkit.CookieManager;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.Sync.ISO8601Utils;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ResponseJSONList;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ResponseRequestResult;

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.TimeZone;

public class GetResponsesRequest extends GoogleHttpClientSpiceRequest<ResponseRequestResult> {

    /**
     * The unconverted local start and end are kept, so the listener stores the results against the
     * range the caller asked for.
     */
    private final DateTime mStart;
    private final DateTime mEnd;
    private String mBaseUrl;

    public GetResponsesRequest(DateTime start, DateTime end) {
        super(ResponseRequestResult.class);

        mStart = start;
        mEnd = end;

        TimeZone remoteTimeZone = TimeZone.getTimeZone(MainApplication.REMOTE_TIMEZONE);
        TimeZone localTimeZone = TimeZone.getDefault();
        setUp(start, end, localTimeZone, remoteTimeZone);
    }

    /**
     * Takes the zones as arguments and overwrites mBaseUrl on each call, so the URL can be rebuilt
     * for another pair of zones.
     */
    public void setUp(DateTime start, DateTime end, TimeZone localTimeZone, TimeZone remoteTimeZone) {
        //get date times in remote time zone for sending to server
        DateTime localEndDateTimeInRemoteTimeZone = end.changeTimeZone(localTimeZone, remoteTimeZone);
        DateTime localStartDateTimeInRemoteTimeZone = start.changeTimeZone(localTimeZone, remoteTimeZone);

        // getMilliseconds is given the remote zone because the converted DateTime now holds a
        // wall-clock time in that zone. For example, 09:00 local, with a remote zone two hours
        // ahead, becomes 11:00 and is read as an instant in the remote zone.
        Date endDate = new Date(localEndDateTimeInRemoteTimeZone.getMilliseconds(remoteTimeZone));
        Date startDate = new Date(localStartDateTimeInRemoteTimeZone.getMilliseconds(remoteTimeZone));

        String endString = ISO8601Utils.format(endDate, true, remoteTimeZone);
        String startString = ISO8601Utils.format(startDate, true, remoteTimeZone);

        // The template's first format argument is the start and the second is the end.
        mBaseUrl = String.format(MainApplication.getInstance().HS_API_URLS.RESPONSES_WITH_ENTRIES_TIME_RANGE_URL, startString, endString);
    }

    @Override
    public ResponseRequestResult loadDataFromNetwork() throws IOException {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(MainApplication.getInstance().HS_URL_APP);

        HttpRequestFactory httpRequestFactory = getHttpRequestFactory();

        HttpRequest req = httpRequestFactory.buildGetRequest(new GenericUrl(mBaseUrl));
        // A read timeout of zero means no timeout, so a slow server response does not fail the
        // request.
        req.setReadTimeout(0);

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setCookie(cookie);
        req.setHeaders(httpHeaders);

        HttpResponse resp = null;
        ResponseJSONList respJSONList = null;

        try {
            resp = req.execute();

            Gson gson = new Gson();
            // The InputStreamReader is built without a charset, so the body is decoded with the
            // platform default.
            respJSONList = gson.fromJson(new InputStreamReader(resp.getContent()), ResponseJSONList.class);


            resp.getContent().close();

        } catch (HttpResponseException e) {
            // an HTTP error status leaves the list empty (null)
        } finally {
            // resp is still null if execute threw, so disconnect is only called on a response that
            // was received.
            if (resp != null) {
                resp.disconnect();
            }
        }

        // Returned both on success and on an HTTP error status; any other IOException propagates
        // and reaches onRequestFailure.
        return new ResponseRequestResult(mStart, mEnd, respJSONList);
    }

    /**
     * Every instance shares this key, whatever its range.
     */
    public String createCacheKey() {
        return "responses";
    }
}
