/*
 * Searches conditions on the API by a free-text term and returns the parsed array, using an empty
 * array rather than null for a missing body or an error status.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ConditionJSON;

import java.io.InputStreamReader;
import java.net.URLEncoder;

public class ConditionRequest extends GoogleHttpClientSpiceRequest<ConditionJSON[]> {


    /**
     * Read once when the request is created, so a later change to the API URLs does not affect
     * this instance.
     */
    private final String baseUrl = MainApplication.getInstance().HS_API_URLS.CONDITIONS_URL;
    private final String queryTerm;


    /**
     * Condition request constructor to hit the HS API
     *
     * @param queryTerm
     */
    public ConditionRequest(String queryTerm) {
        super(ConditionJSON[].class);
        this.queryTerm = queryTerm;
    }

    @Override
    public ConditionJSON[] loadDataFromNetwork() throws Exception {
        // The term is URL-encoded as UTF-8, so "lung cancer" becomes "lung+cancer" in the query
        // string. Unlike the other requests here, no cookie header is attached.
        String formattedUrl = baseUrl + "?" + MainApplication.getInstance().HS_API_URLS.CONDITIONS_QUERY_PARAM + "=" + URLEncoder.encode(queryTerm, "UTF-8");
        HttpRequestFactory requestFactory = getHttpRequestFactory();
        HttpRequest request = requestFactory.buildGetRequest(new GenericUrl(formattedUrl));
        ConditionJSON[] conditions = null;
        HttpResponse response = null;
        try {
            response = request.execute();
            // Gson returns null for an empty body, and the check below turns that into an empty
            // array.
            conditions = new Gson().fromJson(new InputStreamReader(response.getContent()), ConditionJSON[].class);
            // Close the connection after reading the data from the stream
            response.getContent().close();

            if (conditions == null) {
                conditions = new ConditionJSON[0];
            }

        } catch (HttpResponseException e) {
            // An error status makes execute throw HttpResponseException, which yields an empty
            // array; other exceptions still propagate to RoboSpice as a failure.
            conditions = new ConditionJSON[0];
        } finally {
            // response stays null when execute throws, so disconnect runs only for a response that
            // was actually obtained.
            if (response != null) {
                response.disconnect();
            }
        }
        return conditions;
    }

}
