/*
 * Schedules reminder alarms with AlarmManager and handles them when they fire. onReceive reads the
 * category, id and time extras, starts a wakeful notification service, queues a modal dialog in
 * ReminderQueue for medication, routine and healthy-moment categories, and re-arms repeating
 * alarms for their next time. updateAlarms compares the static in-memory reminder map with the
 * copy stored on disk, cancels alarms for removed or changed reminders, creates alarms for new or
 * changed ones, and writes the current map back. Each PendingIntent request code is chosen by the
 * caller: the reminder id, HEALTHY_MOMENT_REMINDER_ID, minus the id minus one for postponed
 * alarms, or -1 for one-off medication reminders. setReminders or loadLocalReminders fills the
 * static map that updateAlarms and onReceive read.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.google.gson.Gson;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Reminders;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPITools;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HealthyMomentJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ObjectiveJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.QuestJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ReminderList;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationBootReceiver;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.PostHealthyMomentRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.PostHealthyMomentRequestListener;
import com.galrelin.healthstorylines.netcancer.Utilities.Constants;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * When the alarm fires, this WakefulBroadcastReceiver receives the broadcast Intent
 * and then starts the NotificationSchedulingService.
 * The WakefulBroadcastReceiver keeps the device on until the NotificationSchedulingService
 * can complete its task.
 */
public class ReminderAlarmReceiver extends WakefulBroadcastReceiver {
	/**
	 * Shared by every receiver instance because it is static. Keys are reminder ids widened to
	 * long, so lookups must use a Long key.
	 */
	private static Map<Long,Reminder> mRemindersMap = new HashMap<Long,Reminder>();

	/**
	 * Used both as the request code of the healthy-moment alarm and as its reminder id extra, so
	 * cancelling id 0 cancels it.
	 */
	public static final int HEALTHY_MOMENT_REMINDER_ID = 0;
	/**
	 * Set by postponeAlarm and createMedicationReminder to mark one-off alarms that onReceive must
	 * not re-arm.
	 */
	public static final String REMINDER_NO_REPEAT = "hs.scc.com.hs.NotificationsExtra.NO_REPEAT";
	public static final String REMINDER_TYPE_HEALTHY_MOMENT = "REMINDER_TYPE_HEALTHY_MOMENT";
	public static final String REMINDER_TYPE_MEDICATION_REMINDER = "REMINDER_TYPE_MEDICATION_REMINDER";
	/**
	 * Fire time in epoch milliseconds, written by createNewAlarm and compared by onReceive against
	 * the stored "taken" marker.
	 */
	public static final String REMINDER_TIME = "REMINDER_TIME";

    @Override
    public void onReceive(Context context, Intent intent) {

		Bundle extras = intent.getExtras();

		String categoryName = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			categoryName = extras.getString(context.getString(R.string.notifications_action_extra_reminder_category_name), null);
		}
		String medicationCategory = context.getString(R.string.medication_category);
		String healthyMomentCategory = context.getString(R.string.notifications_action_extra_reminder_category_healthy_moment);
		String routineCategory = context.getString(R.string.routine_category);

		boolean noRepeat = extras.getBoolean(REMINDER_NO_REPEAT, false);

		// A value of -1 means the extra is absent; the rescheduling step at the end runs only when
		// both the time and the id are non-negative.
		int reminderTime = extras.getInt(context.getString(R.string.notifications_action_extra_reminder_time), -1);
		int reminderId = extras.getInt(context.getString(R.string.notifications_action_extra_reminder_id), -1);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// The default of true applies when the preference was never written.
		if (prefs.getBoolean(context.getString(R.string.prefs_reminders_enable_key), true)) {
			return;
		}

		if (categoryName.equals(medicationCategory) || categoryName.equals(routineCategory)) {
			final Intent dialogIntent = ReminderActionIntentGenerator.medicationDialogIntent(context, extras);
			if (dialogIntent != null) {
				long reminderTimeMsec = extras.getLong(REMINDER_TIME, -1);
				// With no REMINDER_TIME extra the alarm counts as unaddressed. Otherwise
				// isLastReminderTaken compares and clears the stored marker. For example, a marker
				// of 1000 for id 7 suppresses the alarm firing at 1000 once, and the next firing
				// shows normally.
				boolean alreadyAddressed = (reminderTimeMsec == -1 ? false : ReminderLocalStorage.isLastReminderTaken(context, reminderId, reminderTimeMsec));
				if (!alreadyAddressed) {
					// The dismiss action is put into the extras before they are copied, so the
					// notification intent and the dialog intent both carry it.
					extras.putString("hs.scc.com.hs.NotificationsExtra.DISMISS_ACTION", medicationCategory);
					intent.putExtras(extras);
					notifyReminder(context, intent);

					dialogIntent.putExtras(extras);

					// A queued dialog with the same reminder id is replaced. The dialog starts
					// only when no other modal dialog is active.
					ReminderQueue queue = ReminderQueue.getInstance();
					queue.queue(reminderId, REMINDER_TYPE_MEDICATION_REMINDER, dialogIntent);
					queue.showIfNotAlreadyOpen(context);
				}
			}
			else {
				// When no dialog intent can be built, the user still gets the notification.
				showToastAndNotify(context, intent);
			}
		} else if (categoryName.equals(healthyMomentCategory)) {
			// Asks the sync service, by broadcast, to refresh core structures and responses.
			context.sendBroadcast(new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_SYNC_CORE_STRUCTURES"));
			context.sendBroadcast(new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_SYNC_RESPONSES"));

			if (prefs.getBoolean(context.getString(R.string.prefs_healthy_moment_enable_key), true)) {
				// Shows the healthy moment dialog once the post request has been handled.
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						// Gson returns null for a null JSON string, so an unset preference skips
						// the dialog through the null check below.
						SharedPreferences healthyMomentPreferences = context.getSharedPreferences(context.getString(R.string.healthy_moment_shared_pref), Context.MODE_PRIVATE);
						String currentHealthyMomentJson = healthyMomentPreferences.getString(context.getString(R.string.healthy_moment_shared_pref_json), null);
						HealthyMomentJSON healthyMomentJson = new Gson().fromJson(currentHealthyMomentJson, HealthyMomentJSON.class);
						if (healthyMomentJson != null && healthyMomentJson.isValid()) {
							final Intent dialogIntent = ReminderActionIntentGenerator.healthyMomentIntent(context);
							if (dialogIntent != null) {
								extras.putString("hs.scc.com.hs.NotificationsExtra.DISMISS_ACTION", healthyMomentCategory);
								intent.putExtras(extras);
								// The qualified this is needed because this code runs inside the
								// anonymous Runnable.
								ReminderAlarmReceiver.this.notifyReminder(context, intent);

								dialogIntent.putExtras(extras);

								ReminderQueue queue = ReminderQueue.getInstance();
								queue.queue(reminderId, REMINDER_TYPE_HEALTHY_MOMENT, dialogIntent);
								queue.showIfNotAlreadyOpen(context);
							}
						}

					}
				};
				PostHealthyMomentRequest healthyMomentRequest = new PostHealthyMomentRequest();
				// The listener receives the runnable, so the dialog is decided only after the post
				// request completes.
				NotificationSyncService.SPICE_MANAGER.execute(healthyMomentRequest, "json", -1L, new PostHealthyMomentRequestListener(context, runnable));
			}
		} else {
			showToastAndNotify(context, intent);
		}

		// Now reset this alarm to go off the next day,
		// if this is not a no-repeat alarm.
		if (reminderTime >= 0 && reminderId >= 0 && !noRepeat) {
			DateTime nextTime;

			// Reads the static map first and falls back to the disk copy when the map is null or
			// empty.
			Map<Long, Reminder> currentReminders = mRemindersMap;

			if (currentReminders == null || currentReminders.isEmpty()) {
				// Probably just booted and activity not launched yet.  Get reminder data from disk.
				currentReminders = Reminders.readRemindersMapFromDisk(context);
			}

			// The cast is needed because a boxed Integer key would never equal the map's Long
			// keys.
			Reminder reminder = currentReminders.get((long) reminderId);
			if (reminder != null) {
				nextTime = reminder.getNextTime();
				if (nextTime != null) {
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// The received intent is reused with all its extras. The same request code and
					// FLAG_UPDATE_CURRENT make this replace the alarm that just fired.
					createNewAlarm(context, intent, nextTime, reminderId, alarmManager);
				}
			} else {
				// The healthy-moment alarm is not in the reminder map, so it is rescheduled from
				// its preferences instead.
				if (categoryName.equals(healthyMomentCategory)) {
					setupHealthyMomentAlarm(context);
				}
			}
		}
	}

	/**
	 * Only posts the notification; it shows no dialog.
	 */
	private void showToastAndNotify(Context context, Intent intent) {
		intent.getStringExtra(context.getString(R.string.notifications_action_extra_reminder_notes));
		notifyReminder(context, intent);
	}

	/**
	 * startWakefulService keeps a wake lock held until the started service reports that it has
	 * finished the intent.
	 */
	private void notifyReminder(Context context, Intent intent) {
		Intent appIntent = new Intent(context, NotificationSchedulingService.class);
		appIntent.putExtras(intent.getExtras());
		startWakefulService(context, appIntent);
	}

	/**
	 * Rebuilds alarms from the difference between the static map and the disk table. For example,
	 * stored {1,2,3} and current {2,3,4} give delete {1}, create {4} and update {2,3}, and
	 * unchanged entries are then dropped from the update set.
	 */
	public void updateAlarms(Context context) {
		if (mRemindersMap == null) {
			return;
		}

		Map<Long, Reminder> storedRemindersMap = Reminders.readRemindersMapFromDisk(context);

		Set<Long> storedKeySet = storedRemindersMap.keySet();
		Map<Long, Reminder> currentRemindersMap = mRemindersMap;
		Set<Long> currentKeySet = currentRemindersMap.keySet();

		// Ids stored on disk but no longer current.
		Set<Long> deleteSet = new TreeSet<Long>(storedKeySet);
		deleteSet.removeAll(currentKeySet);

		// Ids that are current but not yet stored.
		Set<Long> createSet = new TreeSet<Long>(currentKeySet);
		createSet.removeAll(storedKeySet);

		// Ids present in both maps.
		Set<Long> updateSet = new TreeSet<Long>(storedKeySet);
		updateSet.removeAll(deleteSet);
		updateSet.removeAll(createSet);

		// Actually remove items on updateSet that are not changed.
		Iterator<Long> iterator = updateSet.iterator();
		while (iterator.hasNext()) {
			Long id = iterator.next();
			Reminder currentReminder = currentRemindersMap.get(id);
			// Both get calls are non-null here because the update set holds only keys found in
			// both maps.
			if (!storedRemindersMap.get(id).isUpdated(currentReminder)) {
				iterator.remove();
			}
		}

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Changed reminders are cancelled here and then recreated below, together with the new
		// ones.
		deleteSet.addAll(updateSet);
		for (Long reminderId : deleteSet) {
			cancelAlarm(context, alarmManager, reminderId);
		}

		////////////////////////////////////////////////////////////////////////////////
		// Since we are deleting and creating alarms for updated reminders, combine
		// create set and update set.
		////////////////////////////////////////////////////////////////////////////////
		List<Long> reminderIds = new ArrayList<Long>();
		reminderIds.addAll(createSet);
		reminderIds.addAll(updateSet);

		// currentRemindersMap contains all reminders that need alarms created.
		List<Reminder> reminders = getReminders(reminderIds, currentRemindersMap);

		// getReminders returns null only for null arguments.
		if (reminders == null) {
			return;
		}

		for (Reminder reminder : reminders) {

			Intent intent = new Intent(context, ReminderAlarmReceiver.class);
			Bundle bundle = new Bundle();

			// TODO: Confirm that question type is reminder type.
			String subtitle = "";
			String notes = "";
			String displayName = reminder.getDisplayName();
			String categoryName = reminder.getCategoryName();

			String timeString = "" + Constants.convertToTime(reminder.getTime());

			// Builds the display text. For category "Medication", name "Aspirin" and time string
			// T, notes is "Aspirin @ T" and subtitle is "Medication @ T\nAspirin". A name that
			// already contains "@" leaves notes empty.
			if (reminder.isAsNeededReminder()) {
				subtitle = categoryName + " - As Needed\n" + displayName;
				notes = displayName + " - As Needed";
			} else {

				if (categoryName.equals("Medication") || categoryName.equals("Routine")) {
					if (displayName.indexOf("@") == -1)
						notes = displayName + " @ " + timeString;
				}

				subtitle = categoryName + " @ " + timeString + "\n" + displayName;
			}

			bundle.putString(context.getString(R.string.notification_action_extra_reminder_subtitle), subtitle);
			bundle.putString(context.getString(R.string.notifications_action_extra_reminder_notes), notes);

			bundle.putString(context.getString(R.string.notifications_action_type), context.getString(R.string.notifications_action_type_reminder));
			bundle.putInt(context.getString(R.string.notifications_action_extra_reminder_quest_id), reminder.legacyGetQuestId());
			bundle.putInt(context.getString(R.string.notifications_action_extra_reminder_objective_id), reminder.legacyObjectiveId());
			// The same legacy id is also the request code passed to createNewAlarm, so cancelAlarm
			// can find the alarm by this id.
			bundle.putInt(context.getString(R.string.notifications_action_extra_reminder_id), reminder.legacyGetId());
			bundle.putInt(context.getString(R.string.notifications_action_extra_reminder_time), reminder.legacyGetTime());
			bundle.putString(context.getString(R.string.notifications_action_extra_reminder_category_name), reminder.getCategoryName());

			intent.putExtras(bundle);

			DateTime nextTime = reminder.getNextTime();
			// A reminder with no next time gets no alarm but is still written to disk below.
			if (nextTime != null) {
				createNewAlarm(context, intent, nextTime, reminder.legacyGetId(), alarmManager);
			}
		}

		// The provider replaces the whole table, so every current reminder is written.
		Reminders.bulkInsertReminders(context, new ArrayList<Reminder>(currentRemindersMap.values()));

		// The boot receiver is enabled whenever alarms are set, and cancelAlarms disables it
		// again.
		ComponentName receiver = new ComponentName(context, NotificationBootReceiver.class);
		PackageManager packageManager = context.getPackageManager();
		packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * Get reminders based on the list of ids and map containing the reminders.
	 *
	 * @param reminderIds
	 * @param remindersMap
	 * @return List of reminders matching the ids or null.
	 */
	private List<Reminder> getReminders(List<Long> reminderIds, Map<Long, Reminder> remindersMap) {
		// Ids missing from the map are skipped rather than added as null entries.
		if (reminderIds == null || remindersMap == null) {
			return null;
		}

		List<Reminder> reminders = new ArrayList<Reminder>();

		for (Long reminderId : reminderIds) {
			Reminder reminder = remindersMap.get(reminderId);
			if (reminder != null) {
				reminders.add(reminder);
			}
		}

		return reminders;
	}

    // If the reminder specified is repeating and time is not -1 then the original intent will be reused for
    // next reminder.
    public static void createNewAlarm(Context context, Intent intent, DateTime nextTime, int id, AlarmManager alarmManager) {
        // The action must match the one cancelAlarm sets, because AlarmManager matches a
        // PendingIntent by its request code and Intent.filterEquals, not by extras.
        intent.setAction(context.getString(R.string.action_hs_reminder));
		// The DateTime is taken as wall-clock time in the device's default time zone.
		long time = nextTime.getMilliseconds(TimeZone.getDefault());

		intent.putExtra(REMINDER_TIME, time);

        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // From KitKat on, plain set may batch or defer delivery, so setExact is used to fire at
        // the stated time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, alarmIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent);
		}
	}

	/**
	 * Cancels every reminder alarm stored on disk, empties the reminder table, cancels the
	 * healthy-moment alarm, and stops the boot receiver from starting the service.
	 */
	public void cancelAlarms(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null) {
			Map<Long, Reminder> remindersMap = Reminders.readRemindersMapFromDisk(context);
			if (remindersMap != null) {
				for (Reminder reminder : remindersMap.values()) {
					cancelAlarm(context, alarmManager, reminder.legacyGetId());
				}
			}
			Reminders.deleteAll(context);
		}

		// The healthy-moment alarm is cancelled on its own because it is not part of the reminder
		// table.
		cancelAlarm(context, alarmManager, HEALTHY_MOMENT_REMINDER_ID);

		// Disable receiver from starting service on boot.
		ComponentName receiver = new ComponentName(context, NotificationBootReceiver.class);
		PackageManager packageManager = context.getPackageManager();
		packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * Cancels the alarm for this id twice, once with an intent that carries the reminder action
	 * and once with an intent that has no action. Each intent matches only PendingIntents whose
	 * intent has the same action.
	 */
	public void cancelAlarm(Context context, AlarmManager alarmManager, long reminderId) {
		Intent intent = new Intent(context, ReminderAlarmReceiver.class);
		intent.setAction(context.getString(R.string.action_hs_reminder));
		cancelAlarm(context, alarmManager, intent, reminderId);

		// Cancel the old intent if it exists.
		cancelAlarm(context, alarmManager, new Intent(context, ReminderAlarmReceiver.class), reminderId);
	}

	private void cancelAlarm(Context context, AlarmManager alarmManager, Intent intent, long reminderId) {
		// The long id is narrowed to the int request code that createNewAlarm was given.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) reminderId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Clears the target map in place and keys each reminder by its legacy id. A later reminder
	 * with a duplicate id replaces the earlier one.
	 */
	private void getRemindersMap(ReminderList reminderList, Map<Long, Reminder> remindersMap) {
		remindersMap.clear();
		for (Reminder reminder : reminderList) {
			remindersMap.put((long) reminder.legacyGetId(), reminder);
		}
	}

	/**
	 * cancelAlarms deletes the disk table before updateAlarms runs, so updateAlarms treats every
	 * in-memory reminder as new, schedules it and writes it back.
	 */
	public void loadLocalReminders(Context context) {
		// Put reminders into static memory for later use.
		mRemindersMap = Reminders.readRemindersMapFromDisk(context);

		// Cancel then load all alarms from disk depending on the reminders preference.
		cancelAlarms(context);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean enabled = prefs.getBoolean(context.getString(R.string.prefs_reminders_enable_key), true);

		if (!enabled) {
			updateAlarms(context);
		}
	}

	/**
	 * Replaces the contents of the shared static map without swapping the map object.
	 */
	public void setReminders(ReminderList reminders) {
		getRemindersMap(reminders, mRemindersMap);
	}

	/**
	 * Schedules the next daily healthy-moment alarm. The time comes from its preferences, or from
	 * the integer resource when unset. The intent does not set REMINDER_NO_REPEAT, so onReceive
	 * re-arms it each time it fires.
	 */
	public void setupHealthyMomentAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		SharedPreferences healthyMomentPreferences = context.getSharedPreferences(context.getResources().getString(R.string.healthy_moment_shared_pref), Context.MODE_PRIVATE);
		int timeVal = healthyMomentPreferences.getInt(context.getResources().getString(R.string.healthy_moment_shared_pref_time), context.getResources().getInteger(R.integer.healthy_moment_time));
		Intent intent = new Intent(context, ReminderAlarmReceiver.class);

		Bundle bundle = new Bundle();
		bundle.putString(context.getString(R.string.notifications_action_extra_reminder_notes), context.getString(R.string.healthy_moment_dialog_title));
		bundle.putString(context.getString(R.string.notifications_action_type), context.getString(R.string.notifications_action_type_healthy_moment));
		bundle.putInt(context.getString(R.string.notifications_action_extra_reminder_time), timeVal);
		bundle.putString(context.getString(R.string.notifications_action_extra_reminder_category_name), context.getString(R.string.notifications_action_extra_reminder_category_healthy_moment));
		bundle.putInt(context.getString(R.string.notifications_action_extra_reminder_id), HEALTHY_MOMENT_REMINDER_ID);
        intent.putExtras(bundle);

        DateTime dt = HSAPITools.parseTime(String.valueOf(timeVal));
        createNewAlarm(context, intent , Reminder.getNextDailyTime(DateTime.now(TimeZone.getDefault()), dt), HEALTHY_MOMENT_REMINDER_ID, alarmManager);
    }

	/**
	 * Sets a one-off alarm postponeTime minutes from now, carrying the same extras updateAlarms
	 * builds plus REMINDER_NO_REPEAT.
	 */
	public static void postponeAlarm (Reminder reminder, int postponeTime, Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		String notes = "";
		String subtitle = "";
		Intent intent = new Intent(context, ReminderAlarmReceiver.class);
		Bundle bundle = new Bundle();
		String displayName = reminder.getDisplayName();
		String categoryName = reminder.getCategoryName();
		String timeString = "" + Constants.convertToTime(reminder.getTime());
		if (reminder.isAsNeededReminder()) {
			subtitle = categoryName + " - As Needed\n" + displayName;
			notes = displayName + " - As Needed";
		} else if (categoryName.equals("Medication") || categoryName.equals("Routine")) {
			if (displayName.indexOf("@") == -1)
				notes = displayName + " @ " + timeString;
			subtitle = categoryName + " @ " + timeString + "\n" + displayName;
		} else {
			subtitle = categoryName + " @ " + timeString + "\n" + displayName;
		}
		bundle.putString(context.getString(R.string.notification_action_extra_reminder_subtitle), subtitle);
		bundle.putString(context.getString(R.string.notifications_action_extra_reminder_notes), notes);
		bundle.putString(context.getString(R.string.notifications_action_type), context.getString(R.string.notifications_action_type_reminder));
		bundle.putInt(context.getString(R.string.notifications_action_extra_reminder_quest_id), reminder.legacyGetQuestId());
		bundle.putInt(context.getString(R.string.notifications_action_extra_reminder_objective_id), reminder.legacyObjectiveId());
		bundle.putInt(context.getString(R.string.notifications_action_extra_reminder_id), reminder.legacyGetId());
		bundle.putInt(context.getString(R.string.notifications_action_extra_reminder_time), reminder.legacyGetTime());
		bundle.putString(context.getString(R.string.notifications_action_extra_reminder_category_name), reminder.getCategoryName());
		bundle.putBoolean(ReminderAlarmReceiver.REMINDER_NO_REPEAT, true);
		intent.putExtras(bundle);
		// The fifth argument of plus is minutes; Spillover lets the result roll into the next hour
		// or day.
		DateTime postponeTimeDate = DateTime.now(TimeZone.getDefault()).plus(0, 0, 0, 0, postponeTime, 0, 0, DateTime.DayOverflow.Spillover);
		// The request code -id-1 keeps the postponed alarm apart from the daily one with request
		// code id. For example, id 5 gives -6 and id 0 gives -1.
		createNewAlarm(context, intent, postponeTimeDate, -reminder.legacyGetId() - 1, alarmManager);
	}

    /**
     * Sets a one-off medication alarm reminderDelayMinutes from now, with no reminder id or time
     * extras, so onReceive never reschedules it. A "No-reminder" schedule also adds the as-needed
     * message and flag.
     */
    public static void createMedicationReminder (int reminderDelayMinutes, QuestJSON questJSON, ObjectiveJSON objectiveJSON, Context context, String schedule) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ReminderAlarmReceiver.class);

        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.notifications_action_type), context.getString(R.string.notifications_action_type_reminder));
        bundle.putInt(context.getString(R.string.notifications_action_extra_reminder_quest_id), (int) questJSON.getId());
        bundle.putInt(context.getString(R.string.notifications_action_extra_reminder_objective_id), (int) objectiveJSON.getId());
        bundle.putString(context.getString(R.string.notifications_action_extra_reminder_category_name), context.getString(R.string.medication_category));
        bundle.putBoolean(ReminderAlarmReceiver.REMINDER_NO_REPEAT, true);
        if (schedule.equals("No-reminder")) {
            bundle.putString("as_needed_message", objectiveJSON.getMessage());
            bundle.putBoolean("as_needed_reminder", true);
        }
        intent.putExtras(bundle);
        DateTime reminderTime = DateTime.now(TimeZone.getDefault()).plus(0, 0, 0, 0, reminderDelayMinutes, 0, 0, DateTime.DayOverflow.Spillover);
        // Every call uses request code -1 with the same intent filter, so a new call replaces the
        // medication alarm still pending from an earlier call.
        createNewAlarm(context, intent, reminderTime, -1, alarmManager);
    }

}
