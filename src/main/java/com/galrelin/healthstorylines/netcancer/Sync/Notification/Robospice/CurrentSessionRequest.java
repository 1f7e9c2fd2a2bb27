/*
 * Fetches the current session with the app's session cookie and parses it into HSSession; an HTTP
 * error status gives null rather than a RoboSpice failure.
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
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HSSession;

import java.io.IOException;
import java.io.InputStreamReader;

public class CurrentSessionRequest extends GoogleHttpClientSpiceRequest<HSSession> {


    private String baseUrl;


    /**
     * Current session request constructor
     */
    public CurrentSessionRequest() {
        super(HSSession.class);
        // The URL is taken once, at construction.
        baseUrl = MainApplication.getInstance().HS_API_URLS.CURRENT_SESSION_URL;
    }

    @Override
    public HSSession loadDataFromNetwork() throws IOException {

        // The cookie is read for the app URL and attached to this API call.
        String cookie = CookieManager.getInstance().getCookie(MainApplication.getInstance().HS_URL_APP);
        HttpRequestFactory requestFactory = getHttpRequestFactory();
        HttpRequest request = requestFactory.buildGetRequest(new GenericUrl(baseUrl));
        // Add cookie to header
        HttpHeaders headers = new HttpHeaders();
        headers.setCookie(cookie);
        request.setHeaders(headers);

        HttpResponse response = null;
        HSSession session = null;
        try {
            response = request.execute();
            // Parse reader to HSSession object here
            session = new Gson().fromJson(new InputStreamReader(response.getContent()), HSSession.class);
            response.getContent().close();

        } catch (HttpResponseException e) {
            // Reached when execute throws HttpResponseException for an error status; other
            // IOExceptions propagate to RoboSpice.
            session = null;
        } finally {
            if (response != null) {
                // Skipped when execute threw, since no response exists then.
                response.disconnect();
            }
        }
        return session;
    }

    /**
     * Constant key, the same for every instance.
     */
    public String createCacheKey() {
        return "currentsession";
    }

}
