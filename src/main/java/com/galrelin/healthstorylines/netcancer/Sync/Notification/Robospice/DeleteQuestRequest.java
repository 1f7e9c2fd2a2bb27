/*
 * Sends a cookie-authenticated HTTP DELETE for one quest and returns the quest id so the listener
 * can delete the local row. The quests URL comes from the application singleton at construction,
 * and the cookie from the WebView CookieManager for the app URL at run time.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.webkit.CookieManager;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.netcancer.MainApplication;

import java.io.IOException;

public class DeleteQuestRequest extends GoogleHttpClientSpiceRequest<Long> {

    private String mBaseUrl;
    private Long mQuestId;

    public DeleteQuestRequest(Long questId) {
        super(Long.class);

        mBaseUrl = MainApplication.getInstance().HS_API_URLS.QUESTS_URL;
        mQuestId = questId;
    }


    @Override
    public Long loadDataFromNetwork() throws IOException {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(MainApplication.getInstance().HS_URL_APP);
        HttpRequestFactory httpRequestFactory = getHttpRequestFactory();

        // Unlike entry deletion, no slash is inserted, so the quests URL has to end with one; for
        // example, a base ending in /quests/ and id 7 gives /quests/7.
        HttpRequest req = httpRequestFactory.buildDeleteRequest(new GenericUrl(mBaseUrl + mQuestId));

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setCookie(cookie);
        req.setHeaders(httpHeaders);

        // The body is ignored: only finishing execute without an exception counts as success.
        HttpResponse response = req.execute();
        response.disconnect();
        return mQuestId;
    }
}
