/*
 * Loads the app theme with a GET to the theme URL, sending the app URL's WebView cookies in the
 * Cookie header, and deserializes the body into ThemeJSON. An error HTTP status returns null
 * instead of failing. ThemeRequestListener treats a null result as nothing to store but still
 * reports the theme as loaded.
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
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ThemeJSON;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ThemeRequest extends GoogleHttpClientSpiceRequest<ThemeJSON> {
    private String mBaseUrl = MainApplication.getInstance().HS_API_URLS.THEME_URL;

    public ThemeRequest() {
        super(ThemeJSON.class);
    }

    @Override
    public ThemeJSON loadDataFromNetwork() throws IOException {
        // Null when no cookie is stored for the app URL.
        final String cookieString = CookieManager.getInstance().getCookie( MainApplication.getInstance().HS_URL_APP);
        HttpRequest request = getHttpRequestFactory().buildGetRequest(
                new GenericUrl(mBaseUrl) );

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setCookie(cookieString);
        request.setHeaders(httpHeaders);

        HttpResponse httpResponse = null;

        try {
            httpResponse = request.execute();
            InputStream is = httpResponse.getContent();
            // The return value is computed before the finally block disconnects, so parsing
            // completes while the connection is still open. A fresh Gson is built on each call.
            return new Gson().fromJson( new InputStreamReader(is), ThemeJSON.class );
        }
        catch ( HttpResponseException e) {
            // Non-success statuses surface here, and null becomes the success result. Other
            // IOExceptions propagate.
            return null;
        }
        finally {
            if( httpResponse != null ){
                httpResponse.disconnect();
            }
        }
    }

    /**
     * A constant, so every instance produces the same key.
     */
    public String createCacheKey() {
        return "theme";
    }
}
