package com.galrelin.healthstorylines.netcancer.Ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.CardsSyncHelper;
import com.galrelin.healthstorylines.netcancer.TestSupport;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardsFragment;
import com.galrelin.healthstorylines.netcancer.Ui.Settings.PreferencesFragment;
import com.octo.android.robospice.Jackson2GoogleHttpClientSpiceService;
import com.octo.android.robospice.SpiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for the two screens no class of the app starts: a plain AppCompatActivity adds
 * the cards screen through its support fragment manager, a plain Activity adds the settings screen
 * through the framework fragment manager. Prints what each shows (a tall screen, so that every
 * card is laid out).
 *
 * <p>Not run by default: mvn -o -q test -Dtest=ScreensExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ScreensExample {

    /**
     * The session the server's sessions/current gives for its user.
     */
    public static final String SESSION = "{\"user\":{\"id\":1,\"first_name\":\"Alex\",\"image_id\":7}}";

    public static CardsFragment showCards(AppCompatActivity host) {
        CardsFragment cards = new CardsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cards).commitNow();
        return cards;
    }

    public static PreferencesFragment showSettings(Activity host) {
        PreferencesFragment settings = new PreferencesFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, settings).commit();
        host.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /**
     * NotificationSyncService's part on the ACTION_CARDS_SYNC broadcast the cards screen sends when
     * it resumes: CardsSyncHelper.pullCards on a started SpiceManager. Returns once
     * ACTION_CARDS_SYNCED went out and the screen's progress dialog is gone.
     */
    public static void pullCards(Context context) {
        boolean[] synced = new boolean[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                synced[0] = true;
            }
        };
        context.registerReceiver(receiver, new IntentFilter(CardsSyncHelper.ACTION_CARDS_SYNCED));
        SpiceManager spiceManager = new SpiceManager(Jackson2GoogleHttpClientSpiceService.class);
        spiceManager.start(context);
        CardsSyncHelper.pullCards(context, spiceManager);
        TestSupport.waitFor(() -> synced[0] && !ShadowDialog.getLatestDialog().isShowing());
        spiceManager.shouldStop();
        context.unregisterReceiver(receiver);
    }

    /**
     * The texts shown under view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void showBothScreens() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.setSession(SESSION, false);

        CardsFragment cards = showCards(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Cards screen, first open: " + shadowOf((ProgressDialog) dialog).getMessage());
        pullCards(app);
        System.out.println("Cards screen, after the cards sync: " + texts(cards.getView()));

        PreferencesFragment settings = showSettings(Robolectric.buildActivity(Activity.class).setup().get());
        System.out.println("Settings screen: " + texts(settings.getView()));
    }
}
