/*
 * Handles the server's reply to each queued upload and then starts the next one, so a single
 * shared queue is worked through one request at a time. The head of the queue is the request in
 * flight; each callback removes it, acts on the result, then peeks the new head and runs it with a
 * fresh listener over the same queue. On success, a response row is merged with the server copy
 * along with its matching entries and answers, while a row from any other table is just marked
 * synced. After the last request, failed or not, an upload-finished broadcast is sent.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.EntryAnswer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.TableEntry;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ResponseJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class PostResponseRequestListener implements RequestListener<ResponseJSON> {

    public final static String ACTION_FINISHED_UPLOADING = "ACTION_FINISHED_UPLOADING";

    /**
     * Shared by every listener in the chain, with the request this listener is waiting on expected
     * at its head, so the head must be removed before the next one is peeked.
     */
    private Queue<PostResponseRequest> mRequestQueue;
    private ContentResolver mContentResolver;
    private Context mContext;

    public PostResponseRequestListener(Context context, Queue<PostResponseRequest> requestQueue, ContentResolver contentResolver) {
        mContext = context;
        mContentResolver = contentResolver;
        mRequestQueue = requestQueue;

    }
    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // remove() throws NoSuchElementException on an empty queue, so the failed request must
        // still be queued here. Nothing is written for the failed row.
        PostResponseRequest request = mRequestQueue.remove();
        if (mRequestQueue.size() > 0) {
            // The next request stays at the head until its own callback removes it, which keeps
            // the head-equals-in-flight rule for the new listener.
            NotificationSyncService.SPICE_MANAGER.execute(mRequestQueue.peek(), "json", -1L, new PostResponseRequestListener(mContext, mRequestQueue, mContentResolver));
        } else {
            // Reached once the queue is empty, whether the last request failed or succeeded.
            doneUpload();
        }
    }


    @Override
    public void onRequestSuccess(ResponseJSON responseJSON) {
        // The server copy supplies the values merged below into the local response, its entries
        // and their answers.
        Response upodated_response = responseJSON.convertToResponse();

        PostResponseRequest request = mRequestQueue.remove();
        // Only the responses table gets the deep merge, and there the queued table entry is cast
        // to Response.
        if (request.getTableUri().equals(HSContentProviderContract.URI_RESPONSES)) {
            Response response = (Response) request.getTableEntry();
            response.updateWith(upodated_response);
            Uri uriToUpdate = ContentUris.withAppendedId(HSContentProviderContract.URI_RESPONSES, response.getId());
            // The status is set on the in-memory object before toContentValue so that the written
            // row carries SYNCED.
            request.getTableEntry().setStatus(TableEntry.STATUS.SYNCED);
            ContentValues contentValues = response.toContentValue();
            mContentResolver.update(uriToUpdate, contentValues, null, null);

            List<Entry> localEntries = response.getEntries();
            // Entries are indexed by objective remote id. If two local entries share one, the
            // later replaces the earlier in the map and only that one is updated.
            Map<Long, Entry> localEntriesMap = new HashMap<Long, Entry>();
            for (Entry localEntry : localEntries) {
                localEntriesMap.put(localEntry.getObjective_remote_id(), localEntry);
            }

            List<Entry> serverEntries = upodated_response.getEntries();
            for (Entry serverEntry : serverEntries) {
                Entry localEntry = localEntriesMap.get(serverEntry.getObjective_remote_id());
                // Server entries with no local entry for the same objective are skipped, not
                // inserted.
                if(localEntry == null) {
                    continue;
                }
                localEntry.updateWith(serverEntry);
                Uri uriEntryToUpdate = ContentUris.withAppendedId(HSContentProviderContract.URI_ENTRIES, localEntry.getId());
                localEntry.setStatus(TableEntry.STATUS.SYNCED);
                ContentValues localContentValue = Entry.updateContentValueWith(serverEntry);
                localContentValue.put(Entry.COLUMNS.status.name(), TableEntry.STATUS.SYNCED.name());
                //this will work if nothing has been updated to the entry
                String whereClause = Entry.COLUMNS._id + " = ? AND " + Entry.COLUMNS.status.name() + " = ?" ;
                String[] whereArgs = new String[] {String.valueOf(localEntry.getId()), TableEntry.STATUS.NEW.name() };
                // First try: the row becomes SYNCED only if it still has status NEW. If that
                // matches 0 rows, for example entry 7 was set to UPDATED in the meantime, the
                // second update writes the same server values but keeps UPDATED. A row in any
                // other status gets neither write.
                if(mContentResolver.update(HSContentProviderContract.URI_ENTRIES, localContentValue, whereClause, whereArgs) < 1) {
                    // otherwise the entry was changed locally, so keep it marked as updated
                    whereArgs = new String[] {String.valueOf(localEntry.getId()), TableEntry.STATUS.UPDATED.name() };
                    localContentValue.put(Entry.COLUMNS.status.name(), TableEntry.STATUS.UPDATED.name());
                    mContentResolver.update(HSContentProviderContract.URI_ENTRIES, localContentValue, whereClause, whereArgs);
                };

                List<EntryAnswer> localEntryAnswers = localEntry.getAnswers();
                Map<Long, EntryAnswer> localAnswerMap = new HashMap<Long, EntryAnswer>();
                for (EntryAnswer localEntryAnswer : localEntryAnswers) {
                    // Keyed by the chosen answer's id, which the server echoes.
                    localAnswerMap.put(localEntryAnswer.getRemote_id(), localEntryAnswer);
                }
                List<EntryAnswer> serverEntryAnswers = serverEntry.getAnswers();
                for(EntryAnswer serverEntryAnswer : serverEntryAnswers) {
                    // Answers are updated unconditionally, and only when the server returns an id
                    // the local entry already holds.
                    EntryAnswer localEntryAnswer = localAnswerMap.get(serverEntryAnswer.getRemote_id());
                    if (localEntryAnswer != null) {
                        localEntryAnswer.updateWith(serverEntryAnswer);
                        Uri uriEntryAnswerToUpdate = ContentUris.withAppendedId(HSContentProviderContract.URI_ENTRY_ANSWERS,localEntryAnswer.getId());
                        localEntryAnswer.setStatus(TableEntry.STATUS.SYNCED);
                        mContentResolver.update(uriEntryAnswerToUpdate, localEntryAnswer.toContentValue(), null, null);
                    }
                }
            }


        } else {
            // For any other table the server body is not read; the queued row is written back with
            // its own values and SYNCED status.
            Uri uriToUpdate = ContentUris.withAppendedId(request.getTableUri(), request.getTableEntry().getId());
            request.getTableEntry().setStatus(TableEntry.STATUS.SYNCED);
            mContentResolver.update(uriToUpdate, request.getTableEntry().toContentValue(), null, null);
        }
        if (mRequestQueue.size() > 0) {
            NotificationSyncService.SPICE_MANAGER.execute(mRequestQueue.peek(), "json", -1L, new PostResponseRequestListener(mContext, mRequestQueue, mContentResolver));
        } else {
            doneUpload();
        }
    }

    /**
     * Sent without extras; it only signals that every queued request has had its callback.
     */
    private void doneUpload() {
        Intent intent = new Intent();
        intent.setAction(ACTION_FINISHED_UPLOADING);
        mContext.sendBroadcast(intent);
    }

}
