/*
 * Fetches one conversation with its messages using the app's session cookie. It then stamps every
 * message with the channel and conversation id given to the constructor, since those values are
 * not taken from the response. An error status yields null instead of an exception.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.webkit.CookieManager;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ConversationWithMessages;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HSMessage;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HSMessageList;

import java.io.IOException;
import java.io.InputStreamReader;

public class ConversationRequest extends GoogleHttpClientSpiceRequest<ConversationWithMessages> {


    /**
     * mId goes into the URL; mChannel and mConversationId are only copied onto the messages.
     */
    private int mId;
    private int mConversationId;
    private String mChannel;

    private String baseUrl;


    /**
     * Conversation Request constructor to hit the HS API
     */
    public ConversationRequest(int id, String channel, int conversationId) {
        super(ConversationWithMessages.class);
        mId = id;
        // The URL is built once here by substituting mId into the format pattern of
        // CONVERSATION_URL.
        baseUrl = String.format(MainApplication.getInstance().HS_API_URLS.CONVERSATION_URL, mId);
        mChannel = channel;
        mConversationId = conversationId;
    }

    @Override
    public ConversationWithMessages loadDataFromNetwork() throws IOException {

        // The cookie comes from the cookie store for the app URL and is sent on this API call.
        String cookie = CookieManager.getInstance().getCookie(MainApplication.getInstance().HS_URL_APP);
        HttpRequestFactory requestFactory = getHttpRequestFactory();
        HttpRequest request = requestFactory.buildGetRequest(new GenericUrl(baseUrl));
        // Add cookie to header
        HttpHeaders headers = new HttpHeaders();
        headers.setCookie(cookie);
        request.setHeaders(headers);

        HttpResponse response = null;
        ConversationWithMessages conversation = null;
        try {
            response = request.execute();
            // Parse reader to ConversationWithMessages object here
            conversation = new Gson().fromJson(new InputStreamReader(response.getContent()), ConversationWithMessages.class);
            response.getContent().close();

            // A null body, or a conversation without a message list, is returned unchanged.
            if(conversation != null) {
                HSMessageList messages = conversation.getMessages();
                if(messages != null) {
                    for (HSMessage message : messages) {
                        message.setPubNubChannel(mChannel);
                        message.setPubNubConversationId(mConversationId);
                    }
                }
            }

        } catch (HttpResponseException e) {
            // HttpResponseException means an error status; the listener then receives null as a
            // success, not as a failure.
            conversation = null;
        } finally {
            if (response != null) {
                // disconnect runs only when execute returned a response.
                response.disconnect();
            }
        }
        return conversation;
    }

    /**
     * Constant key, identical for every instance whatever its id.
     */
    public String createCacheKey() {
        return "conversation";
    }
}
