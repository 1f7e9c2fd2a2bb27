/*
 * Pairs a Quest with the progress items recorded against it and counts completed actions across
 * several quests. getQuestTitle and getQuestRemoteId read the quest, so setQuest must be called
 * first.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;

import java.util.ArrayList;
import java.util.List;

public class QuestProgress {
    private Quest mQuest;
    private List<ProgressItem> mProgressItems = new ArrayList<>();

    public void setQuest(Quest quest) {
        mQuest = quest;
    }

    public Quest getQuest() {
        return mQuest;
    }

    public String getQuestTitle() { return mQuest.getTitle(); }

    public void addProgressItem(ProgressItem item) {
        mProgressItems.add(item);
    }

    /**
     * Returns the live list, not a copy, so callers that sort it or add to it change this object.
     */
    public List<ProgressItem> getProgressItems() {
        return mProgressItems;
    }

    public void setProgressItems(List<ProgressItem> itemList) {
        mProgressItems = itemList;
    }

    public int getCount() {
        return mProgressItems.size();
    }

    public Long getQuestRemoteId() {
        return mQuest.getRemote_id();
    }

    /**
     * Counts each quest's items after dropping duplicates by equals within that quest only. For
     * example, [a, a, b] and [a] give 2 + 1 = 3.
     */
    public static int getActionCompleted(List<QuestProgress> questsProgress) {

        int actionCompleted = 0;
        for (QuestProgress q : questsProgress) {
            List<ProgressItem> progressItemsWithoutDuplicates = new ArrayList<>();
            for (ProgressItem i : q.getProgressItems()) {
                if (!progressItemsWithoutDuplicates.contains(i)) {
                    progressItemsWithoutDuplicates.add(i);
                }
            }

            actionCompleted += progressItemsWithoutDuplicates.size();
        }

        return actionCompleted;
    }
}
