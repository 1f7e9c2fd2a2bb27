/*
 * Fetches the reminder list with an HTTP GET to the notifications URL and parses the JSON body
 * into a ReminderList with Gson. The request carries the cookies that the WebView CookieManager
 * holds for the app URL, so it goes out with the web session. The URL is read once for each
 * instance, when its fields are set up. An error HTTP status yields a null result instead of an
 * exception.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.webkit.CookieManager;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ReminderList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A request object which returns the ReminderList
 */
public class ReminderSpiceRequest extends GoogleHttpClientSpiceRequest<ReminderList> {

    /**
     * Shared by every instance. Gson instances are thread-safe, so concurrent requests can reuse
     * this one.
     */
    public static final Gson GSON = new Gson();

    private String baseUrl = MainApplication.getInstance().HS_API_URLS.NOTIFICATIONSURL;

    public ReminderSpiceRequest() {
        super(ReminderList.class);
    }

    @Override
    public ReminderList loadDataFromNetwork() throws IOException {

        // getCookie returns null when no cookie is stored for that URL; the value is passed to
        // setCookie unchanged.
        final String cookieString = CookieManager.getInstance().getCookie( MainApplication.getInstance().HS_URL_APP);


        HttpRequest request = getHttpRequestFactory().buildGetRequest(
            new GenericUrl(baseUrl) );

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setCookie(cookieString);
        request.setHeaders(httpHeaders);

        HttpResponse httpResponse = null;

        ReminderList remindersList = null;
        try {

            httpResponse = request.execute();
            InputStream inputStream = httpResponse.getContent();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            remindersList = GSON.fromJson(inputStreamReader, ReminderList.class);
            inputStream.close();
        }
        catch( HttpResponseException e ){
            // execute throws HttpResponseException for a non-success status before any parsing, so
            // this returns null. Other IOExceptions still reach RoboSpice as failures.
            return remindersList;
        }
        finally {
            // Runs on success and on error so the connection is released. httpResponse is still
            // null if execute itself threw.
            if( httpResponse != null ){
                httpResponse.disconnect();
            }
        }

        return remindersList;
    }

    public String createCacheKey() {
        return "reminders";
    }
}
