/*
 * Uploads one locally stored Entry as a JSON POST and returns the server's copy parsed as
 * EntryJSON. The body arrives already serialized. The local Entry, its table URI and the
 * ContentResolver are kept so a listener can match the reply to the row, and so a server error can
 * flag that row. Authentication uses the WebView cookies for the app URL plus the XSRF token
 * copied into two headers. A 500 reply marks the local row INVALID and is then rethrown, so
 * RoboSpice still reports a failure.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.webkit.CookieManager;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.TableEntry;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPITools;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.EntryJSON;

import java.io.InputStreamReader;

public class PostEntryRequest extends GoogleHttpClientSpiceRequest<EntryJSON> {

    /**
     * One constant key is shared by every instance of this request.
     */
    private static final String CACHE_KEY = "post_entry";
    private static final String TYPE = "application/json";
    private final Entry mEntry;
    private final Uri mTableUri;
    private final String mRequestBody;
    private final ContentResolver mContentResolver;
    private String mBaseUrl;

    public PostEntryRequest(String requestBody, Entry entry, Uri tableUri, ContentResolver contentResolver) {
        super(EntryJSON.class);
        mBaseUrl = MainApplication.getInstance().HS_API_URLS.ENTRIES_URL;
        mRequestBody = requestBody;
        mEntry = entry;
        mTableUri = tableUri;
        mContentResolver = contentResolver;
    }

    public Uri getTableUri() {
        return mTableUri;
    }

    /**
     * PostEntryRequestListener reads this after a success to find which local row to update.
     */
    public Entry getEntry() {
        return mEntry;
    }

    @Override
    public EntryJSON loadDataFromNetwork() throws Exception {
        String cookie = CookieManager.getInstance().getCookie(MainApplication.getInstance().HS_URL_APP);
        HttpRequest request = getHttpRequestFactory().buildPostRequest(
                new GenericUrl(mBaseUrl),
                ByteArrayContent.fromString(TYPE, mRequestBody));
        HttpHeaders headers = new HttpHeaders();
        headers.setCookie(cookie);
        // grab any xsrf tokens from webview cookies and send them under both header names
        String xsrfToken = HSAPITools.getCookie(HSAPITools.CookieKeys.XSRFTOKEN.getValue());
        // When the cookie store has no token, the request is sent without these headers.
        if (xsrfToken != null) {
            headers.set(HSAPITools.CookieKeys.XCSRFTOKEN.getValue(), xsrfToken);
            headers.set(HSAPITools.CookieKeys.XXSRFTOKEN.getValue(), xsrfToken);
        }

        request.setHeaders(headers);
        HttpResponse response = null;
        try {
            response = request.execute();
            EntryJSON entry = new Gson().fromJson(new InputStreamReader(response.getContent()), EntryJSON.class);
            response.getContent().close();
            return entry;

        }catch(HttpResponseException ex) {
            // Only a 500 changes the local row; other error statuses leave it untouched. The row
            // is addressed by appending the entry's id to the table URI, so id 7 gives tableUri/7.
            if(ex.getStatusCode() == 500){
                Uri uri = ContentUris.withAppendedId(mTableUri, mEntry.getId());
                mEntry.setStatus(TableEntry.STATUS.INVALID);
                mContentResolver.update(uri, mEntry.toContentValue(),null,null);
            }
            // Rethrowing keeps the request a failure, so the success listener never sees this
            // entry.
            throw ex;
        } finally {
            if (response != null) {
                response.disconnect();
            }
        }
    }

    public String createCacheKey() {
        return CACHE_KEY;
    }
}
