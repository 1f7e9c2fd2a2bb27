package com.galrelin.healthstorylines.netcancer.Ui.Settings;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPITools;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;

import hirondelle.date4j.DateTime;

/**
 * Preferences fragment inflates an options layout and adds the healthy moment time,
 * vibration and ringtone preferences to it
 * Part of the Settings PreferenceActivity
 */
public class PreferencesFragment extends PreferenceFragment {

    // Time values of the healthy moment alarm
    int mCurrentHour;
    int mCurrentMinute;

    // Preference items referenced in settings window
    Preference mHealthyMomentPref;
    RingtonePreference mMedicationRingtonePref;
    RingtonePreference mNotificationRingtonePref;
    SwitchPreference   mMedicationVibrationPref;
    SwitchPreference   mNotificationVibrationPref;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This XML must hold every category and key looked up below, or findPreference returns
        // null and the remove and add calls throw.
        addPreferencesFromResource(R.xml.authenticator_preferences);

        // Get time of daily wellness check-in reminder alarm (healthy moment)
        SharedPreferences hmPrefs = getActivity().getSharedPreferences(
                getActivity().getResources().getString(R.string.healthy_moment_shared_pref), Context.MODE_PRIVATE
        );
        // Falls back to the resource default when no time has been saved. The integer format is
        // the one shared by HSAPITools.parseTime and toTimeInteger.
        int healthMomentTime = hmPrefs.getInt(
            getActivity().getResources().getString(R.string.healthy_moment_shared_pref_time), 
            getActivity().getResources().getInteger(R.integer.healthy_moment_time)
        );
        DateTime healthyMomentTime = HSAPITools.parseTime(String.valueOf(healthMomentTime));
        mCurrentHour = healthyMomentTime.getHour();
        mCurrentMinute = healthyMomentTime.getMinute();

        // Remove Target Server selection from the UI
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.prefs_general_category));
        ListPreference targetServer = (ListPreference) findPreference(getString(R.string.prefs_server_target_key));
        // Only hides the server choice in the list; any value already stored under its key is not
        // touched here.
        category.removePreference(targetServer);

        // Add Healthy Moment Time preference
        mHealthyMomentPref =
                findPreference(getString(R.string.prefs_healthy_moment_set_time_key));
        // The summary follows the device's 12/24-hour setting at the time the screen opens.
        mHealthyMomentPref.setSummary(timeToString(mCurrentHour, mCurrentMinute,
                android.text.format.DateFormat.is24HourFormat(getActivity())));
        mHealthyMomentPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog opens at the fields' current time, so after a change it shows the
                // newly chosen time.
                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hour, int minute) {
                                // The fields are stored before saving, so the next dialog and the
                                // summary agree.
                                mCurrentHour = hour;
                                mCurrentMinute = minute;
                                setNewTime(mCurrentHour, mCurrentMinute,
                                        android.text.format.DateFormat.is24HourFormat(getActivity()));
                            }
                        },
                        mCurrentHour,
                        mCurrentMinute,
                        DateFormat.is24HourFormat(getActivity())
                );
                timePickerDialog.show();
                return true;
            }
        });

        // Add Medication reminder notification options
        category = (PreferenceCategory) findPreference(getString(R.string.prefs_medication_reminder_category_key));
        // These switches and ringtone items are built in code, so their stored values depend only
        // on the keys passed here.
        mMedicationVibrationPref = setupVibrationPrefs(
                getString(R.string.prefs_medication_reminder_vibration_key),
                getString(R.string.prefs_medication_reminder_vibration_title));
        mMedicationRingtonePref = setupRingtonePrefs(
                getString(R.string.prefs_medication_reminder_ringtone_key),
                getString(R.string.prefs_medication_reminder_ringtone_title));
        category.addPreference(mMedicationVibrationPref);
        category.addPreference(mMedicationRingtonePref);

        // Add general notification options
        category = (PreferenceCategory) findPreference(getString(R.string.prefs_notification_category_key));
        mNotificationVibrationPref = setupVibrationPrefs(
                getString(R.string.prefs_notification_vibration_key),
                getString(R.string.prefs_notification_vibration_title));
        mNotificationRingtonePref = setupRingtonePrefs(
                getString(R.string.prefs_notification_ringtone_key),
                getString(R.string.prefs_notification_ringtone_title));
        category.addPreference(mNotificationVibrationPref);
        category.addPreference(mNotificationRingtonePref);

    }

    /**
     * Sets up vibration preferences (appears in the app as a Switch) with provided key and title
     * @param key define key is passed in
     * @param title string title is passed in
     * @return a SwitchPreference
     */
    public SwitchPreference setupVibrationPrefs(String key, String title) {
        final SwitchPreference vibrationPref = new SwitchPreference(getActivity());
        vibrationPref.setKey(key);
        vibrationPref.setTitle(title);
        // Used only when nothing is stored yet under the key, so vibration starts out on.
        vibrationPref.setDefaultValue(true);
        return vibrationPref;
    }

    /**
     * Sets up ring tone preference (appears in the app as a ring tone selection item)
     * Also attaches a listener to it
     * @param key String is passed in
     * @param ttl String is passed in, title to the Ringtone Preference
     * @return RingtonePreference
     */
    public RingtonePreference setupRingtonePrefs(final String key, String ttl) {
        // Set up sound for notification
        final RingtonePreference soundPref = new RingtonePreference(getActivity());
        soundPref.setKey(key);
        soundPref.setTitle(ttl);
        // The picker offers "Default" and "Silent" entries as well as the sounds.
        soundPref.setShowDefault(true);
        soundPref.setShowSilent(true);
        soundPref.setRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
        soundPref.setPersistent(true);
        soundPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The choice is written by hand to the default shared preferences under the same
                // key.
                SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                e.putString(key, (String)newValue);
                e.apply();
                // Returning false stops the preference from storing the value itself; the write
                // above is the only one.
                return false;
            }
        } );
        return soundPref;
    }

    /**
     * Helper function which converts time from its primitive components to string format
     * @param h - hour integer
     * @param m - minute integer
     * @param hr24 - true if 24hour format
     * @return A string formatted time
     */
    private String timeToString(int h, int m, boolean hr24) {
        // Examples: (7, 5, 24h) gives "07:05"; (0, 5, 12h) gives "12:05 AM"; (12, 30) gives "12:30
        // PM"; (13, 0) gives "1:00 PM". Hours are padded only in 24-hour form.
        String minutes = (m < 10) ? "0" + m : String.valueOf(m);
        if (hr24) {
            String hours = (h < 10) ? "0" + h : h + "";
            return hours + ":" + minutes;
        } else {
            // Noon stays 12 PM, and later hours drop by 12.
            if (h >= 12) {
                int tempH = (h > 12) ? h - 12 : h;
                return tempH + ":" + minutes + " PM";
            } else {
                // Midnight shows as 12 AM.
                int tempH = (h == 0) ? 12 : h;
                return tempH + ":" + minutes + " AM";
            }
        }
    }

    /**
     * Save the new health moment time to disk and re-set the alarm
     * @param h
     * @param m
     * @param hr24
     */
    private void setNewTime(int h, int m, boolean hr24) {
        // Update the summary text
        mHealthyMomentPref.setSummary(timeToString(h, m, hr24));

        // Save the time in preferences
        SharedPreferences prefs = getActivity().getSharedPreferences(
                getActivity().getResources().getString(
                R.string.healthy_moment_shared_pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // toTimeInteger takes the minute first, then the hour.
        editor.putInt(getActivity().getResources().getString(R.string.healthy_moment_shared_pref_time),
                HSAPITools.toTimeInteger(m, h));
        // apply() writes to disk in the background, but the in-memory value is updated at once, so
        // readers in this process see the new time.
        editor.apply();

        // Re-set the alarm using the new time
        AlarmManager alarmM = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        ReminderAlarmReceiver reminderAlarm = new ReminderAlarmReceiver();
        // The old alarm is cancelled before the new one is set up from the saved time.
        reminderAlarm.cancelAlarm(getActivity(), alarmM, 0L);
        reminderAlarm.setupHealthyMomentAlarm(getActivity());
    }

}
