/*
 * Runs a modal dialog that can walk through several medication reminders in one session. Each
 * reminder is an Intent in intentQueue. startNextIntent advances currentIntent, reloads the
 * reminder's fields from its extras and pushes a "do" screen. The user's choice goes through
 * showContent: taken or skipped records history and then moves to another waiting reminder or
 * shows the close screen, while postpone schedules a new alarm. mItemStack records every pushed
 * step, so onBackPressed can step back to the previous reminder and drop its response. Responses
 * collected by saveResponse are written and uploaded in onStop or goToMystorylines.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Dialog.Medication;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.Jackson2GoogleHttpClientSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.ResponseSyncHelper;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.HSContentProviderTablesTool;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.netcancer.Sync.ISO8601Utils;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.NotificationSchedulingService;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderQueue;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Dialog.HSDialogActivity;
import com.galrelin.healthstorylines.netcancer.Ui.Dialog.HSDialogFragment;
import com.galrelin.healthstorylines.netcancer.Ui.Dialog.HSPostponeFragment;

import hirondelle.date4j.DateTime;

import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;

public class HSMedicationDialogActivity extends HSDialogActivity {

    public enum DialogContents {
        MEDICATION_DO,
        MEDICATION_TAKEN,
        MEDICATION_POSTPONE,
        MEDICATION_SKIP,
        MEDICATION_SKIP_FOLLOWUP,
    }

    /**
     * Records the type and title of each pushed step so that onBackPressed knows what a back press
     * undoes.
     */
    private class DialogItem {
        private DialogContents type;
        private String title;

        private DialogItem(DialogContents type_, String title_) {
            type = type_;
            title = title_;
        }
    }

    public static final String TAG = "HSMedicationDialogActivity";
    private HSDialogFragment mDialogFragment;
    private HSMedicationHistoryFragment mMedicationHistoryFragment;
    /**
     * Set when the last reminder ends on the close screen and cleared on any back press.
     */
    private HSMedicationCloseFragment mLastFragment;
    private int mQuestId;
    private int mObjectiveId;
    private int mReminderId;
    private int mReminderTime;
    private String mTitle;
    private MedicationEntry mMedicationEntry;
    /**
     * Holds one entry per pushDialog call, newest on top, including the first "do" screen that is
     * not on the fragment back stack.
     */
    private Deque<DialogItem> mItemStack = new ArrayDeque<DialogItem>();
    /**
     * Reminder intents in display order; currentIntent indexes into it and starts at -1 so that
     * the first startNextIntent selects index 0.
     */
    private LinkedList<Intent> intentQueue = new LinkedList<Intent>();
    private int currentIntent = -1;
    /**
     * Keyed by reminder id, so saving the same reminder again replaces its earlier response.
     */
    private Map<Integer, Response> mResponses = new HashMap<Integer, Response>();

    /**
     * Started in onStart and asked to stop in onStop.
     */
    protected SpiceManager mSpiceManager = new SpiceManager(
            Jackson2GoogleHttpClientSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDialogFragment = new HSDialogFragment();
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .replace(android.R.id.content, mDialogFragment, TAG).commit();

        // A single history fragment serves every reminder in the session; showContent adds rows to
        // it and onBackPressed removes them.
        mMedicationHistoryFragment = HSMedicationHistoryFragment.newInstance();
        String medicationHistoryFragmentTag = HSMedicationHistoryFragment.class.getSimpleName();
        fm.beginTransaction()
                .replace(R.id.history_container, mMedicationHistoryFragment,
                        medicationHistoryFragmentTag).commit();

        // queue the original intent
        Intent intent = getIntent();
        // The launching intent becomes entry 0; because currentIntent then becomes 0, that first
        // "do" screen is pushed without a back-stack entry.
        intentQueue.add(intent);
        currentIntent = -1;

        startNextIntent();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Bundle b = intent.getExtras();
        // A missing reminder id reads as -1.
        int reminderId = b
                .getInt(getString(R.string.notifications_action_extra_reminder_id),
                        -1);

        // if this is coming from a previous reminder, remove it from the queue
        // and display the new reminder card
        if (reminderId != mReminderId) {
            // The reminder on screen goes back into ReminderQueue with its intent, and the
            // incoming one is taken out, so the dialog restarts with the new reminder alone at
            // index 0 and the old one can return later through isLastIntent. An intent for the
            // reminder already shown skips all of this.
            ReminderQueue rq = ReminderQueue.getInstance();

            // queue the old reminder
            rq.queue(mReminderId, "REMINDER_TYPE_MEDICATION_REMINDER", currentIntent());

            // remove the new reminder since it will be used
            rq.remove(reminderId);

            // clear the back stack
            getSupportFragmentManager().popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // clear our data structures
            intentQueue.clear();
            intentQueue.add(intent);
            mItemStack.clear();
            currentIntent = -1;
            startNextIntent();

        }

        super.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        mSpiceManager.start(this);
    }

    @Override
    public void onStop() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        if (pm.isScreenOn() && !km.inKeyguardRestrictedInputMode()) {
            // only save and release the dialog when the screen is on and unlocked
            handleResponses();
            ReminderQueue.getInstance().modalDialogDismissed();
        }
        // The spice manager is told to stop whether or not responses were saved above.
        mSpiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancels the notification of every reminder that has a response in mResponses.
     */
    public void dismissNotifications() {

        for (Map.Entry<Integer, Response> entry : mResponses.entrySet()) {
            dismissNotification(entry.getKey());
        }
    }

    public void setMedicationEntryStatus(MedicationEntry.MedicationEntryStatus status) {
        mMedicationEntry.setStatus(status);
    }

    public void setMedicationEntryText(String text) {
        mMedicationEntry.setText(text);
    }

    public void clearMedicationEntry() {
        mMedicationEntry.clear();
    }

    /**
     * Reschedules the current reminder as a one-off alarm the given number of minutes ahead, then
     * advances to the next reminder or finishes.
     */
    @Override
    public void postponeDialog(int minutes) {
        Bundle b = currentIntent().getExtras();
        Intent i = new Intent(this, ReminderAlarmReceiver.class);
        // The clone carries the NO_REPEAT flag, so the extras of the queued intent are left as
        // they were.
        Bundle bCopy = (Bundle) b.clone();
        bCopy.putBoolean("hs.scc.com.hs.NotificationsExtra.NO_REPEAT", true);

        i.putExtras(bCopy);
        // Spillover lets the minutes roll into the next hour or day; for example, 23:50 plus 15
        // minutes gives 00:05 the next day.
        DateTime dateTime = DateTime.now(TimeZone.getDefault()).plus(0, 0, 0,
                0, minutes, 0, 0, DateTime.DayOverflow.Spillover);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The alarm id is -reminderId - 1, so reminder 7 gets -8 and reminder 0 gets -1; any
        // reminder id of 0 or more maps to -1 or less.
        ReminderAlarmReceiver.createNewAlarm(this, i, dateTime, -mReminderId
                - 1, am);

        Toast.makeText(
                HSMedicationDialogActivity.this,
                String.format(getString(R.string.postpone_dialog_okay),
                        String.valueOf(minutes)), Toast.LENGTH_LONG).show();
        // isLastIntent may first append another waiting reminder, in which case the dialog moves
        // on to it instead of finishing.
        if (isLastIntent()) {
            finish();
        }
        else {
            startNextIntent();
        }
    }

    /**
     * Builds a response stamped with the current time in the default zone and the quest id,
     * completes the medication entry with today's date and the reminder time, and stores it under
     * mReminderId.
     */
    public void saveResponse() {
        TimeZone tz = TimeZone.getDefault();
        DateTime now = DateTime.now(tz);
        String timeNow = ISO8601Utils
                .format(new Date(now.getMilliseconds(tz)), true, tz);

        Response response = new Response();
        response.setMeasured_at(timeNow).setIs_visible(true)
                .setQuest_remote_id(mQuestId);
        String creationDate = ResponseSyncHelper.getTodayDateString();
        mMedicationEntry.setCreated_at(creationDate);
        mMedicationEntry.setReminder_time(CardsHelper
                .getReminderDateString(mReminderTime));

        response.addEntry(mMedicationEntry);
        mResponses.put(mReminderId, response);
    }

    /**
     * Writes each stored response, triggers an upload only when there was at least one, cancels
     * their notifications and then empties the map, so a second call writes nothing again.
     */
    private void handleResponses() {
        for (Response response : mResponses.values()) {
            HSContentProviderTablesTool.insertResponseEntryAnswers(this,
                    response);
        }
        if (!mResponses.isEmpty()) {
            NotificationSyncService.triggerResponseUpload(this);
        }
        dismissNotifications();
        mResponses.clear();
    }

    /**
     * TAKEN and SKIP_FOLLOWUP end a reminder: both record it in history with their status, dismiss
     * its notification, and either start the next reminder or push the close screen. POSTPONE and
     * SKIP only push a screen.
     */
    public void showContent(DialogContents contentType) {
        switch (contentType) {
        case MEDICATION_TAKEN:
            mMedicationHistoryFragment.addMedication(mTitle, mObjectiveId,
                    mQuestId, MedicationEntry.MedicationEntryStatus.TAKEN.getValue());
            dismissNotification(mReminderId);
            if (!isLastIntent()) {
                startNextIntent();
            }
            else {
                mLastFragment = new HSMedicationCloseFragment();
                pushDialog(contentType,
                        getString(R.string.medication_taken_header),
                        HSMedicationCloseFragment.TAG, mLastFragment);
            }
            break;

        case MEDICATION_POSTPONE:
            // Each button dismisses the current notification and then postpones by its own number
            // of minutes.
            HSPostponeFragment postponeFragment = new HSPostponeFragment();
            postponeFragment.set15MinAction(new Runnable() {
                @Override
                public void run() {
                    dismissNotification(mReminderId);
                    postponeDialog(HSPostponeFragment.BUTTON_15MIN);
                }
            });
            postponeFragment.set30MinAction(new Runnable() {
                @Override
                public void run() {
                    dismissNotification(mReminderId);
                    postponeDialog(HSPostponeFragment.BUTTON_30MIN);
                }
            });
            postponeFragment.set60MinAction(new Runnable() {
                @Override
                public void run() {
                    dismissNotification(mReminderId);
                    postponeDialog(HSPostponeFragment.BUTTON_60MIN);
                }
            });
            pushDialog(contentType,
                    getString(R.string.postpone_dialog_header),
                    HSPostponeFragment.TAG, postponeFragment);
            break;

        case MEDICATION_SKIP:
            HSMedicationSkipFragment skipFragment = new HSMedicationSkipFragment();
            pushDialog(contentType,
                    getString(R.string.medication_skip_header),
                    HSMedicationSkipFragment.TAG, skipFragment);
            break;

        case MEDICATION_SKIP_FOLLOWUP:
            mMedicationHistoryFragment.addMedication(mTitle, mObjectiveId,
                    mQuestId, MedicationEntry.MedicationEntryStatus.SKIPPED.getValue());
            dismissNotification(mReminderId);
            if (!isLastIntent()) {
                startNextIntent();
            }
            else {
                mLastFragment = new HSMedicationCloseFragment();
                pushDialog(contentType,
                        getString(R.string.medication_skip_followup_header),
                        HSMedicationCloseFragment.TAG, mLastFragment);
            }
            break;

        default:
            break;
        }
    }

    private void dismissNotification(int reminderId) {
        // Dismiss notification; medication notification ids are offset by 2000
        // For example, reminder 7 maps to notification 2007.
        int notificationId = reminderId + NotificationSchedulingService.NOTIFICATION_ID_OFFSET;
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * Back presses are undone step by step while more than one step is recorded. At the bottom
     * step every collected response is dropped.
     */
    @Override
    public void onBackPressed() {
        // if we're going back, we can't be at the final fragment anymore
        mLastFragment = null;

        if (mItemStack.size() > 1) {
            DialogItem it = mItemStack.pop();

            // if we're backing up to another medication, update the index in the
            // intent queue and update data
            if (it.type == DialogContents.MEDICATION_DO) {
                // Popping a "do" screen returns to the previous reminder, and refreshIntentData
                // points mReminderId and mObjectiveId back to it. The removal below therefore
                // undoes that reminder's answer: after A is taken and B's screen opens, backing
                // out of B removes A's response and history row.
                --currentIntent;
                refreshIntentData();
            }

            // if the fragment has created a response, remove it from the map
            if (it.type == DialogContents.MEDICATION_TAKEN
                    || it.type == DialogContents.MEDICATION_SKIP_FOLLOWUP
                    || it.type == DialogContents.MEDICATION_DO) {
                mResponses.remove(mReminderId);

                // remove from history card
                mMedicationHistoryFragment.removeMedication(mObjectiveId);
            }
        }
        else {
            mResponses.clear();
        }
        super.onBackPressed();
    }

    public void goToMystorylines() {
        handleResponses();
        mMedicationHistoryFragment.goToMystorylines();
    }

    /**
     * Valid only once startNextIntent has moved currentIntent to 0 or above.
     */
    private Intent currentIntent() {
        return intentQueue.get(currentIntent);
    }

    /**
     * Besides answering, this pulls at most one waiting medication reminder into the queue. With
     * one intent at index 0 and nothing waiting it returns true; if one is waiting, the queue
     * grows to two and it returns false.
     */
    private boolean isLastIntent() {

        // pull in another waiting medication reminder, if there is one
        ReminderQueue rq = ReminderQueue.getInstance();
        ReminderQueue.ReminderQueueItem item = rq
                .removeNext("REMINDER_TYPE_MEDICATION_REMINDER");
        if (item != null) {
            intentQueue.add(item.intent);
        }

        return intentQueue.size() == (currentIntent + 1);
    }

    private void startNextIntent() {
        ++currentIntent;
        refreshIntentData();
        HSMedicationDoFragment f = HSMedicationDoFragment.newInstance(mTitle,
                mQuestId);
        // Only the first reminder's "do" screen stays off the fragment back stack; later ones can
        // be backed out of.
        boolean addToBackStack = currentIntent > 0 ? true : false;
        pushDialog(DialogContents.MEDICATION_DO, mTitle,
                HSMedicationDoFragment.TAG, f, addToBackStack);
    }

    /**
     * Missing extras become -1, or null for the title. The new MedicationEntry replaces the
     * previous one, along with any status or text set on it.
     */
    private void refreshIntentData() {
        Bundle extras = currentIntent().getExtras();
        mTitle = extras.getString(
                getString(R.string.notifications_action_extra_reminder_notes),
                null);
        mQuestId = extras
                .getInt(getString(R.string.notifications_action_extra_reminder_quest_id),
                        -1);
        mObjectiveId = extras
                .getInt(getString(R.string.notifications_action_extra_reminder_objective_id),
                        -1);
        mReminderId = extras
                .getInt(getString(R.string.notifications_action_extra_reminder_id),
                        -1);
        mReminderTime = extras
                .getInt(getString(R.string.notifications_action_extra_reminder_time),
                        -1);
        mMedicationEntry = new MedicationEntry(mObjectiveId);
    }

    private void pushDialog(DialogContents type, String title, String tag,
                            Fragment f) {
        pushDialog(type, title, tag, f, true);
    }

    /**
     * The step is pushed onto mItemStack even when it is kept off the fragment back stack, so
     * onBackPressed's size test always counts the first screen.
     */
    private void pushDialog(DialogContents type, String title, String tag,
                            Fragment f, boolean addToBackStack) {
        mItemStack.push(new DialogItem(type, title));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction().replace(
                R.id.dialog_fragment_content_container, f, tag);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }
}
