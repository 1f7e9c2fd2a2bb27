/*
 * Runs a queue of PostEntryRequests one at a time. The head of the shared queue is the request in
 * flight. Each success removes it, records the server id on the local entry and its answers, then
 * starts the new head. A failure leaves the queue untouched and starts nothing, so the chain stops
 * there.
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

public class PostEntryRequestListener implements RequestListener<EntryJSON> {

    /**
     * This queue is shared by every listener in the chain. The caller must start the first request
     * while that request is still the queue's head.
     */
    private final Queue<PostEntryRequest> mRequestQueue;
    private final Context mContext;
    private final ContentResolver mContenResolver;

    public PostEntryRequestListener(Context context,Queue<PostEntryRequest> requestQueue, ContentResolver contenResolver) {
        mContext = context;
        mRequestQueue = requestQueue;
        mContenResolver = contenResolver;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
    }

    /**
     * This assumes the finished request is still at the head of the queue. remove() on an empty
     * queue throws NoSuchElementException.
     */
    @Override
    public void onRequestSuccess(EntryJSON entryJSON) {
        // on success update the local entry with remote_id
        PostEntryRequest postRequest = mRequestQueue.remove();
        Entry entry = postRequest.getEntry();
        Entry convertedEntry = entryJSON.convertToEntry();
        Uri uri = ContentUris.withAppendedId(HSContentProviderContract.URI_ENTRIES, entry.getId());
        entry.setStatus(TableEntry.STATUS.SYNCED);
        entry.setRemote_id(convertedEntry.getRemote_id());
        // The local row is addressed by the entry's local id under the entries URI and rewritten
        // with status SYNCED and the remote id.
        mContenResolver.update(uri, entry.toContentValueWithLocalId(), null, null);

        // mark the entry's answers as synced as well
        ContentValues values = new ContentValues();
        // Answers take the same synced status as their entry and its remote id as entry_remote_id.
        // They are matched by the entry's local id.
        values.put(EntryAnswer.COLUMNS.status.name(), TableEntry.STATUS.SYNCED.name());
        values.put(EntryAnswer.COLUMNS.entry_remote_id.name(), convertedEntry.getRemote_id());
        String where = EntryAnswer.COLUMNS.entry_id + " = ?";
        String[] selectionArgs = {String.valueOf(entry.getId())};

        mContenResolver.update(HSContentProviderContract.URI_ENTRY_ANSWERS, values, where, selectionArgs);


        // With queue [A, B, C], A runs first. Its success removes A and starts B through peek,
        // which leaves B in the queue. B's success removes B and starts C, and C's success empties
        // the queue and ends the chain.
        if (mRequestQueue.size() > 0) {
            NotificationSyncService.SPICE_MANAGER.execute(mRequestQueue.peek(), null, -1L,
                    new PostEntryRequestListener(mContext, mRequestQueue, mContenResolver));
        }
    }
}
