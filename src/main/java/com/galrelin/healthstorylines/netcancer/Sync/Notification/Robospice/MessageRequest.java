/*
 * Fetches one message by id with a cookie-authenticated GET, parses it with Gson, and sets on it
 * the channel and conversation id supplied by the caller. The messages URL comes from the
 * application singleton at construction, and the cookie from the WebView CookieManager when the
 * request runs.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.webkit.CookieManager;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HSMessage;

import java.io.IOException;
import java.io.InputStreamReader;

public class MessageRequest extends GoogleHttpClientSpiceRequest<HSMessage> {

    /**
     * Appended directly to the messages URL with no separator; for example, a base ending in
     * /messages/ and id abc gives /messages/abc.
     */
    private String mMessageId = null;
    private String mChannel = "";
    private int mConversationId;

    private String baseUrl;

    public MessageRequest(String messageId, String channel, int conversationId) {
        super(HSMessage.class);

        mMessageId = messageId;
        mChannel = channel;
        mConversationId = conversationId;

        baseUrl = MainApplication.getInstance().HS_API_URLS.MESSAGES_URL;
    }

    @Override
    public HSMessage loadDataFromNetwork() throws IOException {

        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(MainApplication.getInstance().HS_URL_APP);

        HttpRequestFactory httpRequestFactory = getHttpRequestFactory();

        HttpRequest req = httpRequestFactory.buildGetRequest(new GenericUrl(baseUrl + mMessageId));

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setCookie(cookie);
        req.setHeaders(httpHeaders);

        HttpResponse resp = req.execute();

        Gson gson = new Gson();
        try {
            HSMessage message = gson.fromJson(new InputStreamReader(resp.getContent()), HSMessage.class);
            // The channel and conversation id are set on the parsed object, so the listener's
            // serialized message carries them.
            message.setPubNubChannel(mChannel);
            message.setPubNubConversationId(mConversationId);

            // The stream is closed before returning, and disconnect in the finally block still
            // releases the connection if parsing throws.
            resp.getContent().close();

            return message;
        } finally {
            resp.disconnect();
        }
    }

    /**
     * A constant key shared by every message request, whatever its id.
     */
    public String createCacheKey() {
        return "messages";
    }
}
