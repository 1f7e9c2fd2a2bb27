/*
 * Downloads the full quest list with an authenticated GET and parses it into a QuestJSONList. The
 * session cookie from the WebView store is the only header. Any error during execution or parsing
 * is swallowed and null is returned, which RoboSpice passes to the listener as a successful
 * result. All instances share one cache key and one Gson.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.webkit.CookieManager;

import androidx.annotation.NonNull;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.QuestJSONList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class QuestsRequest extends GoogleHttpClientSpiceRequest<QuestJSONList> {

    /**
     * A single static Gson instance serves every request.
     */
    public static final Gson GSON = new Gson();

    public QuestsRequest() {
        super(QuestJSONList.class);
    }

    @Override
    public QuestJSONList loadDataFromNetwork() throws IOException {
        // Built outside the try, so an IOException while building still propagates to RoboSpice as
        // a failure.
        HttpRequest request = buildRequest();
        HttpResponse response = null;
        InputStream inputStream = null;
        try {
            response = request.execute();
            inputStream = response.getContent();
            InputStreamReader reader = new InputStreamReader(inputStream);
            // A reply that parses to null is returned as null, the same as a failed download.
            QuestJSONList quests = GSON.fromJson(reader, QuestJSONList.class);
            return quests;
        } catch (Exception e) {
            // a failed download yields no quests
        } finally {
            // Runs on every path, including the swallowed-exception path that falls through to
            // return null. Disconnecting happens before the stream is closed.
            if (response != null) {
                response.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        // Reached only when execute or parsing threw.
        return null;
    }

    @NonNull
    private HttpRequest buildRequest() throws IOException {
        CookieManager cookieManager = CookieManager.getInstance();
        MainApplication app = MainApplication.getInstance();
        String cookie = cookieManager.getCookie(app.HS_URL_APP);
        GenericUrl url = new GenericUrl(app.HS_API_URLS.QUESTS_URL_FULL);
        HttpRequest request = getHttpRequestFactory().buildGetRequest(url);
        HttpHeaders headers = new HttpHeaders();
        headers.setCookie(cookie);
        request.setHeaders(headers);
        return request;
    }

    /**
     * Every instance shares this key.
     */
    public String createCacheKey() {
        return "quests";
    }
}
