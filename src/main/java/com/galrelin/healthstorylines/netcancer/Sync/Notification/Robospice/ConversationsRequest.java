/*
 * Fetches the conversation list with the app's session cookie and parses it with Gson; an error
 * status yields null rather than a RoboSpice failure.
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
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ConversationList;

import java.io.IOException;
import java.io.InputStreamReader;

public class ConversationsRequest extends GoogleHttpClientSpiceRequest<ConversationList> {


    private String baseUrl;


    /**
     * Conversations Request constructor
     */
    public ConversationsRequest() {
        super(ConversationList.class);
        // The URL is captured at construction from the configured API URLs.
        baseUrl = MainApplication.getInstance().HS_API_URLS.CONVERSATIONS_URL;
    }

    @Override
    public ConversationList loadDataFromNetwork() throws IOException {

        // The cookie is looked up for the app URL and sent with the API call.
        String cookie = CookieManager.getInstance().getCookie(MainApplication.getInstance().HS_URL_APP);
        HttpRequestFactory requestFactory = getHttpRequestFactory();
        HttpRequest request = requestFactory.buildGetRequest(new GenericUrl(baseUrl));
        // Add cookie to header
        HttpHeaders headers = new HttpHeaders();
        headers.setCookie(cookie);
        request.setHeaders(headers);

        HttpResponse response = null;
        ConversationList conversations = null;
        try {
            response = request.execute();
            // Parse reader to ConversationList object here
            conversations = new Gson().fromJson(new InputStreamReader(response.getContent()), ConversationList.class);
            response.getContent().close();

        } catch (HttpResponseException e) {
            // execute throws HttpResponseException for an error status; the listener receives this
            // null as a success.
            conversations = null;
        } finally {
            if (response != null) {
                // Runs only when execute returned a response, and releases it whether or not
                // parsing succeeded.
                response.disconnect();
            }
        }

        return conversations;
    }

    /**
     * Constant key shared by every instance.
     */
    public String createCacheKey() {
        return "conversations";
    }

}
