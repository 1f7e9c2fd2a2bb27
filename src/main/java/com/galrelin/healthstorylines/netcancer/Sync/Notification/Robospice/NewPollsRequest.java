/*
 * Asks the server whether the signed-in user has new polls and parses the JSON reply into a
 * HasNewPollsJSON. The constructor fixes the per-user URL once, so the request must be built while
 * a session exists. loadDataFromNetwork then sends a GET that carries the cookies the WebView
 * holds for the app URL. A reply with an error status becomes a null result rather than a failure,
 * so the listener's success callback can receive null.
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
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HSSession;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HasNewPollsJSON;

import java.io.IOException;
import java.io.InputStreamReader;

public class NewPollsRequest extends GoogleHttpClientSpiceRequest<HasNewPollsJSON> {

    private String baseUrl = null;

    public NewPollsRequest() throws RuntimeException {
        super(HasNewPollsJSON.class);
        if(!MainApplication.getInstance().hasSession()){
            throw new RuntimeException("No current session");
        }
        HSSession session = MainApplication.getInstance().getCurrentSession();
        // The URL template is filled with the current user's id, so a request built for one user
        // keeps that user's URL even if the session changes later.
        baseUrl = String.format(MainApplication.getInstance().HS_API_URLS.USER_HAS_NEW_POLLS_URL, session.getUser().getId());
    }


    @Override
    public HasNewPollsJSON loadDataFromNetwork() throws IOException {

        if (baseUrl == null) {
            throw new IOException("Null base url");
        }
        // The cookie header comes from the WebView's store for the app URL, so the call uses
        // whatever session the WebView holds.
        String cookie = CookieManager.getInstance().getCookie(MainApplication.getInstance().HS_URL_APP);
        HttpRequest request = getHttpRequestFactory().buildGetRequest(new GenericUrl(baseUrl));
        HttpHeaders headers = new HttpHeaders();
        headers.setCookie(cookie);
        request.setHeaders(headers);
        HasNewPollsJSON hasNewPollsJSON = null;
        HttpResponse response = null;
        try {
            response = request.execute();
            hasNewPollsJSON = new Gson().fromJson(new InputStreamReader(response.getContent()), HasNewPollsJSON.class);
            response.getContent().close();
        } catch (HttpResponseException ex) {
            // an error response yields no result
        }finally {
            if( response != null ){
                response.disconnect();
            }
        }
        return hasNewPollsJSON;
    }

    public String createCacheKey() {
        return "conversations";
    }
}
