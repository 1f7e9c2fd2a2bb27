/*
 * Sends a cookie-authenticated HTTP DELETE for one entry on the server. If no exception is thrown,
 * it returns the same Entry object so the listener can remove the local copy. The entries URL is
 * read from the application singleton when the request is constructed. The session cookie is read
 * from the WebView CookieManager for the app URL each time the request runs.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.webkit.CookieManager;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;

import java.io.IOException;

public class DeleteEntryRequest extends GoogleHttpClientSpiceRequest<Entry> {

    private final Entry mEntryToDelete;
    private final String mBaseUrl;

    public DeleteEntryRequest(Entry entryForDelete) {
        super(Entry.class);

        mBaseUrl = MainApplication.getInstance().HS_API_URLS.ENTRIES_URL;

        mEntryToDelete = entryForDelete;
    }

    @Override
    public Entry loadDataFromNetwork() throws IOException {

        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(MainApplication.getInstance().HS_URL_APP);

        HttpRequestFactory httpRequestFactory = getHttpRequestFactory();

        // The target is the entries URL plus a slash plus the entry's remote id; for example, a
        // base of host/entries and remote id 42 gives host/entries/42.
        HttpRequest req = httpRequestFactory.buildDeleteRequest(new GenericUrl(mBaseUrl + "/" +
                mEntryToDelete.getRemote_id()));

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setCookie(cookie);
        req.setHeaders(httpHeaders);

        // The response body is never read. By default, google-http-client's execute throws
        // HttpResponseException on a non-success status, and RoboSpice reports that to
        // onRequestFailure.
        req.execute().disconnect();

        return mEntryToDelete;


    }
}
