/*
 * Bridges medication reminders between React Native and the native alarm scheduler. callReminders
 * turns a JS array of reminder maps into a ReminderList and hands it to the shared
 * ReminderAlarmReceiver of NotificationSyncService, which re-arms alarms; then a reminders-synced
 * broadcast is sent. postponeReminder and cancelReminder rebuild Reminder and ObjectiveJSON
 * objects from JS maps through getReminder and getObjective, then go through handleReminder.
 * handleReminder either dismisses a notification that is already due or records the reminder as
 * taken. Every public method does its alarm or notification work only while there is a current
 * activity.
 */
package com.galrelin.healthstorylines.netcancer.Linking;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ObjectiveJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.QuestJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ReminderList;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.NotificationSchedulingService;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderLocalStorage;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

public class MedicationRemindersModule extends ReactContextBaseJavaModule {

    public MedicationRemindersModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void callReminders(ReadableArray reminders) {

        // A new list is built on every call, and it replaces the receiver's previous reminders in
        // full.
        ReminderList rList = new ReminderList();
        for (int i = 0; i < reminders.size(); i++) {
            ReadableMap reminder = reminders.getMap(i);
            // The ids are read as JS ints and widened to long.
            long reminderId = reminder.getInt("id");
            long questId = reminder.getInt("quest_id");
            long objectiveId = reminder.getInt("objective_id");
            String note = "";
            // display_name is tried first; if it is missing, null or reading it throws, note is read
            // instead.
            try {
                note = reminder.getString("display_name");
            } catch (Exception ex) {
                note = reminder.getString("note");
            }
            // React Native 0.63 reads a missing key as null instead of throwing.
            if (note == null) {
                note = reminder.getString("note");
            }
            String time = reminder.getString("time");
            boolean repeat = reminder.getBoolean("repeat");
            String repeatType = reminder.getString("repeat_type");
            String startDate = reminder.getString("start_date");
            String endDate = reminder.getString("end_date");
            // The default starts as "Medication" so that the catch below can leave it unchanged.
            String categoryName = "Medication";
            // category_name is optional: if it is missing, null or reading it throws, the category is
            // "Medication".
            try {
                categoryName = reminder.getString("category_name");
            } catch (Exception e) {

            }
            if (categoryName == null) {
                categoryName = "Medication";
            }

            // A null day_number leaves the value at 0.
            int dayNumber = 0;
            if (reminder.getType("day_number") != ReadableType.Null) {
                dayNumber = reminder.getInt("day_number");
            }

            // The resolved note is passed both as the note and as the display name.
            Reminder r = new Reminder(reminderId, questId, objectiveId, note, time, repeat, repeatType, startDate, endDate, categoryName, dayNumber, note);
            rList.add(r);
        }

        // With no current activity the list is built but dropped, and no alarm or broadcast
        // happens.
        if (getCurrentActivity() != null) {
            // This is a static instance shared through NotificationSyncService, so the list set
            // here is the one its other users see.
            ReminderAlarmReceiver alarmReceiver = NotificationSyncService.ALARM_RECEIVER;
            alarmReceiver.setReminders(rList);
            alarmReceiver.updateAlarms(getCurrentActivity());
            Intent i = new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_REMINDERS_SYNCED");
            getCurrentActivity().sendBroadcast(i);
        }
    }

    /**
     * Unlike callReminders, this reads display_name with no fallback to note and category_name
     * with no "Medication" default; display_name fills both the note and the display name.
     */
    private Reminder getReminder(ReadableMap reminder) {
        long reminderId = reminder.getInt("id");
        long questId = reminder.getInt("quest_id");
        long objectiveId = reminder.getInt("objective_id");
        String note = reminder.getString("display_name");
        String time = reminder.getString("time");
        boolean repeat = reminder.getBoolean("repeat");
        String repeatType = reminder.getString("repeat_type");
        String startDate = reminder.getString("start_date");
        String endDate = reminder.getString("end_date");
        String categoryName = reminder.getString("category_name");

        int dayNumber = 0;
        if (reminder.getType("day_number") != ReadableType.Null) {
            dayNumber = reminder.getInt("day_number");
        }

        String displayName = reminder.getString("display_name");
        return new Reminder(reminderId, questId, objectiveId, note, time, repeat, repeatType, startDate, endDate, categoryName, dayNumber, displayName);
    }

    /**
     * Only the id is set; the result is used solely to pass the quest to createMedicationReminder.
     */
    private QuestJSON getQuest(int questId) {
        QuestJSON quest = new QuestJSON();
        quest.setId(questId);
        return quest;
    }

    /**
     * The JS map must hold id, name, message and a reminders array; each entry is converted by
     * getReminder.
     */
    private ObjectiveJSON getObjective(ReadableMap objective) {
        long objectiveId = objective.getInt("id");
        String note = objective.getString("name");
        String message = objective.getString("message");
        ReadableArray reminders = objective.getArray("reminders");
        ReminderList rList = new ReminderList();

        for (int i = 0; i < reminders.size(); i++) {
            ReadableMap reminder = reminders.getMap(i);
            rList.add(getReminder(reminder));
        }

        ObjectiveJSON o = new ObjectiveJSON();
        o.setId(objectiveId);
        o.setName(note);
        o.setMessage(message);
        o.setReminders(rList);
        return o;
    }

    @ReactMethod
    public void postponeReminder(int minutesCount, ReadableMap objective, int questId, String time) {
        if (getCurrentActivity() == null) {
            return;
        }
        ObjectiveJSON objectiveItem = getObjective(objective);
        Reminder reminder = null;

        // With reminders present, the first one whose time string equals the given time is
        // postponed. If none matches, nothing happens. With no reminders at all, a new reminder is
        // created instead.
        if (objectiveItem.getReminders().size() > 0) {
            for (int i = 0; i < objectiveItem.getReminders().size(); i++) {
                Reminder r = objectiveItem.getReminders().get(i);
                // The match is exact string equality, so "08:00" and "8:00" do not match.
                if (r.getTime().equals(time)) {
                    reminder = r;
                    break;
                }
            }

            if (reminder != null) {
                handleReminder(reminder);
                // handleReminder runs before the postpone, so the current notification is
                // dismissed, or the reminder marked taken, before the new alarm time is set.
                ReminderAlarmReceiver.postponeAlarm(reminder, minutesCount, getCurrentActivity());
            }
        } else {
            //Create a new Reminder based upon questID, objectiveID and Time.
            ReminderAlarmReceiver.createMedicationReminder(minutesCount, getQuest(questId), objectiveItem, getCurrentActivity(), time);
        }
    }

    @ReactMethod
    public void cancelReminder(ReadableMap r) {
        if (getCurrentActivity() == null) return;
        Reminder reminder = getReminder(r);
        handleReminder(reminder);
    }

    private void setReminderTaken(Reminder reminder) {
        // This uses getNextTime without a start time, unlike handleReminder, which passes today's
        // midnight.
        DateTime dtStart = reminder.getNextTime();
        DateTime now = DateTime.now(TimeZone.getDefault());
        // Only the day of the month is compared; when it matches today's, that next time in
        // milliseconds is stored as the reminder's last-taken time.
        if (dtStart.getDay() == now.getDay()) {
            long reminderTime = dtStart.getMilliseconds(TimeZone.getDefault());
            ReminderLocalStorage.setLastReminderTaken(getCurrentActivity(), reminder.getId(), reminderTime);
        }
    }

    /**
     * Computes the reminder time from today's midnight and compares it with now. For example, if
     * that gives 08:00 and it is 10:00, the shown notification is cancelled; at 07:00 the reminder
     * is marked taken instead.
     */
    private void handleReminder(Reminder reminder) {
        if (getCurrentActivity() == null) return;
        DateTime now = DateTime.now(TimeZone.getDefault());
        DateTime todayStartTime = new DateTime(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0, 0);
        DateTime dtStart = reminder.getNextTime(todayStartTime);
        if (now.getMilliseconds(TimeZone.getDefault()) > dtStart.getMilliseconds(TimeZone.getDefault())) {
            NotificationManager notificationManager = (NotificationManager) getCurrentActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the reminder's legacy id plus the scheduling service's
            // offset, matching how NotificationSchedulingService numbers its notifications.
            notificationManager.cancel(reminder.legacyGetId() + NotificationSchedulingService.NOTIFICATION_ID_OFFSET);
        } else {
            setReminderTaken(reminder);
        }
    }

    @Override
    public String getName() {
        return "MedicationRemindersModule";
    }
}
