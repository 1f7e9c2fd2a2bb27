/*
 * Pushes local changes to the server when Android runs a sync for this adapter. It reads
 * content-provider rows whose status marks them as unsent and turns each into a RoboSpice request.
 * These form three chains: responses, with medication-reminder responses first, then updated
 * entries, then new entries. Each chain executes only its head on the shared SpiceManager and
 * hands the whole queue and the ContentResolver to its listener. The response pass runs first
 * because it retags the entries it bundles as NEW, which keeps the two entry passes from selecting
 * them. All provider reads and retagging happen on the sync thread; the uploads run later through
 * the SpiceManager.
 */
package com.galrelin.healthstorylines.netcancer.Sync.SyncAdapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.EntryAnswer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.ResponseTableEntry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.TableEntry;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.EntryJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ResponseJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.PostEntryRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.PostEntryRequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.PostResponseRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.PostResponseRequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.PutEntryRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.PutEntryRequestListener;

import java.util.ArrayDeque;
import java.util.Queue;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Used for every provider query and update here, and passed on to each request and listener.
     * It is package-private.
     */
    ContentResolver mContentResovler;
    private Context mContext;

    /**
     * Constructor. Obtains handle to content resolver for later use.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResovler = context.getContentResolver();
        mContext = context;
    }

    /**
     * Constructor. Obtains handle to content resolver for later use.
     */
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        // The platform's allowParallelSyncs flag lets syncs for different accounts run at the same
        // time.
        super(context, autoInitialize, allowParallelSyncs);
        mContentResovler = context.getContentResolver();
        mContext = context;
    }

    /**
     * Queues the upload of new responses, updated entries and new entries.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient providerClient, SyncResult syncResult) {
        // Order matters. sendResponses builds its queue synchronously and relabels bundled UPDATED
        // and NEW_ENTRY entries as NEW before the other two methods query by those statuses. Only
        // queue building is synchronous; the uploads run later.
        sendResponses();
        sendEntries();
        sendNewEntries();
    }

    private void sendResponses() {
        // Medication-reminder requests go in first, so they head the chain. Example: 2 NEW
        // reminder rows and 3 NEW responses that have entries give a queue of 5, with the reminder
        // requests in positions 1 and 2.
        Queue<PostResponseRequest> postResponseRequestQueue = new ArrayDeque<>();
        postResponseRequestQueue.addAll(uploadRequestsForMedicationReminderResponses());
        postResponseRequestQueue.addAll(uploadRequestsForResponses());

        // With nothing to send, no listener is created and nothing is executed.
        if(postResponseRequestQueue.size() == 0)
            return;

        // peek leaves the head in the queue. The listener receives this same queue object, so the
        // request being executed is still its first element.
        PostResponseRequest request = postResponseRequestQueue.peek();
        PostResponseRequestListener listener = new PostResponseRequestListener(
                mContext, postResponseRequestQueue, mContentResovler);

        // The responses chain uses the cache key "json". The two entry chains use none: both
        // return EntryJSON, and RoboSpice hands a request equal in result type and key to the
        // listener of one already running, so a POST would get the result of a PUT.
        NotificationSyncService.SPICE_MANAGER.execute(
                request, "json", -1L, listener);
    }

    private void sendEntries() {
        Queue<PutEntryRequest> putEntryRequests = new ArrayDeque<>();
        // Entries bundled into a response earlier in this sync were already retagged NEW, so they
        // do not appear here.
        putEntryRequests.addAll(updateRequestForEntries());

        if(putEntryRequests.size() == 0)
            return;

        PutEntryRequest request = putEntryRequests.peek();
        PutEntryRequestListener listener = new PutEntryRequestListener(
                mContext, putEntryRequests, mContentResovler);

        NotificationSyncService.SPICE_MANAGER.execute(
                request, null, -1L, listener);
    }

    private void sendNewEntries() {
        Queue<PostEntryRequest> postEntryRequests = new ArrayDeque<>();
        postEntryRequests.addAll(uploadRequestsForNewEntries());

        // The size is never negative, so this check is the same as the == 0 checks above.
        if(postEntryRequests.size() <= 0)
            return;

        PostEntryRequest request = postEntryRequests.peek();
        PostEntryRequestListener listener = new PostEntryRequestListener(
                mContext, postEntryRequests, mContentResovler);

        NotificationSyncService.SPICE_MANAGER.execute(
                request, null, -1L, listener);
    }



    /**
     * Selects medication-reminder responses with status NEW. Each becomes a PostResponseRequest
     * whose body is the row's stored response content, used as is. uploadRequestsForResponses
     * instead builds JSON from joined entries and answers.
     */
    private Queue<PostResponseRequest> uploadRequestsForMedicationReminderResponses() {
        Queue<PostResponseRequest> postResponseRequests = new ArrayDeque<>();

        String selection = ResponseTableEntry.COLUMNS.status.name() + " = ?";
        String[] selectionArgs = { TableEntry.STATUS.NEW.name() };

        Cursor responsesCursor = mContentResovler.query(
                HSContentProviderContract.URI_RESPONSES_MED_REMINDER,
                ResponseTableEntry.COLUMNS.valuesAsStrings(),
                selection,
                selectionArgs,
                null
        );

        // Rows that ResponseTableEntry.fromCursor maps to null are skipped and keep their status,
        // so they are selected again on the next sync.
        while( responsesCursor.moveToNext() ) {
            ResponseTableEntry responseTableEntry = ResponseTableEntry.fromCursor( responsesCursor );

            if( responseTableEntry != null ) {
                PostResponseRequest postResponseRequest = new PostResponseRequest(
                        responseTableEntry.getResponseContent(),
                        HSContentProviderContract.URI_RESPONSES_MED_REMINDER,
                        responseTableEntry,
                        mContentResovler);
                postResponseRequests.add( postResponseRequest );
            }
        }
        responsesCursor.close();

        return postResponseRequests;
    }

    /**
     * For each NEW response, this loads the response's entries and each entry's answers,
     * serializes the assembled tree and queues a POST. A response with no entries is marked
     * INVALID instead. The cost is one entry query per response plus one answer query per entry.
     */
    private Queue<PostResponseRequest> uploadRequestsForResponses() {
        Queue<PostResponseRequest> postResponseRequests = new ArrayDeque<>();

        String selection = Response.COLUMNS.status.name()+" = ?";
        String[] selectionArgs = { TableEntry.STATUS.NEW.name() };
        Cursor responseCursor = mContentResovler.query( HSContentProviderContract.URI_RESPONSES,
                Response.COLUMNS.valuesAsStrings(), selection, selectionArgs, null);

        // moveToFirst returns false on an empty result, so the do-while body never runs and only
        // the close below happens.
        if( responseCursor != null && responseCursor.moveToFirst() ) {
            do {
                Response response = Response.fromCursor( responseCursor );

                if( response != null ) {
                    String entrySelection = Entry.COLUMNS.response_id.name() + " = ?";
                    // Entries are linked by the response's local id, not by any remote id.
                    String[] entrySelectionArgs = { String.valueOf(response.getId()) };
                    Cursor entryCursor = mContentResovler.query(
                            HSContentProviderContract.URI_ENTRIES,
                            Entry.COLUMNS.valuesAsStrings(),
                            entrySelection,
                            entrySelectionArgs,
                            null
                            );
                    if( entryCursor != null && entryCursor.moveToFirst() ) {
                        do {
                            Entry entry = Entry.fromCursor( entryCursor );
                            if( entry != null ) {
                                response.addEntry( entry );

                                // UPDATED and NEW_ENTRY are exactly the statuses that
                                // updateRequestForEntries and uploadRequestsForNewEntries select.
                                // Retagging here keeps a bundled entry from also going out as its
                                // own PUT or POST. The row is changed now, before the response
                                // POST runs.
                                if(entry.getStatus() == TableEntry.STATUS.UPDATED ||
                                        entry.getStatus() == TableEntry.STATUS.NEW_ENTRY) {
                                    // Entries sent along with a new response are marked NEW
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put( Entry.COLUMNS.status.name(), TableEntry.STATUS.NEW.name() );
                                    String entryIdSelection = Entry.COLUMNS._id.name()+" = ?";
                                    String[] entryIdSelectionArgs = {String.valueOf(entry.getId())};
                                    mContentResovler.update( HSContentProviderContract.URI_ENTRIES,
                                            contentValues, entryIdSelection, entryIdSelectionArgs);
                                }

                                //Let us get all the answers for this
                                String entrySelectionAnswers = EntryAnswer.COLUMNS.entry_id.name()+" = ?";
                                String[] entrySelectionAnswersAgs = {String.valueOf(entry.getId())};
                                // The answers attach to the Entry object already added to the
                                // response, so they are serialized along with it below.
                                Cursor cursorEntryAnswers = mContentResovler.query( HSContentProviderContract.URI_ENTRY_ANSWERS,
                                        EntryAnswer.COLUMNS.valuesAsStrings(), entrySelectionAnswers, entrySelectionAnswersAgs, null);


                                if (cursorEntryAnswers!= null && cursorEntryAnswers.moveToFirst() ) {
                                    do {
                                        EntryAnswer entryAnswer = EntryAnswer.fromCursor( cursorEntryAnswers );
                                        if( entryAnswer != null ) {
                                            entry.addAnswer( entryAnswer );
                                        }
                                    } while ( cursorEntryAnswers.moveToNext() );
                                }
                                if( cursorEntryAnswers != null )
                                    cursorEntryAnswers.close();
                            }
                        } while ( entryCursor.moveToNext() );
                    }
                    // Closed after every row is read, including when the query returned no rows.
                    if( entryCursor != null )
                        entryCursor.close();

                    // Built before the check, but used only in the branch that has entries.
                    ResponseJSON responseJSON = ResponseJSON.fromResponse( response );
                    // Rows that Entry.fromCursor mapped to null were never added, so they do not
                    // count toward this check.
                    if( response.hasEntries() ) {
                        String responseJSONString = new Gson().toJson( responseJSON );

                        PostResponseRequest postResponseRequest = new PostResponseRequest(
                                responseJSONString, HSContentProviderContract.URI_RESPONSES, response, mContentResovler);
                        postResponseRequests.add( postResponseRequest );
                    }
                    else {
                        //if the response has no entries, just set the status to invalid
                        final Uri responseUri = ContentUris.withAppendedId(
                                HSContentProviderContract.URI_RESPONSES, response.getId() );
                        // An INVALID row no longer matches status = NEW, so a response without
                        // entries is dropped from every later sync instead of being retried.
                        response.setStatus(TableEntry.STATUS.INVALID);
                        // The whole response, converted by toContentValue, is written to its own
                        // item URI, so no selection is needed.
                        mContentResovler.update( responseUri, response.toContentValue(), null, null );
                    }
                }
            } while( responseCursor.moveToNext() );
        }
        if( responseCursor != null )
            responseCursor.close();
        return postResponseRequests;
    }

    /**
     * Selects UPDATED entries whose response_remote_id is not -1, attaches each entry's answers
     * and queues a PUT whose body comes from EntryJSON.fromEntryToUpdate. There is one request per
     * entry.
     */
    private Queue<PutEntryRequest> updateRequestForEntries() {
        Queue<PutEntryRequest> putEntryRequests = new ArrayDeque<>();

        String selection = Entry.COLUMNS.status.name() + " = ? AND " + Entry.COLUMNS.response_remote_id.name()+" != ?";
        // Selection args are strings, so -1 is passed as its string form.
        String[] selectionArgs = { TableEntry.STATUS.UPDATED.name(), String.valueOf(-1) };
        Cursor entryCursor = mContentResovler.query( HSContentProviderContract.URI_ENTRIES,
                Entry.COLUMNS.valuesAsStrings(),selection, selectionArgs, null );

        if( entryCursor != null ) {
            if( entryCursor.moveToFirst() ) {
                do {
                    Entry entry = Entry.fromCursor( entryCursor );
                    PutEntryRequest putEntryRequest;

                    String entrySelectionAnswers = EntryAnswer.COLUMNS.entry_id.name()+" = ?";
                    String[] entrySelectionAnswersAgs = {String.valueOf(entry.getId())};
                    Cursor cursorEntryAnswers = mContentResovler.query( HSContentProviderContract.URI_ENTRY_ANSWERS,
                            EntryAnswer.COLUMNS.valuesAsStrings(), entrySelectionAnswers, entrySelectionAnswersAgs, null);


                    if (cursorEntryAnswers!= null ) {
                        if( cursorEntryAnswers.moveToFirst() ) {
                            do {
                                EntryAnswer entryAnswer = EntryAnswer.fromCursor( cursorEntryAnswers );
                                if( entryAnswer != null ) {
                                    entry.addAnswer( entryAnswer );
                                }
                            } while ( cursorEntryAnswers.moveToNext() );
                        }
                        // Closed inside the null check, so each answer cursor is released before
                        // the next entry is read.
                        cursorEntryAnswers.close();
                    }

                    // Uses the update form of the JSON. uploadRequestsForNewEntries uses
                    // EntryJSON.fromNewEntry for its POSTs instead.
                    EntryJSON entryJSON = EntryJSON.fromEntryToUpdate( entry );
                    String entryJSONString = new Gson().toJson(entryJSON);

                    //update entry
                    putEntryRequest = new PutEntryRequest(entryJSONString, entry, HSContentProviderContract.URI_ENTRIES, mContentResovler );
                    putEntryRequests.add ( putEntryRequest );
                } while( entryCursor.moveToNext() );
            }
            // Closed whether or not any rows matched, since it sits outside the moveToFirst check.
            entryCursor.close();
        }
        return putEntryRequests;
    }

    /**
     * Works like updateRequestForEntries, but for entries with status NEW_ENTRY and a
     * response_remote_id other than -1. Each is serialized with EntryJSON.fromNewEntry and sent as
     * a POST.
     */
    private Queue<PostEntryRequest> uploadRequestsForNewEntries() {
        Queue<PostEntryRequest> postEntryRequests = new ArrayDeque<>();

        String selection = Entry.COLUMNS.status.name() + " = ? AND " + Entry.COLUMNS.response_remote_id + " != ?";
        String[] selectionArgs = new String[]{ TableEntry.STATUS.NEW_ENTRY.name(), String.valueOf(-1) };

        Cursor entryCursor = mContentResovler.query( HSContentProviderContract.URI_ENTRIES,
                Entry.COLUMNS.valuesAsStrings(),selection, selectionArgs, null );

        if( entryCursor != null && entryCursor.moveToFirst() ) {
            do {
                Entry entry = Entry.fromCursor( entryCursor );

                String entrySelectionAnswers = EntryAnswer.COLUMNS.entry_id.name()+" = ?";
                String[] entrySelectionAnswersAgs = {String.valueOf(entry.getId())};
                Cursor cursorEntryAnswers = mContentResovler.query( HSContentProviderContract.URI_ENTRY_ANSWERS,
                        EntryAnswer.COLUMNS.valuesAsStrings(), entrySelectionAnswers, entrySelectionAnswersAgs, null);


                // An entry with no answers still gets a request; its answer list just stays empty.
                if (cursorEntryAnswers!= null && cursorEntryAnswers.moveToFirst() ) {
                    do {
                        EntryAnswer entryAnswer = EntryAnswer.fromCursor( cursorEntryAnswers );
                        if( entryAnswer != null ) {
                            entry.addAnswer( entryAnswer );
                        }
                    } while ( cursorEntryAnswers.moveToNext() );
                }
                if( cursorEntryAnswers != null )
                    cursorEntryAnswers.close();

                EntryJSON entryJSON = EntryJSON.fromNewEntry( entry );
                String entryJSONString = new Gson().toJson(entryJSON);

                //post entry
                PostEntryRequest postEntryRequest = new PostEntryRequest(entryJSONString, entry, HSContentProviderContract.URI_ENTRIES, mContentResovler );
                postEntryRequests.add( postEntryRequest );
            } while( entryCursor.moveToNext() );
        }
        if( entryCursor != null )
            entryCursor.close();

        // Returns an empty queue when no rows match, which sendNewEntries checks before executing
        // anything.
        return postEntryRequests;
    }
}
