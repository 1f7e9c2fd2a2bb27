/*
 * Builds the Intents a reminder notification opens when tapped; sendNotification picks one by
 * reminder category and then copies the reminder extras onto it. Each method returns a new Intent
 * carrying only a target class and flags, plus an action for storylines; the medication method may
 * return null instead.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galrelin.healthstorylines.netcancer.MainActivity;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment.HealthyMomentDialogActivity;
import com.galrelin.healthstorylines.netcancer.Ui.Dialog.Medication.HSMedicationDialogActivity;

public class ReminderActionIntentGenerator {

    public static Intent mainActivityIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK allows starting an activity from the service's non-activity context; CLEAR_TOP
        // closes activities above an existing MainActivity instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent medicationDialogIntent(Context context, Bundle extraBundle) {
        String questObjectiveElementId = extraBundle.getString(context.getString(R.string.notifications_action_extra_reminder_notes), null);
        int questId = extraBundle.getInt(context.getString(R.string.notifications_action_extra_reminder_quest_id), -1);
        int objectiveId = extraBundle.getInt(context.getString(R.string.notifications_action_extra_reminder_objective_id), -1);
        // Both ids default to -1 when absent, so the dialog intent is built only if the notes
        // string exists and both ids are zero or more. Otherwise null is returned and the caller
        // falls back to the main activity.
        if (questObjectiveElementId != null && questId >= 0 && objectiveId >= 0) {
            Intent notificationIntent = new Intent(context,
                    HSMedicationDialogActivity.class);

            // NO_HISTORY keeps the dialog out of the back stack once the user leaves it.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            return notificationIntent;
        }
        return null;
    }

    public static Intent healthyMomentIntent(Context context) {
        Intent notificationIntent = new Intent(context,
                HealthyMomentDialogActivity.class);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        return notificationIntent;
    }

    public static Intent myStorylinesIntent(Context context) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setAction(context.getString(R.string.action_show_storylines));
        // SINGLE_TOP delivers the storylines action to MainActivity if it is already on top,
        // rather than creating another instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle extras = new Bundle();
        extras.putString(context.getString(R.string.notifications_action_type), context.getString(R.string.notifications_action_type_my_storylines));
        return notificationIntent;
    }
}
