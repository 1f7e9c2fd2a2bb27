/*
 * Registers a new user by POSTing a CreateUserJSON as JSON. It returns the parsed reply together
 * with the response's Set-Cookie values and CSRF token header, so the caller can set up a session.
 * A flag chooses whether the request cookie marks the account as a test account. When the server
 * rejects the form, the error body is inspected, and the first message of the first failing field
 * is thrown as a CreateUserException naming that field. Other HTTP errors are rethrown unchanged.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.CreateUserJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.CreateUserResponseJSON;

import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostCreateUserRequest extends GoogleHttpClientSpiceRequest<CreateUserResponseJSON> {

    private final CreateUserJSON createUserJSON;
    private final boolean testAccount;
    private String mBaseUrl;

    public PostCreateUserRequest(CreateUserJSON createUserJSON, boolean testAccount) {
        super(CreateUserResponseJSON.class);
        this.testAccount = testAccount;
        this.createUserJSON = createUserJSON;
        // The URL is read once at construction. This request sends no WebView cookies, only the
        // fixed cookie values set in loadDataFromNetwork.
        mBaseUrl = MainApplication.getInstance().HS_API_URLS.USER_URL;
    }

    @Override
    public CreateUserResponseJSON loadDataFromNetwork() throws Exception {
        Gson gson = new Gson();
        HttpRequest request = getHttpRequestFactory().buildPostRequest(
                new GenericUrl(mBaseUrl),
                ByteArrayContent.fromString("application/json", gson.toJson(createUserJSON)));
        HttpHeaders headers = new HttpHeaders();

        if(testAccount) {
            headers.setCookie("native_HS=yes; test_account=true");
        }else {
            headers.setCookie("native_HS=yes");
        }
        request.setHeaders(headers);
        HttpResponse response = null;
        try {
            response = request.execute();
            CreateUserResponseJSON entry = gson.fromJson(new InputStreamReader(response.getContent()), CreateUserResponseJSON.class);
            HttpHeaders responseHeaders = response.getHeaders();
            // Cookies and the CSRF token are copied from the response headers onto the result.
            // Either one stays null when the server omits that header.
            entry.cookies = (List<String>) responseHeaders.get("set-cookie");
            entry.csrfToken = (List<String>) responseHeaders.get(MainApplication.CSRF_TOKEN);
            response.getContent().close();
            return entry;
        }catch(HttpResponseException ex) {
            // check which field has an error and report its first message

            String json = ex.getContent();
            JSONObject jsonObject = new JSONObject(json);
            String fieldName = null;
            // Fields are checked in a fixed order and the first one present wins. For a body
            // {"password":["is too short"],"email":["is taken"]}, email is chosen and "is taken"
            // becomes the display message. A body that is not a JSON object makes the JSONObject
            // constructor throw a JSONException instead.
            if (jsonObject.opt(CreateUserException.FIELD_EMAIL) != null) {
                fieldName = CreateUserException.FIELD_EMAIL;
            } else if (jsonObject.opt(CreateUserException.FIELD_PASSWORD) != null) {
                fieldName = CreateUserException.FIELD_PASSWORD;
            } else if (jsonObject.opt(CreateUserException.FIELD_PASSWORD_CONFIRMATION) != null) {
                fieldName = CreateUserException.FIELD_PASSWORD_CONFIRMATION;
            } else if (jsonObject.opt(CreateUserException.FIELD_FIRST_NAME) != null) {
                fieldName = CreateUserException.FIELD_FIRST_NAME;
            }

            if (fieldName != null) {
                JSONArray array = jsonObject.getJSONArray(fieldName);
                String errMessage = (String) array.get(0);
                throw new CreateUserException(ex.getMessage(), fieldName, errMessage);
            } else {
                // None of the four known fields is in the body, so the caller gets the original
                // HTTP error.
                throw ex;
            }
        } finally {
            if (response != null) {
                response.disconnect();
            }
        }
    }

    public String createCacheKey() {
        return "create_user";
    }

    /**
     * Carries the failing field name and the server's message for it. The detail message is the
     * HTTP error's own message.
     */
    public class CreateUserException extends Exception {
        public static final String FIELD_EMAIL = "email";
        public static final String FIELD_FIRST_NAME = "first_name";
        public static final String FIELD_PASSWORD = "password";
        public static final String FIELD_PASSWORD_CONFIRMATION = "password_confirmation";
        public String fieldName = null;
        public String displayMessage = null;

        public CreateUserException(String detailMessage, String fieldName, String displayMessage) {
            super(detailMessage);
            this.fieldName = fieldName;
            this.displayMessage = displayMessage;
        }
    }
}
