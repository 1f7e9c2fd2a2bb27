/*
 * Splits the medication rows that share one time key into per-objective groups, and turns a
 * compact time string into a section header. add files rows by objective id, iteration hands out a
 * snapshot of the groups, and getHeader is static so a header can be made from a key alone.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StorylinesMedicationTimeGroup implements Iterable<StorylinesMedicationObjectiveGroup> {

    private static final String AM = "AM";
    private static final String PM = "PM";

    private static final String MIDNIGHT_SERVER_VALUE = "0";

    private static final String MIDNIGHT_HEADER = "Medication @ 12:00AM";
    private static final String MIDNIGHT_NO_PADDING_HEADER = "Medication @ 12:%sAM";
    private static final String MIDNIGHT_PADDING_HEADER = "Medication @ 12:0%sAM";

    private static final String NO_REMINDER_MEDICATION_HEADER = "No Reminders";

    private static final String MEDICATION_HEADER = "Medication @ %s:%s%s";

    private static final int NOON = 12;

    private final String mTime;

    /**
     * Maps each objective id to its group; as a HashMap, it returns the groups in no set order.
     */
    private final Map<Long, StorylinesMedicationObjectiveGroup> mObjectiveStorylineMedicationsMap = new HashMap<>();

    public StorylinesMedicationTimeGroup(String time) {
        mTime = time;
    }

    public String getTime() {
        return mTime;
    }

    /**
     * Rows missing either remote id are dropped. The first row for an objective fixes that group's
     * quest id, and later rows with the same objective id join it whatever their quest id.
     */
    protected void add(final StorylinesMedication medication) {
        if (medication == null) {
            return;
        }
        Long objectiveRemoteId = medication.getObjectiveRemoteId();
        Long questRemoteId = medication.getQuestRemoteId();
        if (objectiveRemoteId == null || questRemoteId == null) {
            return;
        }
        if (mObjectiveStorylineMedicationsMap.containsKey(objectiveRemoteId)) {
            StorylinesMedicationObjectiveGroup medications = mObjectiveStorylineMedicationsMap.get(objectiveRemoteId);
            medications.add(medication);
        } else {
            StorylinesMedicationObjectiveGroup medications = new StorylinesMedicationObjectiveGroup(objectiveRemoteId, questRemoteId);
            medications.add(medication);
            mObjectiveStorylineMedicationsMap.put(objectiveRemoteId, medications);
        }
    }

    /**
     * Null, empty, non-numeric or longer-than-four-character input gives No Reminders, and 0 is
     * midnight. One or two digits count as minutes after midnight, so 5 gives 12:05AM and 45 gives
     * 12:45AM. Longer values take their last two digits as minutes: 830 gives 8:30AM, 1200 gives
     * 12:00PM, and 1430 subtracts twelve to give 2:30PM.
     */
    public static String getHeader(final String time) {
        if (time == null) {
            return NO_REMINDER_MEDICATION_HEADER;
        }
        final String timeTrimmed = time.trim();
        final int timeLength = timeTrimmed.length();
        if (timeLength > 4) {
            return NO_REMINDER_MEDICATION_HEADER;
        }
        try {
            Integer.parseInt(timeTrimmed);
        } catch (final NumberFormatException e) {
            return NO_REMINDER_MEDICATION_HEADER;
        }
        if (timeTrimmed.equals(MIDNIGHT_SERVER_VALUE)) {
            return MIDNIGHT_HEADER;
        }
        if (timeLength == 1) {
            return String.format(MIDNIGHT_PADDING_HEADER, timeTrimmed);
        } else if (timeLength == 2) {
            return String.format(MIDNIGHT_NO_PADDING_HEADER, timeTrimmed);
        }
        final String hour = timeTrimmed.substring(0, timeLength - 2);
        final String minute = timeTrimmed.substring(timeLength - 2);
        final int hourNumber = Integer.parseInt(hour);
        if (hourNumber > NOON) {
            return String.format(MEDICATION_HEADER, Integer.toString(hourNumber-12), minute, PM);
        } else if (hourNumber == NOON) {
            return String.format(MEDICATION_HEADER, hour, minute, PM);
        } else {
            return String.format(MEDICATION_HEADER, hour, minute, AM);
        }

    }

    @Override
    public Iterator<StorylinesMedicationObjectiveGroup> iterator() {
        return getStorylinesMedicationObjectiveGroups().iterator();
    }

    /**
     * Copies the map's values into a new list, so an iterator already handed out doesn't see later
     * adds and can't change the map.
     */
    @NonNull
    private ArrayList<StorylinesMedicationObjectiveGroup> getStorylinesMedicationObjectiveGroups() {
        ArrayList<StorylinesMedicationObjectiveGroup> storylinesMedicationObjectiveGroups = new ArrayList<>();
        for (StorylinesMedicationObjectiveGroup storylinesMedicationObjectiveGroup : mObjectiveStorylineMedicationsMap.values()) {
            storylinesMedicationObjectiveGroups.add(storylinesMedicationObjectiveGroup);
        }
        return storylinesMedicationObjectiveGroups;
    }

    public int size() {
        return mObjectiveStorylineMedicationsMap.size();
    }

}
