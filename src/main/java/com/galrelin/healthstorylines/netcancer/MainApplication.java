/*
 * Sets up the process-wide state when the app starts: it builds the React Native host with its
 * native module packages, reads the server target from preferences to derive the app and API base
 * URLs, and creates one Volley request queue and image loader. onCreate runs these steps in a
 * fixed order, then starts the notification sync service and registers the notification channel.
 * The login session is kept as JSON in a private SharedPreferences file: setSession writes it only
 * if it has a user object, and getCurrentSession and hasSession read it back. Other code reaches
 * this state through the static getInstance and the public URL holder fields.
 */
package com.galrelin.healthstorylines.netcancer;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import com.BV.LinearGradient.LinearGradientPackage;
import com.RNFetchBlob.RNFetchBlobPackage;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.beefe.picker.PickerViewPackage;
import com.burnweb.rnwebview.RNWebViewPackage;
import com.dieam.reactnativepushnotification.ReactNativePushNotificationPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.github.yamill.orientation.OrientationPackage;
import com.google.gson.Gson;
import com.horcrux.svg.SvgPackage;
import com.imagepicker.ImagePickerPackage;
import com.iterable.reactnative.RNIterableAPIPackage;
import com.kevinejohn.RNMixpanel.RNMixpanel;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.oblador.vectoricons.VectorIconsPackage;
import com.psykar.cookiemanager.CookieManagerPackage;
import com.reactcommunity.rndatetimepicker.RNDateTimePickerPackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.slider.ReactSliderPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.galrelin.healthstorylines.netcancer.Linking.DatePickerPackage;
import com.galrelin.healthstorylines.netcancer.Linking.HealthyMomentPackage;
import com.galrelin.healthstorylines.netcancer.Linking.MedicationRemindersPackage;
import com.galrelin.healthstorylines.netcancer.Linking.StorylineViewPackage;
import com.galrelin.healthstorylines.netcancer.Linking.TimePickerPackage;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HSSession;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.netcancer.Sync.ProgressBarSyncHelper;
import com.galrelin.healthstorylines.netcancer.Sync.Volley.LruBitmapCache;
import com.wix.RNCameraKit.RNCameraKitPackage;
import com.zyu.ReactNativeWheelPickerPackage;

import io.branch.rnbranch.RNBranchModule;
import io.branch.rnbranch.RNBranchPackage;
import io.invertase.firebase.app.ReactNativeFirebaseAppPackage;
import io.invertase.firebase.dynamiclinks.ReactNativeFirebaseDynamicLinksPackage;
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingPackage;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class MainApplication extends Application implements ReactApplication {

    public static String CSRF_TOKEN = "x-csrf-token";
    public static String REMOTE_TIMEZONE = "GMT";
    /**
     * Assigned in onCreate only after the URL fields are built, so getInstance returns null before
     * that point.
     */
    private static MainApplication mInstance;
    /**
     * Created in setupVolley, together with mImageLoader; both are null until onCreate has run.
     */
    protected RequestQueue mRequestQueue;
    // The path where the server is running, and its service url
    public String HS_PATH;
    /**
     * Worked example: with a server target T, HS_URL_APP is T + "/app/#/" and HS_URL_API is T +
     * "/api/". Every address in HSAPPURL and HSAPIURL is built on these two strings.
     */
    public String HS_URL_APP;
    public String HS_URL_API;
    /**
     * Built once in onCreate from the strings above, so their values stay fixed for the life of
     * the process even if the server-target preference changes later.
     */
    public HSAPPURL HS_APP_URLS;
    public HSAPIURL HS_API_URLS;
    /**
     * Id of the channel registered in createNotificationChannel; on Android 8.0 and later a
     * notification must name a registered channel id to be shown.
     */
    public static final String CHANNEL_ID = "channel_001";

    protected ImageLoader mImageLoader;

    /**
     * One host per Application; React Native asks it for the package list when it builds its
     * instance manager.
     */
    private final ReactNativeHost mReactNativeHost =
            new ReactNativeHost(this) {
                @Override
                public boolean getUseDeveloperSupport() {
                    // Returning false makes React Native load the JavaScript bundle packaged with
                    // the app instead of a development server, and turns off the developer menu.
                    return false;
                }

                @Override
                protected List<ReactPackage> getPackages() {
                    return Arrays.<ReactPackage>asList(
                            new RNCameraKitPackage(),
                            new MainReactPackage(),
                            new ImagePickerPackage(),
                            new RNDateTimePickerPackage(),
                            new NetInfoPackage(),
                            new ReactNativeFirebaseDynamicLinksPackage(),
                            new ReactNativePushNotificationPackage(),
                            new ReactNativeFirebaseMessagingPackage(),
                            new ReactNativeFirebaseAppPackage(),
                            new ReactSliderPackage(),
                            new RNWebViewPackage(),
                            new RNCWebViewPackage(),
                            new ReactNativeWheelPickerPackage(),
                            new VectorIconsPackage(),
                            new SvgPackage(),
                            new PickerViewPackage(),
                            new OrientationPackage(),
                            new RNMixpanel(),
                            new LinearGradientPackage(),
                            new RNFetchBlobPackage(),
                            new RNDeviceInfo(),
                            new CookieManagerPackage(),
                            new RNBranchPackage(),
                            new StorylineViewPackage(),
                            new HealthyMomentPackage(),
                            new MedicationRemindersPackage(),
                            new TimePickerPackage(),
                            new DatePickerPackage(),
                            new RNIterableAPIPackage()
                    );
                }
            };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    /**
     * Returns null until onCreate has assigned mInstance.
     */
    public static MainApplication getInstance() {
        return mInstance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        RNBranchModule.getAutoInstance(this);
        // SoLoader has to be initialised before React Native loads its native libraries.
        SoLoader.init(this, /* native exopackage */ false);
        ProgressBarSyncHelper.onCreate(this);
        // With readAgain set to false, the XML defaults are applied only once, and values already
        // stored are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.authenticator_preferences, false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String serverTarget = sharedPreferences.getString(MainApplication.this.getString(R.string.prefs_server_target_key), null);
        // A missing key falls back to the default target from string resources, so HS_PATH always
        // gets a value here.
        if (serverTarget == null) {
            serverTarget = MainApplication.this.getString(R.string.prefs_server_target_default);
        }

        HS_PATH = serverTarget;
        // These two assignments must come before the URL holders are constructed, because the
        // holder constructors read HS_URL_APP and HS_URL_API.
        HS_URL_APP = HS_PATH + "/app/#/";
        HS_URL_API = HS_PATH + "/api/";
        HS_APP_URLS = new HSAPPURL(this);
        HS_API_URLS = new HSAPIURL(this);

        mInstance = this;
        // The HTTP stack reads HS_URL_APP on every request to fetch cookies, so the URLs are set
        // before the queue is created.
        setupVolley();

        startServices();
        createNotificationChannel();
    }

    /**
     * Creates the channel with the default importance and with a title and description taken from
     * string resources.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Starts NotificationSyncService with its RETRY_AT_START extra set to true.
     */
    private void startServices() {
        Intent intent = new Intent(this, NotificationSyncService.class);

        Bundle extras = new Bundle();
        extras.putBoolean("hs.scc.com.hs.NotificationSyncService.RETRY_AT_START", true);
        intent.putExtras(extras);

        // From Android 8.0, an app starting a service from the background must use
        // startForegroundService. The service must then call startForeground soon after, or the
        // system raises an error.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Reads the session JSON from the private preferences file and parses it with Gson. When
     * nothing is stored the string is null and Gson returns null. Each call builds a new object,
     * so changes made to it are not saved.
     */
    public HSSession getCurrentSession() {
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.session_shared_pref), Context.MODE_PRIVATE);

        Gson gson = new Gson();
        String sessionString = sharedPref.getString(
                getString(R.string.session_shared_pref_json), null);
        HSSession session = gson.fromJson(sessionString, HSSession.class);
        return session;
    }

    public boolean hasSession() {
        HSSession session = getCurrentSession();
        // A session without a user counts as no session, the same test setSession applies before
        // storing.
        return (session != null && session.getUser() != null);
    }

    // Singleton - to maintain a single HttpClient and Image Loader for the whole application
    private void setupVolley() {
        // One client backs every request sent through the shared queue, with "Android" as its user
        // agent.
        AndroidHttpClient baseHttpClient =
                AndroidHttpClient.newInstance("Android", this);

        // Wraps the stack so native requests send the same cookies the WebView holds for
        // HS_URL_APP.
        HttpStack httpStack = new HttpClientStack(baseHttpClient) {
            @Override
            public HttpResponse performRequest(Request<?> request, Map<String,String> additionalHeaders)
                    throws IOException, AuthFailureError {
                // A null header map is treated as an empty one.
                if (null == additionalHeaders) {
                    additionalHeaders = new HashMap<String, String>();
                }
                // Safe init : Ensure there is no existing keys
                HashMap<String,String> replacementArray = new HashMap<>();
                // Copying into a new map leaves the caller's map unchanged. A Cookie header the
                // caller already set takes priority over the WebView cookie.
                replacementArray.putAll(additionalHeaders);
                if (!replacementArray.containsKey("Cookie")) {
                    replacementArray.put("Cookie", CookieManager.getInstance().getCookie(HS_URL_APP));
                }

                return super.performRequest(request, replacementArray);
            }
        };


        // Volley.newRequestQueue also starts the queue's dispatcher threads, so requests can be
        // added as soon as onCreate returns.
        mRequestQueue = Volley.newRequestQueue(this, httpStack);
        // The image loader sends its downloads through the same queue, so images also get the
        // cookie header.
        mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache(this));
    }

    /**
     * Stores the session JSON as given, and null removes it. Text that does not parse or lacks a
     * user object removes the stored session. When updated is true, listeners are told by broadcast.
     */
    public void setSession(String sessionJson, boolean updated) {
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.session_shared_pref), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        String key = MainApplication.this.getString(R.string.session_shared_pref_json);
        if (sessionJson == null) {
            editor.remove(key);
        } else {
            try {
                JSONObject sessionJO = new JSONObject(sessionJson);
                JSONObject userJO = sessionJO.getJSONObject("user");
                // The caller's text is stored exactly as given.
                editor.putString(key, sessionJson);
            } catch (JSONException e) {
                e.printStackTrace();
                editor.remove(key);
            }
        }

        // apply writes to disk in the background. The in-memory preferences already hold the new
        // value, so a getCurrentSession call right after sees it.
        editor.apply();

        // The broadcast is also sent when the key was removed, so listeners hear about logouts and
        // rejected JSON too.
        if (updated) {
            sendBroadcast(new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_SESSION_SYNCED"));
        }
    }

    /**
     * Same as setSession(json, true), so listeners are always notified.
     */
    public void setSession(String sessionJson) {
        setSession(sessionJson, true);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Page addresses inside the web app, each built on HS_URL_APP. As a non-static inner class it
     * could reach the outer instance directly, but it reads the base from the application it is
     * given.
     */
    public class HSAPPURL {
        public final String ACTIVITYURL;
        public final String QUESTURL;
        public final String SHOW_MODAL_PARAM;
        public final String WEBLOGINURL;
        public final String USER_AGREEMENT_URL;
        public final String DASHBOARD_URL;
        public final String PROFILE_URL;
        public final String CIRCLEOFSUPPORT_URL;
        public final String QUESTS_URL;
        public final String MESSAGES_URL;
        public final String HISTORY_URL;
        public final String SUPPORT_URL;
        public final String LOGOUT_URL;
        public final String LOGIN_URL;
        public final String MY_STORYLINES_URL;
        /**
         * Joining these gives, for example, MY_STORYLINES_URL + "?" + "priorityOrder=" + value +
         * "&" + "includedate=" + date.
         */
        public final String MY_STORYLINES_PRIORITY;
        public final String MY_STORYLINES_JUMP_TO;
        public final String PARAM_START;
        public final String PARAM_DELIMETER;

        public HSAPPURL(MainApplication application) {
            String app_url = application.HS_URL_APP;
            ACTIVITYURL = app_url + "activity/";
            QUESTURL = app_url + "quest/";
            SHOW_MODAL_PARAM = "?showmodal=true";
            WEBLOGINURL = app_url + "login";
            USER_AGREEMENT_URL = app_url + "user_agreement";
            DASHBOARD_URL = app_url;
            PROFILE_URL = DASHBOARD_URL + "profile";
            CIRCLEOFSUPPORT_URL = DASHBOARD_URL + "circleOfSupport";
            QUESTS_URL = DASHBOARD_URL + "activity/";
            MESSAGES_URL = DASHBOARD_URL + "messages/";
            HISTORY_URL = DASHBOARD_URL + "analytics";
            SUPPORT_URL = DASHBOARD_URL + "extra_pages/1";
            LOGOUT_URL = DASHBOARD_URL + "logout";
            LOGIN_URL = DASHBOARD_URL + "logout";
            MY_STORYLINES_URL = DASHBOARD_URL + "history";
            MY_STORYLINES_PRIORITY = "priorityOrder=";
            MY_STORYLINES_JUMP_TO = "includedate=";
            PARAM_START = "?";
            PARAM_DELIMETER = "&";
        }
    }

    /**
     * API endpoints built on HS_URL_API. Entries holding %d or %1$s/%2$s are String.format
     * templates. NOTIFICATIONSEEN instead holds the literal token REPLACE_ID, which has to be
     * replaced as text.
     */
    public class HSAPIURL {

        public final String LOGINURL;
        public final String LOGOUTURL;
        public final String CURRENT_SESSION_URL;
        public final String MESSAGES_URL;
        public final String QUESTS_URL;
        public final String THEME_URL;
        public final String USER_URL;
        public final String USER_HAS_NEW_POLLS_URL;
        public final String QUESTS_URL_FULL;
        public final String NOTIFICATIONSURL;
        public final String CONVERSATIONS_URL;
        public final String CONVERSATION_URL;
        public final String CONDITIONS_URL;
        public final String CONDITIONS_QUERY_PARAM;
        public final String MEDICATIONS_URL;
        public final String MEDICATIONS_QUERY_PARAM;
        public final String MEDICATIONS_PROVIDER_PARAM;
        public final String RESPONSES_URL;
        public final String ENTRIES_URL;
        public final String RESPONSES_WITH_ENTRIES_URL;
        public final String RESPONSES_WITH_ENTRIES_TIME_RANGE_URL;
        public final String NOTIFICATIONSEEN;
        public final String IMAGES_URL;
        public final String IMAGE_DOWNLOAD_URL;
        public final String HEALTHY_MOMENT_URL;
        public final String MENU_EXTRA_URL;
        public final String PROFILE_IMAGE_URL;
        public final String THEME_IMAGE_URL;

        public HSAPIURL(MainApplication application) {
            String api_url = application.HS_URL_API;
            LOGINURL = api_url + "sessions/login.json";
            LOGOUTURL = api_url + "sessions/logout.json";
            CURRENT_SESSION_URL = api_url + "sessions/current";
            MESSAGES_URL = api_url + "messages/";
            QUESTS_URL = api_url + "quests/";
            THEME_URL = api_url + "themes/current";
            USER_URL = api_url + "users";
            // Example: String.format(USER_HAS_NEW_POLLS_URL, 42) gives HS_URL_API +
            // "users/42/has_new_polls".
            USER_HAS_NEW_POLLS_URL = USER_URL + "/%d/has_new_polls";
            QUESTS_URL_FULL = QUESTS_URL + "?with_objectives=yes";
            NOTIFICATIONSURL = api_url + "reminders/get_active_reminders";
            CONVERSATIONS_URL = api_url + "conversations";
            CONVERSATION_URL = api_url + "conversations/%d?get_conversation=true";

            CONDITIONS_URL = api_url + "condition_groups/";
            CONDITIONS_QUERY_PARAM = "search";

            MEDICATIONS_URL = api_url + "medications/";
            MEDICATIONS_QUERY_PARAM = "query";
            MEDICATIONS_PROVIDER_PARAM = "provider";

            RESPONSES_URL = api_url + "responses";
            ENTRIES_URL = api_url + "entries";
            RESPONSES_WITH_ENTRIES_URL = RESPONSES_URL + "/?with_entries=true";
            // Positional specifiers: the first format argument fills start_date and the second
            // fills end_date. Both are appended after "?with_entries=true" with "&".
            RESPONSES_WITH_ENTRIES_TIME_RANGE_URL = RESPONSES_WITH_ENTRIES_URL +
                    "&start_date=%1$s&end_date=%2$s";
            NOTIFICATIONSEEN = api_url + "reminders/REPLACE_ID/seen";
            IMAGES_URL = api_url + "images";
            // The first format argument fills the path segment after "images/", and the second
            // fills the file name before ".jpg".
            IMAGE_DOWNLOAD_URL = IMAGES_URL + "/%1$s/%2$s.jpg";
            HEALTHY_MOMENT_URL = api_url + "healthy_moments";
            MENU_EXTRA_URL = api_url + "extra_pages/get_current_extra_pages";
            PROFILE_IMAGE_URL = api_url + "images/user/%d.jpg";
            THEME_IMAGE_URL = api_url + "images/theme_nav/%d.jpg";
        }
    }
}
