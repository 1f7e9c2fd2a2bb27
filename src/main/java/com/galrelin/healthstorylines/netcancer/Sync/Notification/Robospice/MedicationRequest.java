/*
 * Looks up medications that match a search term. It builds a GET URL from the medications URL and
 * the query parameter name held by the application singleton, then parses the JSON array with Gson
 * and returns it. An empty body, which Gson parses as null, yields an empty array instead, so the
 * listener never receives null. Unlike the other requests in this package, it sends no cookie.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.MedicationJSON;

import java.io.InputStreamReader;
import java.net.URLEncoder;

public class MedicationRequest extends GoogleHttpClientSpiceRequest<MedicationJSON[]>{

    private final String baseUrl;
    private final String queryTerm;

    public MedicationRequest(String query){
        super(MedicationJSON[].class);
        baseUrl = MainApplication.getInstance().HS_API_URLS.MEDICATIONS_URL;
        queryTerm = query;
    }

    @Override
    public MedicationJSON[] loadDataFromNetwork() throws Exception {
        // The term is URL-encoded as UTF-8, so "aspirin 81" becomes aspirin+81 in the query
        // string.
        String fullMedListQuery = baseUrl + "?" +
                MainApplication.getInstance().HS_API_URLS.MEDICATIONS_QUERY_PARAM + "=" +
                URLEncoder.encode(queryTerm,"UTF-8");
        HttpRequestFactory httpRequestFactory = getHttpRequestFactory();
        HttpRequest httpRequest = httpRequestFactory.buildGetRequest(new GenericUrl(fullMedListQuery));
        HttpResponse resp = httpRequest.execute();

        Gson gson = new Gson();
        MedicationJSON[] resultMedJSON;
        try {
            resultMedJSON = gson.fromJson(new InputStreamReader(resp.getContent()), MedicationJSON[].class);
            resp.getContent().close();
        } finally {
            resp.disconnect();
        }
        if(resultMedJSON!=null){
            return resultMedJSON;
        }else{
            return new MedicationJSON[]{};
        }
    }
}
