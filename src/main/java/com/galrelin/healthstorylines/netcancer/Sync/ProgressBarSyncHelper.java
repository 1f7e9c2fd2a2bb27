/*
 * Tracks whether named background activities are running and drives progress animations on
 * registered listeners. Producers call reportActive or reportInactive, which broadcast an intent.
 * A single receiver, registered lazily on the first listener registration, stores the flag per
 * identifier in shared preferences. It then tells each listener of that identifier to animate if
 * any of that listener's identifiers is active. Two maps link identifiers to listeners and
 * listeners back to identifiers, and they are kept in step on register and unregister. onCreate
 * must run first, because registration and receiver setup use the context it stores.
 */
package com.galrelin.healthstorylines.netcancer.Sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ProgressBarSyncHelper {

    private static final String PROGRESS_BAR_ACTION = "com.selfcarecatalysts.healthstorylines.progress_bar_action";
    private static final String PROGRESS_BAR_TRACKING_IDENTIFIER_EXTRA_KEY = "progress_bar_tracking_identifier";
    private static final String PROGRESS_BAR_BROADCAST_IS_ACTIVE_EXTRA_KEY = "progress_bar_is_broadcast_active";
    private static final String SHARED_PREFERENCES_NAME = "com.selfcarecatalysts.healthstorylines.progress_bar_preferences";
    private static final String SHARED_PREFERENCES_ACTIVE_COUNT_KEY_FORMAT = "progress_bar_is_active_%s";

    /**
     * Maps each identifier to its listeners. The receiver reads it to know whom to notify, and its
     * emptiness decides when the receiver is unregistered.
     */
    private static final Map<String, Collection<ProgressSyncListener>> PROGRESS_LISTENER_MAP = new HashMap<>();
    /**
     * The reverse index, from each listener to its identifiers, used to combine a listener's
     * states.
     */
    private static final Map<ProgressSyncListener, Collection<String>> LISTENER_BROADCAST_IDENTIFIER_MAP = new HashMap<>();
    private static boolean sIsRegistered = false;
    /**
     * Set only by onCreate. While it is null, registration still adds listeners but neither
     * registers the receiver nor reports an active state.
     */
    private static Context mContext;

    /**
     * This lookup also inserts and stores an empty set when the identifier is unknown, so callers
     * can always add to or iterate over the result.
     */
    private static Collection<ProgressSyncListener> getProgressListeners(String broadcastIdentifier) {
        if (PROGRESS_LISTENER_MAP.containsKey(broadcastIdentifier)) {
            return PROGRESS_LISTENER_MAP.get(broadcastIdentifier);
        }

        Collection<ProgressSyncListener> listenerCollection = new HashSet<>();
        PROGRESS_LISTENER_MAP.put(broadcastIdentifier, listenerCollection);
        return listenerCollection;
    }

    private static Collection<String> getBroadcastIdentifiers(ProgressSyncListener listener) {
        if (LISTENER_BROADCAST_IDENTIFIER_MAP.containsKey(listener)) {
            return LISTENER_BROADCAST_IDENTIFIER_MAP.get(listener);
        }

        Collection<String> broadcastIdentifierCollection = new HashSet<>();
        LISTENER_BROADCAST_IDENTIFIER_MAP.put(listener, broadcastIdentifierCollection);
        return broadcastIdentifierCollection;
    }

    /**
     * Clearing the stored flags drops any state persisted from an earlier run, so nothing shows as
     * refreshing until a new report arrives.
     */
    public static void onCreate(Context context) {
        mContext = context;

        // Start with no stored progress state
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.clear();
        editor.apply();
    }

    public static void registerProgressIndicator(final ProgressSyncListener listener, final String progressBarIdentifier) {
        if (listener != null && progressBarIdentifier != null) {
            Collection<ProgressSyncListener> listeners = getProgressListeners(progressBarIdentifier);
            // Sets ignore duplicates anyway, so registering the same pair twice keeps a single
            // entry.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }

            Collection<String> identifiers = getBroadcastIdentifiers(listener);
            if (!identifiers.contains(progressBarIdentifier)) {
                identifiers.add(progressBarIdentifier);
            }

            // Only the first call with a context registers the receiver; later calls see
            // sIsRegistered and return.
            register(mContext);

            // The listener starts from the stored state, so one registered while a sync is running
            // animates at once.
            boolean isRefreshing = isActive(mContext, listener);
            listener.setRefreshingAnimation(isRefreshing);
        }
    }

    private static void register(Context context) {
        if (!sIsRegistered && context != null) {
            IntentFilter filter = new IntentFilter(PROGRESS_BAR_ACTION);
            context.registerReceiver(BROADCAST_RECEIVER, filter);
            sIsRegistered = true;
        }
    }

    public static void unregisterProgressIndicator(ProgressSyncListener listener, String progressBarIdentifier) {
        if (progressBarIdentifier != null && listener != null) {
            Collection<ProgressSyncListener> listeners = getProgressListeners(progressBarIdentifier);
            // Only an existing registration is removed from both maps. The listener's reverse
            // entry goes away once it has no identifiers left.
            if (listeners.contains(listener)) {
                Collection<String> broadcastIdentifiers = getBroadcastIdentifiers(listener);
                if (broadcastIdentifiers.contains(progressBarIdentifier)) {
                    broadcastIdentifiers.remove(progressBarIdentifier);
                }
                if (broadcastIdentifiers.isEmpty()) {
                    LISTENER_BROADCAST_IDENTIFIER_MAP.remove(listener);
                }
                listeners.remove(listener);

            }
            if (listeners.isEmpty()) {
                PROGRESS_LISTENER_MAP.remove(progressBarIdentifier);
            }
            // With no identifiers tracked, the receiver is unregistered, and the next registration
            // registers it again.
            if (PROGRESS_LISTENER_MAP.isEmpty() && sIsRegistered) {
                sIsRegistered = false;
                mContext.unregisterReceiver(BROADCAST_RECEIVER);
            }

            // The listener is told to stop animating whether or not its other identifiers are
            // still active.
            listener.setRefreshingAnimation(false);
        }
    }

    /**
     * When a listener has several identifiers, it is active if any of them is active.
     */
    private static synchronized boolean isActive(Context context, ProgressSyncListener listener) {
        // Example: a listener on "a" and "b" with only "b" stored as true returns true. A null
        // context or listener returns false.
        if (context != null && listener != null) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            Collection<String> broadcastIdentifiers = getBroadcastIdentifiers(listener);
            // Every identifier of the listener is checked
            for (String broadcastIdentifier : broadcastIdentifiers) {
                if (sharedPreferences.getBoolean(getActiveCountKey(broadcastIdentifier),
                        false)) {
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Private writer called from the receiver; this is where the flag lands. The public
     * two-argument reportActive only broadcasts.
     */
    private static synchronized void reportActive(Context context, String trackingIdentifier, boolean active) {
        if (context == null || trackingIdentifier == null) {
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences(context);
        String activeCountKey = getActiveCountKey(trackingIdentifier);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(activeCountKey, active);
        editor.apply();
    }

    private static final BroadcastReceiver BROADCAST_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts missing either extra are ignored.
            if (intent.hasExtra(PROGRESS_BAR_BROADCAST_IS_ACTIVE_EXTRA_KEY) && intent.hasExtra(PROGRESS_BAR_TRACKING_IDENTIFIER_EXTRA_KEY)) {
                String broadcastIdentifier = intent.getStringExtra(PROGRESS_BAR_TRACKING_IDENTIFIER_EXTRA_KEY);
                if (broadcastIdentifier == null) {
                    return;
                }

                boolean isActive = intent.getBooleanExtra(PROGRESS_BAR_BROADCAST_IS_ACTIVE_EXTRA_KEY, false);
                // The flag is stored before notifying, so isActive below already sees the new
                // value.
                reportActive(context, broadcastIdentifier, isActive);

                // Now we notify our listeners
                Collection<ProgressSyncListener> listeners = getProgressListeners(broadcastIdentifier);
                for (ProgressSyncListener listener : listeners ) {
                    boolean shouldAnimate = isActive(context, listener);
                    listener.setRefreshingAnimation(shouldAnimate);
                }
            }
        }
    };

    /**
     * An identifier "sync" maps to the key "progress_bar_is_active_sync".
     */
    private static String getActiveCountKey(String trackingIdentifier) {
        return String.format(SHARED_PREFERENCES_ACTIVE_COUNT_KEY_FORMAT, trackingIdentifier);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void reportActive(Context context, String trackingIdentifier) {
        reportActivity(context, trackingIdentifier, true);
    }

    public static void reportInactive(Context context, String trackingIdentifier) {
        reportActivity(context, trackingIdentifier, false);
    }

    /**
     * Sends the state as a broadcast rather than writing it directly, so it is stored only while
     * the receiver is registered.
     */
    private static void reportActivity(Context context, String trackingIdentifier, boolean isActive) {
        if (context != null && trackingIdentifier != null) {
            Intent progressBarIntent = new Intent(PROGRESS_BAR_ACTION);
            progressBarIntent.putExtra(PROGRESS_BAR_TRACKING_IDENTIFIER_EXTRA_KEY, trackingIdentifier);
            progressBarIntent.putExtra(PROGRESS_BAR_BROADCAST_IS_ACTIVE_EXTRA_KEY, isActive);
            context.sendBroadcast(progressBarIntent);
        }
    }
}
