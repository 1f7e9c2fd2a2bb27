/*
 * Checks the start in three stages on the application Robolectric creates for the test: what
 * MainApplication sets up, what SplashActivity does before and after its three-second wait, and
 * that rotating or leaving the splash opens MainActivity once in total. The shadows record started
 * services and activities, and the tests remove them in order. The main looper's clock moves only
 * at idleFor, so delayed work runs only there.
 */
package com.galrelin.healthstorylines.netcancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;


import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;

/**
 * The app's start as a user runs it: the application, the splash, the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final MainApplication mApp = (MainApplication) RuntimeEnvironment.getApplication();

    @Test
    public void applicationStartsOnTheServerSetting() {
        // The API base is the test server's URL plus "/api/", and the session URL must begin with
        // that same base.
        assertEquals(TestMainApplication.server.url() + "/api/", mApp.HS_URL_API);
        assertTrue(mApp.HS_API_URLS.CURRENT_SESSION_URL.startsWith(TestMainApplication.server.url() + "/api/"));
        // Because the default is true, a missing key fails this check; the application is expected
        // to have stored false.
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(mApp)
                .getBoolean(mApp.getString(R.string.prefs_reminders_enable_key), true));
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(NotificationSyncService.class.getName(), service.getComponent().getClassName());
        // The extra's key is written out literally here, so it has to match the key the
        // application puts on the intent.
        assertTrue(service.getBooleanExtra("hs.scc.com.hs.NotificationSyncService.RETRY_AT_START", false));
        assertNotNull(mApp.getSystemService(NotificationManager.class).getNotificationChannel(MainApplication.CHANNEL_ID));
        assertNotNull(mApp.getImageLoader());
    }

    @Test
    public void splashCreatesTheSyncAccountAndOpensMainActivityWithItsExtras() {
        Intent launch = new Intent(mApp, SplashActivity.class).putExtra("from_notification", "yes");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        Account[] accounts = AccountManager.get(mApp).getAccountsByType(HSContentProviderContract.ACCOUNT_TYPE);
        // One splash start is expected to leave exactly one account of the app's type.
        assertEquals(1, accounts.length);
        // A value of 1 means the account is marked syncable for the provider's authority.
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], HSContentProviderContract.PROVIDER_AUTHORITY));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("yes", main.getStringExtra("from_notification"));
        // The splash is expected to finish itself once it has started MainActivity.
        assertTrue(splash.isFinishing());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("yes", activity.getIntent().getStringExtra("from_notification"));

        // triggerResponseUpload is expected to request one sync for the account and authority, and
        // ShadowContentResolver counts those requests.
        NotificationSyncService.triggerResponseUpload(mApp);
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(accounts[0], HSContentProviderContract.PROVIDER_AUTHORITY);
        assertEquals(1, status.syncRequests);
    }

    @Test
    public void splashRotatedOrLeftDuringItsWaitOpensMainActivityOnceOrNot() {
        // recreate destroys the first splash and builds a second, as a rotation does; a third
        // splash is backed out of and destroyed before its wait ends.
        Robolectric.buildActivity(SplashActivity.class).setup().recreate();
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Across all three splash instances exactly one activity start is expected: the first read
        // removes it and the second finds nothing.
        assertNotNull(shadowOf(mApp).getNextStartedActivity());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}
