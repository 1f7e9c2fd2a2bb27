/*
 * Walks through the app's start the way a launcher runs it and prints each stage: the application
 * object and the service it starts, the splash screen's view tree and sync accounts, and then
 * MainActivity built from the intent the splash asks for. The main looper's clock only moves when
 * idleFor is called, so the splash's delayed start happens only at that point. describe() turns a
 * view subtree into nested class names for the printout.
 */
package com.galrelin.healthstorylines.netcancer;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app under Robolectric as a user starts it, against the local HS API stand-in, and
 * prints what each screen shows and which activity it asks to start. Run it with
 * {@code mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // getNextStartedService removes and returns the oldest service start the application's
        // shadow has recorded; the printout expects one to be there.
        System.out.println("1. MainApplication: HS API at " + app.HS_URL_API
                + "; started " + shadowOf(app).getNextStartedService().getComponent().getShortClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("2. SplashActivity shows " + describe(splash.findViewById(android.R.id.content))
                + "; sync accounts " + Arrays.toString(AccountManager.get(app).getAccountsByType(HSContentProviderContract.ACCOUNT_TYPE)));
        // Advances the main looper's clock by 3000 ms so that tasks posted with delays up to that
        // length run; the next line reads the activity the splash then asked to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("   after 3 s it asks to start " + next.getComponent().getShortClassName());

        // Building MainActivity from next hands it the intent and extras the splash set.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("3. MainActivity shows " + describe(main.findViewById(android.R.id.content))
                + "; React Native's JavaScript engine is native and cannot load on the JVM, so the"
                + " JavaScript app does not start here");
    }

    /**
     * Works recursively: a ViewGroup with children prints as Name[child, child], and a leaf or an
     * empty group prints as its class's simple name. For example, a FrameLayout holding one
     * LinearLayout gives FrameLayout[LinearLayout].
     */
    private static String describe(View view) {
        StringBuilder text = new StringBuilder(view.getClass().getSimpleName());
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            text.append('[');
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(i > 0 ? ", " : "").append(describe(((ViewGroup) view).getChildAt(i)));
            }
            text.append(']');
        }
        return text.toString();
    }
}
