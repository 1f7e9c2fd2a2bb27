/*
 * Sends one local entry to the server as a JSON PUT and parses the returned entry. The session
 * cookie comes from the WebView cookie store, and an XSRF token cookie, if present, is echoed in
 * headers. A 500 reply marks the local row INVALID in the content provider before the error is
 * rethrown, so RoboSpice still reports a failure to the listener. The table URI and entry are
 * exposed so the listener can write the synced status afterwards.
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

public class PutEntryRequest extends GoogleHttpClientSpiceRequest<EntryJSON> {
    private final String mBaseUrl;
    private final String mRequestBody;
    private final Entry mEntry;
    private final Uri mTableUri;
    private final ContentResolver mContentResolver;

    /**
     * Every instance returns this same key.
     */
    private static final String CACHE_KEY = "put_entry";

    public PutEntryRequest(String requestBody, Entry entry, Uri uri, ContentResolver contentResolver) {
        super(EntryJSON.class);
        mBaseUrl = MainApplication.getInstance().HS_API_URLS.ENTRIES_URL;
        mRequestBody = requestBody;
        mEntry = entry;
        mTableUri = uri;
        mContentResolver = contentResolver;
    }


    public Uri getTableUri() {
        return mTableUri;
    }

    public Entry getEntry() {
        return mEntry;
    }

    @Override
    public EntryJSON loadDataFromNetwork() throws Exception {
        // The cookie is read for the app URL, not for the entries URL the request goes to.
        String cookieString = CookieManager.getInstance().getCookie(MainApplication.getInstance().HS_URL_APP);
        // The entry's remote id is appended after a slash; for remote id 42 the URL is the entries
        // base followed by /42. The body is the prebuilt JSON string as given.
        HttpRequest request = getHttpRequestFactory().buildPutRequest(new GenericUrl(mBaseUrl + "/" + mEntry.getRemote_id()), ByteArrayContent.fromString("application/json", mRequestBody));

        HttpHeaders headers = new HttpHeaders();
        headers.setCookie(cookieString);
        // The same token value goes out under both header names. When the cookie is absent,
        // neither header is set.
        String csrftoken = HSAPITools.getCookie(HSAPITools.CookieKeys.XSRFTOKEN.getValue());
        if (csrftoken != null) {
            headers.set(HSAPITools.CookieKeys.XCSRFTOKEN.getValue(), csrftoken);
            headers.set(HSAPITools.CookieKeys.XXSRFTOKEN.getValue(), csrftoken);
        }
        request.setHeaders(headers);

        HttpResponse response = null;
        try {
            response = request.execute();
            EntryJSON entryJSON = new Gson().fromJson(new InputStreamReader(response.getContent()), EntryJSON.class);
            response.getContent().close();
            return entryJSON;
        } catch (HttpResponseException exception) {
            // Only status 500 changes local data. Other HTTP errors leave the row as it was.
            if (exception.getStatusCode() == 500) {
                Uri uriToUpdate = ContentUris.withAppendedId(mTableUri, mEntry.getId());
                mEntry.setStatus(TableEntry.STATUS.INVALID);
                mContentResolver.update(uriToUpdate, mEntry.toContentValue(), null, null);
            }
            // Rethrown so RoboSpice routes the request to onRequestFailure.
            throw exception;
        } finally {
            // response stays null when execute throws, so the disconnect happens only after a
            // reply was received.
            if (response != null) {
                response.disconnect();
            }
        }
    }

    public String createCacheKey() {
        return CACHE_KEY;
    }
}
