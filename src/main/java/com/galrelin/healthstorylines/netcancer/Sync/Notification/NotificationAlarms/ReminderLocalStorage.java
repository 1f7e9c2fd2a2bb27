package com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrelin.healthstorylines.netcancer.R;

public class ReminderLocalStorage {

	private static void clearMetadata(Context context) {
		SharedPreferences prefs = getMetadataPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.apply();
	}

	/**
	 * Clears any relevant local storage that should not persist across usages or logins
	 * @param context
	 */
	public static void clear(Context context) {
		clearMetadata(context);
	}

	/**
	 * Track the last reminder alert automatically dismissed because "reminder taken" from taking actions on notifications
	 * @param context
	 * @param reminderId
	 * @param lastAlarmTime
	 */
	public static void setLastReminderTaken(Context context, long reminderId, long lastAlarmTime) {
		SharedPreferences prefs = getMetadataPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		// One key per reminder id: the prefix followed by the id.
		String lastTakenKey = context.getResources().getString(R.string.reminder_metadata_taken_key_prefix) + reminderId;
		editor.putLong(lastTakenKey, lastAlarmTime);
		editor.apply();
	}

	/**
	 * Check if a particular reminder alarm has previously been taken, but only the most recent instance of it can still be marked taken.
	 * When this is called it is validated and cleared so that it will only be automatically dismissed one time.
	 * @param context
	 * @param reminderId
	 * @param lastAlarmTime
	 * @return true if the stored taken time matches lastAlarmTime
	 */
	public static boolean isLastReminderTaken(Context context, long reminderId, long lastAlarmTime) {
		// Read-and-clear. A missing record reads as -1, which does not match here because
		// onReceive only calls this with a real alarm time.
		SharedPreferences prefs = getMetadataPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		String lastTakenKey = context.getResources().getString(R.string.reminder_metadata_taken_key_prefix) + reminderId;
		long lastTakenTime = prefs.getLong(lastTakenKey, -1);
		editor.remove(lastTakenKey);
		// apply writes asynchronously; the in-memory preferences change at once.
		editor.apply();
		return lastTakenTime == lastAlarmTime;
	}

	private static SharedPreferences getMetadataPrefs(Context context) {
		return context.getSharedPreferences(context.getResources().getString(R.string.reminder_metadata_pref), Context.MODE_PRIVATE);
	}
}
