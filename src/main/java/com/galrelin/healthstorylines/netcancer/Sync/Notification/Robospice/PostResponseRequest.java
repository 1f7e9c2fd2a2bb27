/*
 * Uploads one response as a JSON POST to the responses URL and parses the reply as ResponseJSON.
 * The body comes in already serialized. The table URI, the TableEntry and the ContentResolver are
 * held so callers can find the matching local row through the getters, and so a server error can
 * flag that row. Requests carry the WebView cookies for the app URL and the XSRF token under two
 * header names. A 500 reply sets the local row to INVALID and is rethrown, so the request still
 * ends as a failure.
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
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.TableEntry;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPITools;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ResponseJSON;

import java.io.IOException;
import java.io.InputStreamReader;

public class PostResponseRequest extends GoogleHttpClientSpiceRequest<ResponseJSON>{

    private String mBaseUrl;
    private String mRequestBody;
    private Uri mTableUri;
    /**
     * Its id, appended to mTableUri, addresses the local row. On a 500 its status is changed in
     * place before the row is rewritten.
     */
    private TableEntry mContentProviderEntry;
    private ContentResolver mContentResolver;

    public PostResponseRequest(String requestBody, Uri tableUri, TableEntry entry, ContentResolver contentResolver) {
        super(ResponseJSON.class);
        mBaseUrl = MainApplication.getInstance().HS_API_URLS.RESPONSES_URL;
        mRequestBody = requestBody;
        mTableUri = tableUri;
        mContentProviderEntry = entry;
        mContentResolver = contentResolver;
    }

    public Uri getTableUri() {
        return mTableUri;
    }

    public TableEntry getTableEntry(){
        return mContentProviderEntry;
    }

    @Override
    public ResponseJSON loadDataFromNetwork() throws IOException {
        String cookie = CookieManager.getInstance().getCookie(MainApplication.getInstance().HS_URL_APP);
        HttpRequest request = getHttpRequestFactory().buildPostRequest(
                new GenericUrl(mBaseUrl),
                ByteArrayContent.fromString("application/json", mRequestBody));

        HttpHeaders headers = new HttpHeaders();
        headers.setCookie(cookie);
        // grab any xsrf tokens from webview cookies and send them under both header names
        String xsrfToken = HSAPITools.getCookie(HSAPITools.CookieKeys.XSRFTOKEN.getValue());
        // Without a token, the two headers are left off.
        if (xsrfToken != null) {
            headers.set(HSAPITools.CookieKeys.XCSRFTOKEN.getValue(), xsrfToken);
            headers.set(HSAPITools.CookieKeys.XXSRFTOKEN.getValue(), xsrfToken);
        }

        request.setHeaders(headers);
        HttpResponse response = null;
        try {
            response = request.execute();
            ResponseJSON responseJSON = new Gson().fromJson(new InputStreamReader(response.getContent()), ResponseJSON.class);
            response.getContent().close();
            return responseJSON;
        }catch(HttpResponseException ex) {
            // Other error statuses are rethrown without touching the local row, so the row keeps
            // whatever status it had.
            if(ex.getStatusCode() == 500){
                Uri uri = ContentUris.withAppendedId(mTableUri, mContentProviderEntry.getId());
                mContentProviderEntry.setStatus(TableEntry.STATUS.INVALID);
                mContentResolver.update(uri, mContentProviderEntry.toContentValue(),null,null);
            }
            throw ex;
        } finally {
            // response stays null when execute() throws, so the disconnect is skipped in that
            // case.
            if (response != null) {
                response.disconnect();
            }
        }
    }

    public String createCacheKey() {
        return "post_response";
    }
}
