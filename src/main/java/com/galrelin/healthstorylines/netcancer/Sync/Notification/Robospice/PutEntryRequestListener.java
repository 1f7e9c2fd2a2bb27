/*
 * Takes the results of queued entry PUTs one at a time, with the head of the shared queue as the
 * request whose result arrived. On success it marks the entry and all of its answers SYNCED in the
 * content provider; on failure it only drops the request. In both cases it then runs the new head
 * with a fresh listener over the same queue. No broadcast is sent when the queue empties.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.EntryAnswer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.TableEntry;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.EntryJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;

import java.util.Queue;

public class PutEntryRequestListener implements RequestListener<EntryJSON> {



    private final Queue<PutEntryRequest> mRequestQueue;
    private final ContentResolver mContentResolver;
    private final Context mContext;

    public PutEntryRequestListener(Context context, Queue<PutEntryRequest> requestQueue, ContentResolver contentResolver) {
        mContext = context;
        mContentResolver = contentResolver;
        mRequestQueue = requestQueue;

    }
    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // Requires the failed request to still be queued, since remove() throws on an empty queue.
        // The local row is left untouched here; a 500 has already been marked INVALID by the
        // request itself.
        PutEntryRequest request = mRequestQueue.remove();
        if (mRequestQueue.size() > 0) {
            // A null cache key is passed, unlike the response upload chain.
            NotificationSyncService.SPICE_MANAGER.execute(mRequestQueue.peek(), null, -1L, new PutEntryRequestListener(mContext, mRequestQueue, mContentResolver));
        }

    }


    @Override
    public void onRequestSuccess(EntryJSON entryJSON) {
        // The parsed server entry is not read; only local values are written back.
        PutEntryRequest request = mRequestQueue.remove();
        Entry entry = request.getEntry();
        Uri uriEntryToUpdate = ContentUris.withAppendedId(HSContentProviderContract.URI_ENTRIES, entry.getId());
        entry.setStatus(TableEntry.STATUS.SYNCED);
        // Written through the entry's by-id URI, using the content values that include the local
        // id.
        mContentResolver.update(uriEntryToUpdate, entry.toContentValueWithLocalId(), null, null);

        // mark all answers of this entry as synced
        ContentValues values = new ContentValues();
        values.put(EntryAnswer.COLUMNS.status.name(), TableEntry.STATUS.SYNCED.name());

        // One bulk update marks every answer whose entry_id is this entry's local id, whatever
        // each answer's earlier status.
        String selection = EntryAnswer.COLUMNS.entry_id + " = ?";
        String[] selectionArgs = new String[] {String.valueOf(entry.getId())};
        mContentResolver.update(HSContentProviderContract.URI_ENTRY_ANSWERS, values, selection, selectionArgs);


        if (mRequestQueue.size() > 0) {
            NotificationSyncService.SPICE_MANAGER.execute(mRequestQueue.peek(), null, -1L, new PutEntryRequestListener(mContext, mRequestQueue, mContentResolver));
        }

    }

}
