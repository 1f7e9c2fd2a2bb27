/*
 * Medication quest progress tagged with a reminder time, where -1 marks a medication with no
 * reminder. The static helpers work on a mixed list of quest progress: one indexes timed
 * medication entries by time, and one picks the untimed entry. removeDuplicateMedicationEntries
 * rebuilds the list so each reminder time has one entry whose progress items are unique by
 * objective.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MedicationQuestProgress extends QuestProgress {

    private int mMedicationTime;

    public void setMedicationTime(int medicationTime) {
        mMedicationTime = medicationTime;
    }

    public int getMedicationTime() {
        return mMedicationTime;
    }

    /**
     * Keeps only medication entries with a real reminder time and keys them by that time. If two
     * share a time, HashMap.put lets the later one in the list replace the earlier. An empty input
     * gives an empty map.
     */
    public static Map<Integer, MedicationQuestProgress> getReminderTimeToQuestProgress(List<QuestProgress> questProgressList) {
        Map<Integer, MedicationQuestProgress> medicationQuestProgressMap = new HashMap<Integer, MedicationQuestProgress>();
        List<MedicationQuestProgress> medicationQuestProgressList = new ArrayList<MedicationQuestProgress>();

        for(QuestProgress questProgress : questProgressList) {
            if(questProgress instanceof MedicationQuestProgress) {
                MedicationQuestProgress medicationQuestProgress =
                        (MedicationQuestProgress)questProgress;

                if(medicationQuestProgress.getMedicationTime() != -1) {
                    medicationQuestProgressList.add(medicationQuestProgress);
                }
            }
        }

        for(MedicationQuestProgress medicationQuestProgress : medicationQuestProgressList) {
            medicationQuestProgressMap.put(
                    medicationQuestProgress.getMedicationTime(),
                    medicationQuestProgress);
        }

        return medicationQuestProgressMap;
    }

    /**
     * Scans the whole list, so when several untimed medication entries exist the last one is
     * returned; returns null when there is none.
     */
    public static MedicationQuestProgress getNoReminderQuestProgress(List<QuestProgress> questProgressList){
        MedicationQuestProgress medicationQuestProgress = null;

        for(QuestProgress questProgress : questProgressList) {
            if(questProgress instanceof MedicationQuestProgress) {
                MedicationQuestProgress mQuestProgress = (MedicationQuestProgress) questProgress;
                if (mQuestProgress.getMedicationTime() == -1) {
                    medicationQuestProgress = mQuestProgress;
                }
            }
        }
        return medicationQuestProgress;
    }

    public static List<QuestProgress> removeDuplicateMedicationEntries(List<QuestProgress> questProgressList){

        List<QuestProgress> newQuestProgressList = new ArrayList<QuestProgress>();

        Map<Integer, MedicationQuestProgress> medicationQuestProgressMap =
                getReminderTimeToQuestProgress(questProgressList);

        Set<Integer> keySet = medicationQuestProgressMap.keySet();

        // Timed entries come out in HashMap key order, not input order, and each becomes a fresh
        // copy rather than the original object.
        for(Integer key : keySet) {
            MedicationQuestProgress medicationQuestProgress = medicationQuestProgressMap.get(key);

            List<ProgressItem> progressItemList= new ArrayList<ProgressItem>();
            for(ProgressItem progressItem:medicationQuestProgress.getProgressItems()){
                // contains uses ProgressItem.equals, which matches on remote objective id, so the
                // first item per objective is kept: ids 5, 7, 5 become 5, 7.
                if(!progressItemList.contains(progressItem)){
                    progressItemList.add(progressItem);
                }
            }

            MedicationQuestProgress mQProgress=new MedicationQuestProgress();
            mQProgress.setMedicationTime(medicationQuestProgress.getMedicationTime());
            mQProgress.setQuest(medicationQuestProgress.getQuest());
            for(ProgressItem progressItem:progressItemList){
                mQProgress.addProgressItem(progressItem);
            }

            newQuestProgressList.add(mQProgress);
        }

        // This second pass appends untimed medication entries and all non-medication entries in
        // their input order, after the timed copies.
        for(QuestProgress questProgress : questProgressList) {
            if(questProgress instanceof MedicationQuestProgress) {
                MedicationQuestProgress medicationQuestProgress =
                        (MedicationQuestProgress)questProgress;

                if(medicationQuestProgress.getMedicationTime() == -1) {
                    newQuestProgressList.add(questProgress);
                }
            }
            else {
                newQuestProgressList.add(questProgress);
            }
        }

        return newQuestProgressList;
    }

}
