/*
 * Updates one medication quest on the server with a JSON PUT and returns the server's quest. The
 * whole object is serialized with Gson as the body, sent with the WebView session cookie and the
 * given CSRF token values, and the reply is parsed with the same Gson instance. The URL is the
 * quests base with the quest id appended.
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
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.MedicationQuestJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.QuestJSON;

import java.io.InputStreamReader;
import java.util.List;

public class PutMedicationQuestRequest extends GoogleHttpClientSpiceRequest<QuestJSON> {
    private String mBaseUrl;

    private final MedicationQuestJSON questJSON;
    /**
     * Sent as the value of the CSRF header; it is a list, so a header may carry several values.
     */
    private final List<String> csrfToken;

    public PutMedicationQuestRequest(MedicationQuestJSON medicationQuestJSON, List<String> csrfToken) {
        super(QuestJSON.class);
        this.questJSON = medicationQuestJSON;
        this.csrfToken = csrfToken;

        mBaseUrl = MainApplication.getInstance().HS_API_URLS.QUESTS_URL;
    }

    @Override
    public QuestJSON loadDataFromNetwork() throws Exception {

        // The id is concatenated with no separator, so QUESTS_URL must already end where the id
        // can follow directly.
        String url = mBaseUrl + questJSON.id;
        Gson gson = new Gson();
        String json = gson.toJson(questJSON);


        HttpRequest request = getHttpRequestFactory().buildPutRequest(new GenericUrl(url), ByteArrayContent.fromString("application/json", json));
        String cookieString = CookieManager.getInstance().getCookie(MainApplication.getInstance().HS_URL_APP);


        HttpHeaders headers = new HttpHeaders();
        headers.setCookie(cookieString);
        headers.set(MainApplication.CSRF_TOKEN, csrfToken);


        request.setHeaders(headers);
        // execute runs before the try, so the disconnect in finally applies only once a response
        // exists.
        HttpResponse response = request.execute();

        try {
            QuestJSON questJSON = gson.fromJson(new InputStreamReader(response.getContent()), QuestJSON.class);
            response.getContent().close();
            return questJSON;
        } finally {
            response.disconnect();
        }
    }
}
