/*
 * Model for one card container: a Quest and its Objectives stored by remote id, an expanded flag
 * that starts as true, and a container type. Equality and hashing are based on the quest and the
 * set of objective ids, so that items can be compared by content.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CardContainerItem{

    public enum CardContainerItemType{
        Medication, Mood, Symptom, Vital
    }

    private CardContainerItemType cardContainerItemType;
    /**
     * Keyed by Objective.getRemote_id(), so adding an objective whose id is already present
     * replaces the earlier one.
     */
    private Map<Long, Objective> mObjectives = new HashMap<>();
    private boolean mIsExpanded = true;
    private Quest mQuest;

    public CardContainerItem() {
    }

    public CardContainerItem(CardContainerItem cardContainerItem) {
        mQuest = cardContainerItem.getQuest();
        mIsExpanded = cardContainerItem.isExpanded();
        // The copy gets its own map, so adding or removing objectives in it leaves the source map
        // unchanged; the Quest and Objective objects themselves are shared with the source.
        for(Objective objective : cardContainerItem.getObjectives()){
            mObjectives.put(objective.getRemote_id(), objective);
        }
    }

    public void setQuest(Quest quest) {
        mQuest = quest;
    }

    public Quest getQuest() {
        return mQuest;
    }

    public Collection<Objective> getObjectives() {
        // Returns the map's live values view, so it reflects later adds and removes.
        return mObjectives.values();
    }

    public Objective getObjective(long objectiveRemoteId){
        return mObjectives.get(objectiveRemoteId);
    }

    public void addObjective(Objective objective) {
        mObjectives.put(objective.getRemote_id(), objective);
    }

    public void removeObjective(long objectiveRemoteId){
        if(mObjectives.containsKey(objectiveRemoteId)){
            mObjectives.remove(objectiveRemoteId);
        }
    }

    public boolean containsObjectiveId(long objectiveId){
        return mObjectives.containsKey(objectiveId);
    }

    public Collection<Long> getObjectiveIds() {
        return  mObjectives.keySet();
    }

    public int getObjectiveCount(){
        return mObjectives.size();
    }

    public String getQuestTitle() {
        // Requires a quest to have been set, because it calls getTitle() on mQuest directly.
        return mQuest.getTitle();
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void setExpanded(boolean mIsExpanded) {
        this.mIsExpanded = mIsExpanded;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof CardContainerItem)){
            return false;
        }
        CardContainerItem item = (CardContainerItem)obj;
        // Two items are equal only when both have a quest, the quests have the same remote id, and
        // the objective id sets match regardless of order; an item without a quest is never
        // reported equal.
        if(item.getQuest() != null && getQuest() != null && item.getQuest().getRemote_id() == getQuest().getRemote_id()){
            Set<Long> theirs = new HashSet<>(item.getObjectiveIds());
            Set<Long> ours = new HashSet<>(getObjectiveIds());
            return theirs.equals(ours);
        }else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        if(getQuest() == null){
            return 0;
        }
        // A missing quest gives 0; otherwise the quest's own hashCode is combined with the hash of
        // the objective id set.
        return 31 * getQuest().hashCode() + mObjectives.keySet().hashCode();
    }

    public void setCardContainerItemType(CardContainerItemType cardContainerItemType) {
        this.cardContainerItemType = cardContainerItemType;
    }


}
