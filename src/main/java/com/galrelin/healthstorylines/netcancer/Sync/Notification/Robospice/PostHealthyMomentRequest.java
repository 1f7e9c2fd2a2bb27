/*
 * Gets a HealthyMomentJSON by POSTing an empty JSON body to the healthy-moment URL. It
 * authenticates like the other POST requests here, with the WebView cookies for the app URL and
 * the XSRF token copied into two headers. No error status is caught, so any failing reply or
 * network error surfaces as a request failure.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.webkit.CookieManager;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPITools;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HealthyMomentJSON;

import java.io.IOException;
import java.io.InputStreamReader;

public class PostHealthyMomentRequest extends GoogleHttpClientSpiceRequest<HealthyMomentJSON> {

    private String mBaseUrl;

    public PostHealthyMomentRequest() {
        super(HealthyMomentJSON.class);
        mBaseUrl = MainApplication.getInstance().HS_API_URLS.HEALTHY_MOMENT_URL;
    }

    @Override
    public HealthyMomentJSON loadDataFromNetwork() throws IOException {
        String cookie = CookieManager.getInstance().getCookie(MainApplication.getInstance().HS_URL_APP);
        HttpRequest request = getHttpRequestFactory().buildPostRequest(
                new GenericUrl(mBaseUrl),
                ByteArrayContent.fromString("application/json", ""));
        HttpHeaders headers = new HttpHeaders();
        headers.setCookie(cookie);
        // grab any xsrf tokens from webview cookies and send them under both header names
        String xsrfToken = HSAPITools.getCookie(HSAPITools.CookieKeys.XSRFTOKEN.getValue());
        if (xsrfToken != null) {
            headers.set(HSAPITools.CookieKeys.XCSRFTOKEN.getValue(), xsrfToken);
            headers.set(HSAPITools.CookieKeys.XXSRFTOKEN.getValue(), xsrfToken);
        }

        request.setHeaders(headers);
        // execute() sits outside the try, so when it throws there is no response to disconnect.
        // Once it returns, the finally block always disconnects it.
        HttpResponse response = request.execute();
        try {
            HealthyMomentJSON entry = new Gson().fromJson(new InputStreamReader(response.getContent()), HealthyMomentJSON.class);
            response.getContent().close();
            return entry;
        } finally {
            response.disconnect();
        }
    }

    public String createCacheKey() {
        return "healthy_moment";
    }
}
