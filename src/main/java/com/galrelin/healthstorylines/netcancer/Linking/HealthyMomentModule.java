/*
 * Lets React Native code turn the healthy-moment feature on and off, set its time, and cancel or
 * rebuild reminder alarms. Each method writes a preference and then, if needed, cancels or re-arms
 * alarms through a fresh ReminderAlarmReceiver bound to the current activity. The enable flags go
 * to default shared preferences, and the time goes to a separate named preference file. The inner
 * receiver forwards a showHealthyMoment flag to JS as the HealthyMomentEvent device event, whose
 * name getConstants also publishes.
 */
package com.galrelin.healthstorylines.netcancer.Linking;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class HealthyMomentModule extends ReactContextBaseJavaModule {

    /**
     * Kept so the inner LocalBroadcastReceiver, a non-static inner class, can reach the JS event
     * emitter of this module's context.
     */
    private ReactContext mReactContext;

    public HealthyMomentModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // The constant maps the event name to itself, so JS can subscribe with exactly the string
        // the receiver emits.
        final Map<String, Object> map = new HashMap<>();
        map.put("HealthyMomentEvent", "HealthyMomentEvent");
        return map;
    }

    /**
     * Change the status of healthy moment when user changes the healthy moment preference option.
     */
    @ReactMethod
    public void changeHealthyMomentStatus (boolean status) {
        // This method does not check for an activity, because it only needs the application
        // context; it writes no alarms, only the flag.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(getReactApplicationContext().getString(R.string.prefs_healthy_moment_enable_key), status);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            editor.apply();
    }

    /**
     * Change the time of healthy moment when user changes the time.
     */
    @ReactMethod
    public void changeHealthyMomentTime(int time) {
        Log.e("changeHMT: ", time+"");
        if (getCurrentActivity() == null) return;

        // The time is stored in a named private preference file, not in the default preferences
        // that hold the enable flags.
        SharedPreferences sharedPref = getCurrentActivity().getSharedPreferences(getCurrentActivity().getResources().getString(R.string.healthy_moment_shared_pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(getCurrentActivity().getResources().getString(R.string.healthy_moment_shared_pref_time), time);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            editor.apply();

        AlarmManager alarmManager = (AlarmManager) getCurrentActivity().getSystemService(Context.ALARM_SERVICE);
        ReminderAlarmReceiver reminderAlarmReceiver = new ReminderAlarmReceiver();
        // The existing healthy-moment alarm, identified by 0L as in cancelHealthMoment, is
        // cancelled before a new one is set up, so changing the time does not leave the old alarm
        // armed.
        reminderAlarmReceiver.cancelAlarm(getCurrentActivity(), alarmManager, 0L);
        reminderAlarmReceiver.setupHealthyMomentAlarm(getCurrentActivity());
    }

    /**
     * Store the reminders preference and cancel all the reminder alarms.
     */
    @ReactMethod
    public void cancelAllAlarms() {
        if (getCurrentActivity() == null) return;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        // This stores true under the reminders key; refreshAlarms stores false under the same key.
        editor.putBoolean(getReactApplicationContext().getString(R.string.prefs_reminders_enable_key), true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            editor.apply();

        ReminderAlarmReceiver reminderAlarmReceiver = new ReminderAlarmReceiver();
        // cancelAlarms runs after the preference edit has been queued.
        reminderAlarmReceiver.cancelAlarms(getCurrentActivity());
    }

    @ReactMethod
    public void cancelHealthMoment () {
        if (getCurrentActivity() == null) return;
        AlarmManager alarmManager = (AlarmManager) getCurrentActivity().getSystemService(Context.ALARM_SERVICE);
        ReminderAlarmReceiver reminderAlarmReceiver = new ReminderAlarmReceiver();
        // Only the alarm identified by 0L is cancelled; no preference is changed, so a later
        // refreshAlarms arms it again.
        reminderAlarmReceiver.cancelAlarm(getCurrentActivity(), alarmManager, 0L);
    }

    /**
     * Refresh the healthy moment alarm and the reminder alarms.
     */
    @ReactMethod
    public void refreshAlarms() {
        if (getCurrentActivity() == null) return;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        // Both flags are set in one edit before any alarm work, and the healthy-moment alarm is
        // set up before updateAlarms runs.
        editor.putBoolean(getReactApplicationContext().getString(R.string.prefs_reminders_enable_key), false);
        editor.putBoolean(getReactApplicationContext().getString(R.string.prefs_healthy_moment_enable_key), true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            editor.apply();

        AlarmManager alarmManager = (AlarmManager) getCurrentActivity().getSystemService(Context.ALARM_SERVICE);
        ReminderAlarmReceiver rem = new ReminderAlarmReceiver();
        rem.setupHealthyMomentAlarm(getCurrentActivity());
        rem.updateAlarms(getCurrentActivity());
    }

    @Override
    public String getName() {return "HealthyMomentModule";}

    /**
     * No filter is set here: whatever code registers this receiver decides which broadcasts reach
     * it.
     */
    public class LocalBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing extra reads as false, so JS receives false instead of no event.
            boolean showMoment = intent.getBooleanExtra("showHealthyMoment", false);

            if(mReactContext != null) {
                mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("HealthyMomentEvent", showMoment);
            }
        }
    }
}
