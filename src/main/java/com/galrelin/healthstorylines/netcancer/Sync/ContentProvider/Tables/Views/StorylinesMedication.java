/*
 * Holds one row of either medication view as an immutable value, built from thirteen fields or
 * from the current cursor row. The cursor constructor looks up each column by the shared
 * Projections aliases, so both views' SQL must keep those names. The repeat-type checks turn the
 * text column into the booleans the grouping classes use.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views;

import android.database.Cursor;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Helpers.CursorHelper;

public class StorylinesMedication {

    private final Long mId;
    private final Long mReminderId;

    private final Long mQuestRemoteId;
    private final Long mObjectiveRemoteId;

    private final String mFullName;
    /**
     * In the archived view this is the converted entry time, such as 830 or 0, or null for
     * objectives without reminders; rows are grouped by this value.
     */
    private final String mTime;

    private final Boolean mRepeat;
    private final String mRepeatType;

    private final String mStartDate;
    private final String mEndDate;

    private final String mCategoryName;
    private final Integer mDayNumber;
    private final String mDisplayName;

    public StorylinesMedication(Long id, Long reminderId, Long questRemoteId, Long objectiveRemoteId, String fullName, String time, Boolean repeat,
                                String repeatType, String startDate, String endDate, String categoryName, Integer dayNumber, String displayName) {
        this.mId = id;
        this.mReminderId = reminderId;
        this.mQuestRemoteId = questRemoteId;

        this.mObjectiveRemoteId = objectiveRemoteId;
        this.mFullName = fullName;
        this.mTime = time;
        this.mRepeat = repeat;
        this.mRepeatType = repeatType;
        this.mStartDate = startDate;
        this.mEndDate = endDate;
        this.mCategoryName = categoryName;
        this.mDayNumber = dayNumber;
        this.mDisplayName = displayName;
    }

    /**
     * Package-private, so only this package builds rows from cursors. It reads the current row
     * without moving the cursor; the caller drives moveToFirst and moveToNext.
     */
    StorylinesMedication(final Cursor cursor) {
        mId = CursorHelper.getLong(StorylinesMedicationView.Projections.ID, cursor);
        mReminderId = CursorHelper.getLong(StorylinesMedicationView.Projections.REMINDER_ID, cursor);

        mQuestRemoteId = CursorHelper.getLong(StorylinesMedicationView.Projections.QUEST_REMOTE_ID, cursor);
        mObjectiveRemoteId = CursorHelper.getLong(StorylinesMedicationView.Projections.OBJECTIVE_REMOTE_ID, cursor);

        mFullName = CursorHelper.getString(StorylinesMedicationView.Projections.FULL_NAME, cursor);
        mTime = CursorHelper.getString(StorylinesMedicationView.Projections.TIME, cursor);

        mRepeat = CursorHelper.getBoolean(StorylinesMedicationView.Projections.REPEAT, cursor);
        mRepeatType = CursorHelper.getString(StorylinesMedicationView.Projections.REPEAT_TYPE, cursor);

        mStartDate = CursorHelper.getString(StorylinesMedicationView.Projections.START_DATE, cursor);
        mEndDate = CursorHelper.getString(StorylinesMedicationView.Projections.END_DATE, cursor);

        mCategoryName = CursorHelper.getString(StorylinesMedicationView.Projections.CATEGORY_NAME, cursor);
        mDayNumber = CursorHelper.getInteger(StorylinesMedicationView.Projections.DAY_NUMBER, cursor);
        mDisplayName = CursorHelper.getString(StorylinesMedicationView.Projections.DISPLAY_NAME, cursor);
    }

    public Long getId() {
        return mId;
    }

    public Long getReminderId() {
        return mReminderId;
    }

    public Long getQuestRemoteId() {
        return mQuestRemoteId;
    }

    public Long getObjectiveRemoteId() {
        return mObjectiveRemoteId;
    }

    public String getFullName() {
        return mFullName;
    }

    public String getTime() {
        return mTime;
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

    /**
     * Case-insensitive, so WEEKLY and weekly both match. A null type, which every archived-view
     * row has, yields false; isDaily and isMonthly follow the same rule.
     */
    public boolean isWeekly() {
        if (mRepeatType == null) {
            return false;
        }
        return mRepeatType.equalsIgnoreCase("weekly");
    }

    public boolean isDaily() {
        if (mRepeatType == null) {
            return false;
        }
        return mRepeatType.equalsIgnoreCase("daily");
    }

    public boolean isMonthly() {
        if (mRepeatType == null) {
            return false;
        }
        return mRepeatType.equalsIgnoreCase("monthly");
    }

}
