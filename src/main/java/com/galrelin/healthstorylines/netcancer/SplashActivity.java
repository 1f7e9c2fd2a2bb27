/*
 * Shows the splash layout for three seconds, then opens MainActivity and finishes, passing along
 * any extras of the intent that started it. onCreate makes sure the sync account exists and
 * schedules the launch on a main-thread Handler. onDestroy cancels that callback, so leaving early
 * does not open the next screen. onStart begins a Branch deep-link session with the intent's data,
 * and onNewIntent replaces the stored intent so later reads see the newest one.
 */
package com.galrelin.healthstorylines.netcancer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;

import io.branch.rnbranch.RNBranchModule;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before MainActivity opens.
     */
    private static int SPLASH_TIME_OUT = 3000;

    private final Handler splashHandler = new Handler();
    private Runnable splashRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);
        Account account = createSyncAccount(this);
        ImageView imv_splash = (ImageView) findViewById(R.id.imv_splash);
        splashRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                // getIntent is read only when the delay ends, so if an intent arrives through
                // onNewIntent in the meantime, its extras are the ones passed on.
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                startActivity(intent);
                finish();
            }
        };
        splashHandler.postDelayed(splashRunnable, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        splashHandler.removeCallbacks(splashRunnable);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        RNBranchModule.initSession(getIntent().getData(), this);
    }

    /*
     * Keep the latest intent so its deep link data is used when the session starts
     */
    @Override
    public void onNewIntent(Intent intent) {
        this.setIntent(intent);
    }

    /**
     * Returns the same Account whether it was just added, already existed, or could not be added.
     */
    public static Account createSyncAccount(Context context) {
        // Create the account type and default account
        String accountName = "Wellness Journal" + " Account";
        Account newAccount = new Account(
                accountName, HSContentProviderContract.ACCOUNT_TYPE);
        // Get an instance of the Android account manager
        AccountManager accountManager =
                (AccountManager) context.getSystemService(
                        ACCOUNT_SERVICE);
        if (accountManager != null) {
            try {
                /*
                 * Add the account and account type, no password or user data
                 */
                if (accountManager.addAccountExplicitly(newAccount, null, null)) {
                    ContentResolver.setIsSyncable(newAccount,
                            "com.galrelin.healthstorylines.netcancer.provider", 1);
                }
            } catch (SecurityException se) {
                /*
                 * The account exists or some other error occurred.
                 */
            }
        }
        return newAccount;
    }

}
