/*
 * Turns a reminder intent into a posted notification. The IntentService worker takes each intent
 * in turn and hands its extras to sendNotification. That method picks the tap target from the
 * dismiss-action extra and builds the title and text from bundle keys. It then posts under an id
 * derived from the reminder id. Sound and vibration come from shared preferences through the two
 * static helpers, which treat medication reminders separately from all other kinds.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.galrelin.healthstorylines.netcancer.R;

public class NotificationSchedulingService extends IntentService {

    /**
     * Added to the reminder id to form both the notification id and the PendingIntent request
     * code. Reminder 7 gives 2007, and a missing bundle or id gives 2000. Posting again with the
     * same id replaces the earlier notification.
     */
    public static final  int NOTIFICATION_ID_OFFSET = 2000;
    public static final String NOTIFICATION_EXTRA_DISMISS_ACTION =
            "hs.scc.com.hs.NotificationsExtra.DISMISS_ACTION";

    /**
     * Stored preference value meaning the system default sound; it is also the fallback when the
     * preference is unset.
     */
    private static final String DEFAULT_RINGTONE = "Default";
    /**
     * Patterns alternate wait and buzz durations in milliseconds, starting with the initial delay:
     * here no delay, buzz 300, pause 100, buzz 300.
     */
    private static final long[] VIBRATION_PATTERN_NOTIFICATION = new long[] { 0, 300, 100, 300 };
    private static final long[] VIBRATION_PATTERN_MEDICATION =
            new long[] { 0, 100, 100, 300, 100, 100, 300, 100, 100, 300, 100, 100};

    private NotificationManager mNotificationManager;

    public NotificationSchedulingService() {
        super("SchedulingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The extras may be null, and sendNotification falls back to defaults in that case; the
        // wake lock is released only after notify has been called.
        sendNotification(intent.getExtras());
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        ReminderAlarmReceiver.completeWakefulIntent(intent);
    }

    // Post a notification for the reminder described by the given extras.
    private void sendNotification(Bundle explicitIntentBundle) {

        // A null bundle leaves dismissAction null, which routes to the final else branch. So a
        // non-null dismissAction implies a non-null bundle for the medication call.
        String dismissAction = explicitIntentBundle != null
                ? explicitIntentBundle.getString(NOTIFICATION_EXTRA_DISMISS_ACTION, null) : null;
        Intent notificationIntent;
        boolean cancelOnAction = true;
        // The medication dialog is used only if the generator finds notes, a quest id and an
        // objective id; otherwise it returns null and the main activity is opened. Auto-cancel is
        // turned off here and for healthy moments, so the notification stays after a tap.
        if (dismissAction != null && dismissAction.equals(getString(R.string.medication_category))) {
            notificationIntent = ReminderActionIntentGenerator.medicationDialogIntent(this, explicitIntentBundle);
            if (notificationIntent == null) {
                notificationIntent = ReminderActionIntentGenerator.mainActivityIntent(this);
            }
            cancelOnAction = false;
        } else if (dismissAction != null && dismissAction.equals(getString(R.string.notifications_action_extra_reminder_category_healthy_moment))) {
            notificationIntent = ReminderActionIntentGenerator.healthyMomentIntent(this);
            cancelOnAction = false;
        } else if (dismissAction != null && dismissAction.equals(getString(R.string.notifications_action_extra_reminder_category_my_storylines))) {
            // Storylines and unmatched actions keep auto-cancel on.
            notificationIntent = ReminderActionIntentGenerator.myStorylinesIntent(this);
        } else {
            notificationIntent = ReminderActionIntentGenerator.mainActivityIntent(this);
        }

        // Defaults when the bundle is null or lacks the keys: the medication no-notes text, the
        // app name as title, and the bare offset as id.
        CharSequence notificationText = getString(R.string.reminder_medication_no_notes);
        CharSequence notificationTitle = getString(R.string.app_name);
        int notificationId = NOTIFICATION_ID_OFFSET;

        if (explicitIntentBundle != null) {
            // The text is overwritten in a fixed order, so the last value present wins: notes,
            // then the subtitle under the notification_action_ key, then the as-needed message
            // when as_needed_reminder is true, then the subtitle under the notifications_action_
            // key. For example, notes plus an as-needed message with the flag set shows the
            // message.
            String notes = explicitIntentBundle.getString(getString(R.string.notifications_action_extra_reminder_notes));
            if (notes != null) {
                notificationText = notes;
            }
            String explicitNotificationSubtitle = explicitIntentBundle.getString(getString(R.string.notification_action_extra_reminder_subtitle));
            if (explicitNotificationSubtitle != null) {
                notificationText = explicitNotificationSubtitle;
            }

            boolean asNeededReminder = explicitIntentBundle.getBoolean("as_needed_reminder", false);
            if (asNeededReminder) {
                String asNeededMessage = explicitIntentBundle.getString("as_needed_message");
                if (asNeededMessage != null) {
                    notificationText = asNeededMessage;
                }
            }

            String explicitNotificationTitle = explicitIntentBundle.getString(getString(R.string.notifications_action_extra_reminder_title));
            if (explicitNotificationTitle != null) {
                notificationTitle = explicitNotificationTitle;
            }

            String explicitNotificationSubtitle2 = explicitIntentBundle.getString(getString(R.string.notifications_action_extra_reminder_subtitle));
            if (explicitNotificationSubtitle2 != null) {
                notificationText = explicitNotificationSubtitle2;
            }

            notificationId = NOTIFICATION_ID_OFFSET + explicitIntentBundle.getInt(getString(R.string.notifications_action_extra_reminder_id), 0);
            // The bundle is cloned and copied onto the target intent, so the opened activity
            // receives every reminder key, including quest and objective ids.
            Bundle bundle = (Bundle) explicitIntentBundle.clone();
            notificationIntent.putExtras(bundle);
        }

        // Keying the request code on the notification id keeps PendingIntents for different
        // reminders apart. FLAG_CANCEL_CURRENT replaces any existing one with the same code, so
        // the new extras are used.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;

        // Only the lights default is requested here; sound and vibration are set from preferences
        // below.
        builder = new NotificationCompat.Builder(this,"channel_001");
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(notificationTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                .setContentIntent(notificationPendingIntent)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setAutoCancel(cancelOnAction);

        // A null URI (silent preference) skips setSound, and an empty array (vibration off) skips
        // setVibrate.
        Uri notificationSoundUri = getNotificationSoundUri(this, dismissAction);
        if (notificationSoundUri != null) {
            builder.setSound(notificationSoundUri);
        }
        long[] vibrationPattern = toVibrateForNotification(this, dismissAction);
        if(vibrationPattern.length > 0) {
            builder.setVibrate(vibrationPattern);
        }

        Notification notification = builder.build();
        mNotificationManager.notify(notificationId, notification);
    }

    /**
     * Medication reminders read their own ringtone preference and all others read the general one.
     * A missing or Default value gives the system default notification URI. An empty string gives
     * null, meaning silence, and any other string is parsed as a URI.
     */
    public static Uri getNotificationSoundUri(Context context, String dismissAction) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Ringtone URI
        String ringtoneString;
        if (dismissAction != null && dismissAction.equals(context.getString(R.string.medication_category))) {
            ringtoneString = sharedPref.getString(
                    context.getString(R.string.prefs_medication_reminder_ringtone_key), DEFAULT_RINGTONE);
        } else {
            ringtoneString = sharedPref.getString(
                    context.getString(R.string.prefs_notification_ringtone_key), DEFAULT_RINGTONE);
        }

        Uri notificationSoundUri;
        if(ringtoneString != null && !ringtoneString.equals(DEFAULT_RINGTONE)) {
            if (!ringtoneString.isEmpty()) {
                notificationSoundUri = Uri.parse(ringtoneString);
            } else {
                // Silent ringtone
                notificationSoundUri = null;
            }
        } else {
            // Default ringtone
            notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        return notificationSoundUri;
    }

    /**
     * A missing preference counts as vibration on; the result is the matching shared pattern, or
     * an empty array when off, never null.
     */
    public static long[] toVibrateForNotification(Context context, String dismissAction) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        boolean toVibrate;

        long[] vibrationPattern = new long[0];

        if (dismissAction != null && dismissAction.equals(context.getString(R.string.medication_category))) {
            // Medication reminder notifications
            toVibrate = preferences.getBoolean(context.getString(R.string.prefs_medication_reminder_vibration_key), true);
            if(toVibrate) {
                vibrationPattern = VIBRATION_PATTERN_MEDICATION;
            }
        } else {
            // Other notification types
            toVibrate = preferences.getBoolean(context.getString(R.string.prefs_notification_vibration_key), true);
            if(toVibrate) {
                vibrationPattern = VIBRATION_PATTERN_NOTIFICATION;
            }
        }

        return vibrationPattern;
    }

}
