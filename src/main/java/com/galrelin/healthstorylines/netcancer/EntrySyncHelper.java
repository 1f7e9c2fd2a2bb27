/*
 * Keeps storyline entries in the local content provider in step with the server. The update
 * methods write entries through HSContentProviderTablesTool, ask NotificationSyncService to upload
 * responses when something changed, and then broadcast the synced-page action. addEntry inserts an
 * entry only when its parent response row exists, copying that response's remote id onto it.
 * deleteEntry checks the stored state of the entries and turns the synced ones into a queue of
 * remote delete requests, which runs on the shared SPICE_MANAGER.
 */
package com.galrelin.healthstorylines.netcancer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.HSContentProviderTablesTool;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.TableEntry;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.DeleteEntryRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.DeleteEntryRequestListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class EntrySyncHelper {

    /**
     * Both results are computed before the check, so addEntry still runs when the update already
     * changed something. An upload is triggered if either step reports a change. The broadcast is
     * sent in every case, even when nothing changed.
     */
    public static void updateEntry(Context context, Entry fromEntry, Entry[] toEntries) {
        boolean curModified = HSContentProviderTablesTool.updateEntry(context, toEntries);
        boolean otherModified = addEntry(context, fromEntry);
        if (curModified || otherModified) {
            NotificationSyncService.triggerResponseUpload(context);
        }
        context.sendBroadcast(new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNCED_PAGE"));
    }

    /**
     * Same as the two-argument form, but without an insert. The broadcast follows whether or not
     * the update reported a change.
     */
    public static void updateEntry(Context context, Entry... entries) {
        if (HSContentProviderTablesTool.updateEntry(context, entries)) {
            NotificationSyncService.triggerResponseUpload(context);
        }
        context.sendBroadcast(new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNCED_PAGE"));

    }

    /**
     * Returns true only when both arguments are non-null and a response whose _id equals the
     * entry's response_id is found; otherwise nothing is written. Only the first matching row is
     * read, and the insert's result is not checked.
     */
    public static boolean addEntry(Context context, Entry entry) {
        if (context != null && entry != null) {
            ContentResolver resolver = context.getContentResolver();
            String selection = Response.COLUMNS._id.name() + " = ?";
            String[] selectionArgs = {String.valueOf(entry.getResponse_id())};
            Cursor cur = resolver.query(HSContentProviderContract.URI_RESPONSES, Response.COLUMNS.valuesAsStrings(), selection, selectionArgs, null);
            Response response = null;
            if (cur != null) {
                if (cur.moveToFirst()) {
                    response = Response.fromCursor(cur);
                }
                cur.close();
            }
            if (response != null) {
                // The response's remote id is set on the entry before toContentValue is called, so
                // the inserted row carries it.
                entry.setResponse_remote_id(response.getRemote_id());
                resolver.insert(HSContentProviderContract.URI_ENTRIES, entry.toContentValue());
                return true;
            }

        }
        return false;
    }

    /**
     * Deletes the given entries remotely. Nothing is deleted if any of the
     * stored entries is not yet synced.
     */
    public static void deleteEntry(final Context context, Entry... toDelete) {
        // A null array is ignored, but the context must be non-null, because it is used right
        // after this check.
        if (toDelete == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        StringBuilder sb = new StringBuilder();
        List<String> ids = new ArrayList<>();
        // Builds one placeholder per id. For example, ids 4 and 9 give "?,?," and then "?,?" once
        // the trailing comma is dropped below, with the arguments "4" and "9". Null entries are
        // skipped.
        for (Entry entry : toDelete) {
            if (entry != null) {
                sb.append("?,");
                ids.add(String.valueOf(entry.getId()));
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        sb.deleteCharAt(sb.length() - 1);
        String selection = Entry.COLUMNS._id.name() + " IN ( " + sb + " )";
        String[] selectionArgs = ids.toArray(new String[0]);
        Cursor cur = resolver.query(HSContentProviderContract.URI_ENTRIES, Entry.COLUMNS.valuesAsStrings(), selection, selectionArgs, null);
        List<Entry> localDeletables = new ArrayList<>();
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    Entry entry = Entry.fromCursor(cur);
                    if (entry != null) {
                        // Ids with no stored row are simply absent from the cursor and do not
                        // block deletion. A row in any status other than SYNCED closes the cursor
                        // and returns before any request is built, even if earlier rows were
                        // synced.
                        if (entry.getStatus() == TableEntry.STATUS.SYNCED) {
                            localDeletables.add(entry);
                        } else {
                            cur.close();
                            return;
                        }
                    }
                } while (cur.moveToNext());
            }
            cur.close();
        }

        Queue<DeleteEntryRequest> requests = getDeleteRequest(localDeletables);
        if (requests != null && !requests.isEmpty()) {
            // Only the head of the queue is executed here. The whole queue and the start index 0
            // are handed to DeleteEntryRequestListener together with the inner listener, which
            // shows a toast on failure and broadcasts the synced-page action on success.
            NotificationSyncService.SPICE_MANAGER.execute(requests.peek(), null, -1L, new DeleteEntryRequestListener(context, requests, 0, new RequestListener<Long>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    Toast.makeText(context, "Entry deletion failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRequestSuccess(Long aLong) {
                    context.sendBroadcast(new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNCED_PAGE"));
                }
            }));
        }

    }

    /**
     * Wraps each non-null entry in a DeleteEntryRequest, keeping list order. An empty list gives
     * an empty queue, and deleteEntry then sends nothing.
     */
    private static Queue<DeleteEntryRequest> getDeleteRequest(List<Entry> localDeletables) {
        Queue<DeleteEntryRequest> queue = new ArrayDeque<>();
        for (Entry delete : localDeletables) {
            if (delete != null) {
                queue.add(new DeleteEntryRequest(delete));
            }
        }
        return queue;
    }
}
