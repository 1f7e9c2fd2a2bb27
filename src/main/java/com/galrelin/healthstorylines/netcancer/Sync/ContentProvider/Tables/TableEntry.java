/*
 * Base row model with an id and a sync status that starts as NEW. toContentValue returns null
 * here; ResponseTableEntry overrides it to supply its column values.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables;

import android.content.ContentValues;

public class TableEntry {

    public static enum STATUS {
        NEW_ENTRY, NEW, SYNCED, UPDATED, INVALID
    }

    protected long id;
    protected STATUS mStatus = STATUS.NEW;

    public TableEntry() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id){
        this.id = id;
    }

    public void setStatus(STATUS status) {
        mStatus = status;
    }

    public STATUS getStatus() {
        return mStatus;
    }

    public ContentValues toContentValue(){
        return null;
    }
}
