/*
 * One objective paired with one recorded entry and an optional measured_at timestamp string. Name
 * and remote id come from the objective, and text and value from the entry, so the matching object
 * must be set before those getters are used. Equality is by remote objective id, and ordering is
 * by timestamp.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ISO8601Utils;

import java.util.Date;

public class ProgressItem implements Comparable<ProgressItem> {

    private Objective       mObjective;
    private Entry           mEntry;
    private String measured_at;

    public void setEntry(Entry entry) {
        mEntry = entry;
    }

    public void setObjective(Objective objective) {
        mObjective = objective;
    }

    public Objective getObjective() {
        return mObjective;
    }

    public Entry getEntry() {
        return mEntry;
    }

    public String getEntryText(){
        return mEntry.getText();
    }

    public double getEntryValue(){
        return mEntry.getValue();
    }

    public String getName() {
        return mObjective.getDetail_name();
    }

    public long getRemoteObjectiveId() {
        return mObjective.getRemote_id();
    }

    public void setMeasured_at(String measured_at) {
        this.measured_at = measured_at;
    }

    public String getMeasured_at() {
        return measured_at;
    }

    @Override
    public boolean equals(Object obj) {

        // Two items for the same objective are equal even with different entries or times;
        // MedicationQuestProgress relies on this to drop duplicates.
        return obj instanceof ProgressItem &&
                ((ProgressItem)obj).getRemoteObjectiveId() == getRemoteObjectiveId();
    }

    @Override
    public int compareTo(ProgressItem progressItem) {
        if(progressItem == null)
            return 0;

        // Items with a null or empty timestamp order before items that have one.
        boolean thisMissing = measured_at == null || measured_at.equals("");
        boolean otherMissing = progressItem.getMeasured_at() == null || progressItem.getMeasured_at().equals("");
        if(thisMissing || otherMissing) {
            // Both missing gives 0; this one missing and the other present gives
            // Boolean.compare(false, true), which is -1.
            return Boolean.compare(!thisMissing, !otherMissing);
        }

        // Present timestamps are parsed as ISO 8601 and compared by epoch milliseconds.
        Date m1 = ISO8601Utils.parse(measured_at);
        Date m2 = ISO8601Utils.parse(progressItem.getMeasured_at());

        return Long.compare(m1.getTime(), m2.getTime());
    }
}
