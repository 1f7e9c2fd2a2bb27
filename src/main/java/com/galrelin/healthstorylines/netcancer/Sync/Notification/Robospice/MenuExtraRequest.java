/*
 * Downloads the extra menu items as a JSON array with a cookie-authenticated GET and returns the
 * parsed array. The URL is taken from the application singleton at construction, and the session
 * cookie from the WebView CookieManager at run time.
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
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.MenuExtraJSON;

import java.io.IOException;
import java.io.InputStreamReader;

public class MenuExtraRequest extends GoogleHttpClientSpiceRequest<MenuExtraJSON[]> {

    private String mBaseUrl;

    public MenuExtraRequest() {
        super(MenuExtraJSON[].class);

        mBaseUrl = MainApplication.getInstance().HS_API_URLS.MENU_EXTRA_URL;
    }


    @Override
    public MenuExtraJSON[] loadDataFromNetwork() throws IOException {

        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(MainApplication.getInstance().HS_URL_APP);

        HttpRequestFactory httpRequestFactory = getHttpRequestFactory();

        HttpRequest req = httpRequestFactory.buildGetRequest(new GenericUrl(mBaseUrl));

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setCookie(cookie);
        req.setHeaders(httpHeaders);

        // A non-success status makes execute throw before any stream is opened, so resp is
        // non-null below.
        HttpResponse resp = req.execute();

        Gson gson = new Gson();
        try {
            // Gson returns null for an empty body, and that null is passed to the listener
            // unchanged.
            MenuExtraJSON[] menuExtraJSONs = gson.fromJson(new InputStreamReader(resp.getContent()), MenuExtraJSON[].class);
            resp.getContent().close();

            return menuExtraJSONs;
        } finally {
            // Runs after the return value is computed, so the connection is released on both the
            // success path and the parse-failure path.
            resp.disconnect();
        }

    }

    /**
     * A constant key shared by every instance.
     */
    public String createCacheKey() {
        return "menuExtra";
    }

}
