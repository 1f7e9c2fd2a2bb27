/*
 * Collects the medication rows of one objective within a time group, identified by the objective
 * and quest ids it was created with. Rows are kept in insertion order, and the summary methods
 * derive a display name, repeat flags and day numbers from them.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views;

import java.util.ArrayList;
import java.util.List;

public class StorylinesMedicationObjectiveGroup {

    private final long mObjectiveRemoteId;
    private final long mQuestRemoteId;

    private final List<StorylinesMedication> mStorylineMedications = new ArrayList<>();

    public StorylinesMedicationObjectiveGroup(long objectiveRemoteId, long questRemoteId) {
        mObjectiveRemoteId = objectiveRemoteId;
        mQuestRemoteId = questRemoteId;
    }

    public long getObjectiveRemoteId() {
        return mObjectiveRemoteId;
    }

    public long getQuestRemoteId() {
        return mQuestRemoteId;
    }

    /**
     * Null rows are skipped, so a group can stay empty, in which case the summaries return null,
     * false or an empty list.
     */
    public void add(StorylinesMedication medication) {
        if (medication == null) {
            return;
        }
        mStorylineMedications.add(medication);
    }

    public String getDisplayName() {
        for (StorylinesMedication medication : mStorylineMedications) {
            String displayName = medication.getDisplayName();
            if (displayName != null) {
                return displayName;
            }
        }
        return null;
    }

    /**
     * Only the first row decides, because the loop returns on its first pass; isMonthly works the
     * same way, and an empty group gives false.
     */
    public boolean isWeekly() {
        for (StorylinesMedication medication : mStorylineMedications) {
            return medication.isWeekly();
        }
        return false;
    }

    public List<Integer> getDayNumbers() {
        List<Integer> dayNumbers = new ArrayList<>();
        for (StorylinesMedication medication : mStorylineMedications) {
            Integer dayNumber = medication.getDayNumber();
            if (dayNumber != null) {
                dayNumbers.add(dayNumber);
            }
        }
        return dayNumbers;
    }

    public boolean isMonthly() {
        for (StorylinesMedication medication : mStorylineMedications) {
            return medication.isMonthly();
        }
        return false;
    }

}
