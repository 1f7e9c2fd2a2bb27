/*
 * Represents a reminder tied to a quest and objective, built either by Gson from JSON keys named
 * in Fields or from the current row of a database Cursor. The twelve constructor-set fields are
 * final, while report_type and user_id stay public and mutable. isUpdated compares note, time and
 * quest id to detect a change. getNextTime parses the stored time with HSAPITools.parseTime and
 * picks one static helper by repeat type. Each helper computes the next occurrence relative to a
 * supplied "now", using date4j DateTime and the default time zone. The legacy accessors narrow
 * boxed values to int, using sentinels for null.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Reminders;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPITools;

import hirondelle.date4j.DateTime;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

public class Reminder implements Serializable {
    public static class Fields {
        public static final String ID = "id";
        public static final String USER_ID = "user_id";
        public static final String QUEST_ID = "quest_id";
        public static final String OBJECTIVE_ID = "objective_id";
        public static final String NOTE = "note";
        public static final String TIME = "time";
        public static final String REPEAT = "repeat";
        public static final String REPEAT_TYPE = "repeat_type";
        public static final String START_DATE = "start_date";
        public static final String END_DATE = "end_date";
        public static final String CATEGORY_NAME = "category_name";
        public static final String DAY_NUMBER = "day_number";
        public static final String DISPLAY_NAME = "display_name";
        public static final String REPORT_TYPE = "report_type";
    }

    /**
     * Repeat-type values compared with case-sensitive equals by the is*Reminder checks; any other
     * value, including null, makes getNextTime return null.
     */
    public static final String REPEAT_TYPE_DAILY = "daily";
    public static final String REPEAT_TYPE_MONTHLY = "monthly";
    public static final String REPEAT_TYPE_WEEKLY = "weekly";
    public static final String REPEAT_TYPE_INTERVAL = "interval";
    public static final String REPEAT_TYPE_AS_NEEDED = "asNeeded";

    @SerializedName(Fields.ID)
    private final Long mId;

    @SerializedName(Fields.QUEST_ID)
    private final Long mQuestId;

    @SerializedName(Fields.OBJECTIVE_ID)
    private final Long mObjectiveId;

    @SerializedName(Fields.NOTE)
    private final String mNote;

    @SerializedName(Fields.TIME)
    private final String mTime;

    @SerializedName(Fields.REPEAT)
    private final Boolean mRepeat;

    @SerializedName(Fields.REPEAT_TYPE)
    private final String mRepeatType;

    @SerializedName(Fields.START_DATE)
    private final String mStartDate;

    @SerializedName(Fields.END_DATE)
    private final String mEndDate;

    @SerializedName(Fields.CATEGORY_NAME)
    private final String mCategoryName;

    @SerializedName(Fields.DAY_NUMBER)
    private final Integer mDayNumber;

    @SerializedName(Fields.DISPLAY_NAME)
    private final String mDisplayName;

    /**
     * Neither constructor sets report_type or user_id, so a Cursor-built Reminder has report_type
     * null and user_id 0. Only Gson or setReport_type fill them.
     */
    @SerializedName(Fields.REPORT_TYPE)
    public String report_type;

    @SerializedName(Fields.USER_ID)
    public long user_id;

    /**
     * Stores each argument as given; any of the boxed values may be null, and later methods check
     * for that themselves.
     */
    public Reminder(
            Long mId, Long mQuestId, Long mObjectiveId, String mNote, String mTime,
            Boolean mRepeat, String mRepeatType, String mStartDate, String mEndDate,
            String mCategoryName, Integer mDayNumber, String mDisplayName) {
        this.mId = mId;
        this.mQuestId = mQuestId;
        this.mObjectiveId = mObjectiveId;
        this.mNote = mNote;
        this.mTime = mTime;
        this.mRepeat = mRepeat;
        this.mRepeatType = mRepeatType;
        this.mStartDate = mStartDate;
        this.mEndDate = mEndDate;
        this.mCategoryName = mCategoryName;
        this.mDayNumber = mDayNumber;
        this.mDisplayName = mDisplayName;
    }

    /**
     * Reads the row the cursor currently points at, so the cursor must already be positioned on a
     * valid row.
     */
    public Reminder(Cursor reminderCursor) {
        mId = Reminders.Columns.ID.getLong(reminderCursor);
        mQuestId = Reminders.Columns.QUEST_ID.getLong(reminderCursor);
        mObjectiveId = Reminders.Columns.OBJECTIVE_ID.getLong(reminderCursor);
        mNote = Reminders.Columns.NOTE.getString(reminderCursor);
        mTime = Reminders.Columns.TIME.getString(reminderCursor);
        mRepeat = Reminders.Columns.REPEAT.getBoolean(reminderCursor);
        mRepeatType = Reminders.Columns.REPEAT_TYPE.getString(reminderCursor);
        mStartDate = Reminders.Columns.START_DATE.getString(reminderCursor);
        mEndDate = Reminders.Columns.END_DATE.getString(reminderCursor);
        mCategoryName = Reminders.Columns.CATEGORY_NAME.getString(reminderCursor);
        mDayNumber = Reminders.Columns.DAY_NUMBER.getInteger(reminderCursor);
        mDisplayName = Reminders.Columns.DISPLAY_NAME.getString(reminderCursor);
    }

    public Long getId() {
        return mId;
    }

    public Long getQuestId() {
        return mQuestId;
    }

    public Long getObjectiveId() {
        return mObjectiveId;
    }

    public String getNote() {
        return mNote;
    }

    public String getTime() {
        return mTime;
    }

    @Deprecated
    public int legacyGetDayNumber() {
        // A null day number reads as 0.
        return mDayNumber == null ? 0 : mDayNumber;
    }

    @Deprecated
    public int legacyObjectiveId() {
        // Null gives -1, otherwise the Long is unboxed and narrowed, so values beyond int range
        // wrap; for example, 4294967297 becomes 1.
        return mObjectiveId == null ? -1 : (int) (long) mObjectiveId;
    }

    @Deprecated
    public int legacyGetId() {
        return mId == null ? -1 : (int) (long) mId;
    }

    @Deprecated
    public int legacyGetQuestId() {
        return mQuestId == null ? -1 : (int) (long) mQuestId;
    }

    /**
     * Treats the time string as a plain integer; null gives 0, and so does any non-numeric text
     * such as "08:30" because the NumberFormatException is caught.
     */
    @Deprecated
    public int legacyGetTime() {
        try {
            return mTime == null ? 0 : Integer.parseInt(mTime);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Boolean getRepeat() {
        return mRepeat;
    }

    public String getRepeatType() {
        return mRepeatType;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public Integer getDayNumber() {
        return mDayNumber;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getReport_type() {
        return report_type;
    }

    public void setReport_type(String report_type) {
        this.report_type = report_type;
    }

    /**
     * Returns true when note, time or quest id differ from the argument, and false for a null
     * argument. Repeat settings, dates and day number are not compared. Example: both notes null
     * with times "8:00" and "9:00" gives true.
     */
    public boolean isUpdated(final Reminder reminder) {
        if (reminder == null)
            return false;

        // The first test catches exactly one side being null; the second compares contents when
        // the argument's note is set. Both null falls through as unchanged.
        if ((reminder.getNote() != null && mNote == null) || (reminder.getNote() == null && mNote != null)) {
            return true;
        } else if (reminder.getNote() != null && !reminder.getNote().equals(mNote)) {
            return true;
        }

        // Same null-safe comparison written as a ternary: a null argument time counts as changed
        // only if this time is set.
        if (reminder.getTime() == null ? mTime != null : !reminder.getTime().equals(mTime)) {
            return true;
        }

        // Uses Long.equals, so quest ids are compared by value; both null counts as unchanged.
        return reminder.mQuestId == null ? mQuestId != null : !reminder.mQuestId.equals(mQuestId);
    }

    /**
     * Uses the current moment in the device's default time zone.
     */
    public DateTime getNextTime() {
        return getNextTime(DateTime.now(TimeZone.getDefault()));
    }

    /**
     * Daily is checked before the day-number test, so a daily reminder needs no day number, but
     * every other type, including as-needed, returns null when it is missing. Any exception, such
     * as a time that fails to parse or an interval day number of 0 (int % 0 throws), is turned
     * into a null result.
     */
    public DateTime getNextTime(DateTime rightNow) {
        try {
            final DateTime time = HSAPITools.parseTime(mTime);

            if (isDailyReminder())
                return getNextDailyTime(rightNow, time);

            if (mDayNumber == null)
                return null;

            if (isMonthlyReminder())
                return getNextMonthlyTime(rightNow, time, mDayNumber);
            else if (isWeeklyReminder())
                return getNextWeeklyTime(rightNow, time, (mDayNumber % 7) + 1);
            else if (isIntervalReminder())
                return getNextIntervalTime(rightNow, time, mDayNumber, mStartDate);
            else if (isAsNeededReminder())
                return getNextAsNeededTime(rightNow, time);
            return null;

        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Produces English text with the weekday and month names, day, year, a 12-hour clock time and
     * an AM/PM marker.
     */
    public static String formatted(DateTime dateTime) {
        return dateTime.format("WWWW, MMMM D, YYYY h12:mm a", Locale.ENGLISH).toString();
    }

    /**
     * Builds a DateTime from the text; getNextIntervalTime uses it to read the start date.
     */
    public static DateTime formattedDate(String time) {
        return new DateTime(time);
    }

    public boolean isDailyReminder() {
        return mRepeatType != null && mRepeatType.equals(REPEAT_TYPE_DAILY);
    }

    public boolean isMonthlyReminder() {
        return mRepeatType != null && mRepeatType.equals(REPEAT_TYPE_MONTHLY);
    }

    public boolean isWeeklyReminder() {
        return mRepeatType != null && mRepeatType.equals(REPEAT_TYPE_WEEKLY);
    }

    public boolean isIntervalReminder() {
        return mRepeatType != null && mRepeatType.equals(REPEAT_TYPE_INTERVAL);
    }

    public boolean isAsNeededReminder() {
        return mRepeatType != null && mRepeatType.equals(REPEAT_TYPE_AS_NEEDED);
    }

    /**
     * First builds this month's occurrence, clamping dayNumber to the month's length, so 31 in a
     * 30-day month gives the 30th. Once that moment has passed, it moves one month ahead and
     * pushes the day forward again if the clamp had pulled it back. Example: dayNumber 31 with the
     * 30th passed, followed by a 31-day month: the 30th plus one month is the 30th, day = min(31,
     * 31) = 31, so one day is added, giving the 31st.
     */
    public static DateTime getNextMonthlyTime(DateTime rightNow, DateTime time, int dayNumber) {
        final DateTime reminderTime = new DateTime(
                rightNow.getYear(), rightNow.getMonth(),
                Math.min(dayNumber, rightNow.getNumDaysInMonth()),
                time.getHour(), time.getMinute(), time.getSecond(), time.getNanoseconds());

        // Uses >=, so an occurrence exactly at rightNow counts as already passed and moves to next
        // month.
        if (rightNow.getMilliseconds(TimeZone.getDefault()) >= reminderTime.getMilliseconds(TimeZone.getDefault())) {
                // LastDay overflow clamps to the last day of a shorter month instead of rolling
                // into the month after, for example the 31st plus one month into a 30-day month
                // gives the 30th.
                DateTime nextMonth = reminderTime.plus(0, 1, 0, 0, 0, 0, 0,
                        DateTime.DayOverflow.LastDay);

                int day = Math.min(dayNumber, nextMonth.getNumDaysInMonth());
                if (nextMonth.getDay() < day) {
                    nextMonth = nextMonth.plusDays(day - nextMonth.getDay());
                }

                return nextMonth;
        }

        return reminderTime;
    }

    /**
     * Returns the first occurrence while it is still ahead. Otherwise counts whole days from start
     * to today and steps to the next multiple of dayNumber. Example: start 10 days ago with
     * dayNumber 3 gives 10 % 3 = 1, so the result is today + 2. When the count is an exact
     * multiple, the result is today if its time is still ahead, else today + dayNumber.
     */
    public static DateTime getNextIntervalTime(DateTime rightNow, DateTime time, int dayNumber, String startDate) {

        final DateTime start = formattedDate(startDate);
        final Integer hour = time.getHour();
        final Integer minute = time.getMinute();
        final Integer second = time.getSecond();
        final Integer nanoseconds = time.getNanoseconds();

        // The first occurrence is the start date at the reminder's clock time; any time of day in
        // startDate itself is dropped.
        final DateTime reminderTime =
                new DateTime(
                        start.getYear(), start.getMonth(), start.getDay(),
                        hour, minute, second, nanoseconds);

        final DateTime reminderTimeToday =
            new DateTime(
                rightNow.getYear(), rightNow.getMonth(), rightNow.getDay(),
                hour, minute, second, nanoseconds);

        // Strictly later than now, so a first occurrence exactly at rightNow is treated as reached
        // and the stepping branch runs.
        if (reminderTime.getMilliseconds(TimeZone.getDefault()) > rightNow.getMilliseconds(TimeZone.getDefault())) {
            return reminderTime;
        } else {
            // numDaysFrom counts calendar days, so a daylight-saving change does not shorten
            // the span.
            int days = reminderTime.numDaysFrom(reminderTimeToday);
            int interval = days % dayNumber;
            if (interval == 0 && rightNow.lt(reminderTimeToday))
                return reminderTimeToday;
            return reminderTimeToday.plusDays(dayNumber - interval);
        }
    }

    private static boolean isIntervalDate(DateTime givenDate, int interval, DateTime startdate) {
        if (givenDate.getMilliseconds(TimeZone.getDefault()) < startdate.getMilliseconds(TimeZone.getDefault())) {
            return false;
        }
        int days = (int) (Math.abs(givenDate.getMilliseconds(TimeZone.getDefault()) - startdate.getMilliseconds(TimeZone.getDefault())) / (1000 * 60 * 60 * 24));
        return days % interval == 0;
    }

    /**
     * Finds how many days ahead, from 0 to 6, the target weekday falls. Example: today weekday 5
     * and target 2 gives 2 + 7 - 5 = 4. When the target is today and its time has passed, the
     * result moves a full week ahead.
     */
    public static DateTime getNextWeeklyTime(DateTime rightNow, DateTime time, int dayNumber) {
        final int rightNowDayOfWeek = rightNow.getWeekDay();
        final int diff = (rightNowDayOfWeek <= dayNumber)
                ? (dayNumber - rightNowDayOfWeek) : (dayNumber + 7 - rightNowDayOfWeek);

        final DateTime reminderTime = new DateTime(
                rightNow.getYear(), rightNow.getMonth(), rightNow.getDay(),
                time.getHour(), time.getMinute(), time.getSecond(), time.getNanoseconds())
                .plusDays(diff);


        // Strict comparison, so a time equal to rightNow is treated as passed and gives next week.
        if (rightNow.getMilliseconds(TimeZone.getDefault()) < reminderTime.getMilliseconds(TimeZone.getDefault())) {
            return reminderTime;
        }
        return reminderTime.plusDays(7);
    }

    /**
     * Today's date combined with the reminder's clock time, moved to tomorrow only if that moment
     * is already behind rightNow.
     */
    public static DateTime getNextDailyTime(DateTime rightNow, DateTime time) {
        final Integer year = rightNow.getYear();
        final Integer month = rightNow.getMonth();
        final Integer day = rightNow.getDay();
        final Integer hour = time.getHour();
        final Integer minute = time.getMinute();
        final Integer second = time.getSecond();
        final Integer nanoseconds = time.getNanoseconds();

        final DateTime reminderTime =
                new DateTime(year, month, day, hour, minute, second, nanoseconds);

        // gt is strict, so a reminder exactly at rightNow is returned for today rather than
        // tomorrow.
        if (rightNow.gt(reminderTime)) {
            // when reminder is set for the time that is already passed,
            // leave that time this day, and set it to the next day.
            return reminderTime.plusDays(1);
        } else {
            return reminderTime;
        }
    }

    /**
     * Unlike the daily helper, this never advances a time that has passed, so the result can lie
     * earlier than rightNow.
     */
    public static DateTime getNextAsNeededTime(DateTime rightNow, DateTime time) {
        // Set it to the given time of today

        final Integer year = rightNow.getYear();
        final Integer month = rightNow.getMonth();
        final Integer day = rightNow.getDay();
        final Integer hour = time.getHour();
        final Integer minute = time.getMinute();
        final Integer second = time.getSecond();
        final Integer nanoseconds = time.getNanoseconds();

        return new DateTime(year, month, day, hour, minute, second, nanoseconds);
    }

}
