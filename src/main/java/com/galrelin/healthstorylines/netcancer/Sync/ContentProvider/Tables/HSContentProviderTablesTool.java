package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSImageTreeNode;
import com.galrelin.healthstorylines.netcancer.Sync.ISO8601Utils;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DateStringComparator;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Tool for querying, inserting, updating tables defined in HSContentProvider
 *
 * The main purpose of this class is to implement high level/abstract functionality that is not directly
 * fulfilled by the content provider. For example, inserting a {@link Response} requires inserting the
 * response itself plus all its hierarchy of {@link Entry}s and corresponding {@link EntryAnswer}s into
 * their corresponding tables. This kind of functionality should remain outside the content provider
 * but may be implemented as an external "content provider tool/helper"
 */
public class HSContentProviderTablesTool {

    private static final String TAG = HSContentProviderTablesTool.class.getSimpleName();

    /**
     * The returned Uri is ignored, so the quest's _id is not set from the inserted row.
     */
    public static void insertQuest(Context context, Quest quest) {
        ContentResolver cr = context.getContentResolver();
        cr.insert(HSContentProviderContract.URI_QUESTS, quest.toContentValue());
    }

    public static void deleteQuest(Context context, long quest_remote_id) {
        ContentResolver cr = context.getContentResolver();
        String where = Quest.COLUMNS.remote_id + " = " + quest_remote_id;
        cr.delete(HSContentProviderContract.URI_QUESTS, where, null);
    }

    /**
     * Answers are matched by either the entry's remote id or its local _id, so rows linked by only
     * one of the two are removed as well.
     */
    public static void deleteEntry(Context context, Entry entry) {
        ContentResolver cr = context.getContentResolver();
        String where = Entry.COLUMNS.remote_id.name() + " = " + entry.getRemote_id();
        cr.delete(HSContentProviderContract.URI_ENTRIES, where, null);

        // delete entry answers
        where = EntryAnswer.COLUMNS.entry_remote_id.name() + " = " + entry.getRemote_id() +
                " OR " + EntryAnswer.COLUMNS.entry_id.name() + " = " + entry.getId();
        cr.delete(HSContentProviderContract.URI_ENTRY_ANSWERS, where, null);
    }

    /**
     * Removes all content from tables quests, objectives, and answers
     * TODO this needs to happen atomically
     *
     * @param context context with access to content resolver
     */
    public static void clearQuestObjectiveAnswers(Context context) {
        ContentResolver cr = context.getContentResolver();

        // These are three separate deletes. Nothing ties them together, so a failure partway
        // leaves the earlier tables already emptied.
        cr.delete(HSContentProviderContract.URI_QUESTS, null, null);
        cr.delete(HSContentProviderContract.URI_OBJECTIVES, null, null);
        cr.delete(HSContentProviderContract.URI_ANSWERS, null, null);
    }

    /**
     * TODO this needs to happen atomically
     */
    public static void insertQuestObjectiveAnswers(Context context, List<Quest> quests) {

        ContentResolver cr = context.getContentResolver();

        // Each level is inserted and given its local _id before the next level is collected from
        // it. Quests come first, then their objectives, then those objectives' answers.
        bulkInsertAndSetIds(cr, HSContentProviderContract.URI_QUESTS, quests);

        // Collecting objectives to be inserted from each quest
        final List<Objective> objectivesForInsertion = new ArrayList<>();
        for (Quest quest : quests) {
            objectivesForInsertion.addAll(quest.getObjectives());
        }
        // Objectives from all quests go in one bulk insert. Local ids are looked up by remote_id,
        // so two objectives sharing a remote_id get the same _id.
        bulkInsertAndSetIds(cr, HSContentProviderContract.URI_OBJECTIVES, objectivesForInsertion);

        // Collecting answers to be inserted, by collecting them from each objective
        final List<Answer> answersForInsertion = new ArrayList<>();
        for (Objective objective : objectivesForInsertion) {
            final Collection<Answer> answers = objective.getAnswers();
            answersForInsertion.addAll(answers);
        }
        bulkInsertAndSetIds(cr, HSContentProviderContract.URI_ANSWERS, answersForInsertion);
    }

    /**
     * Inserts a response and a cascade of its corresponding entries and entry answers into the
     * response, entries, and entry answers tables respectively
     *
     * @param context  the context having access to the content resolver for issuing the inserts
     * @param response the response to be inserted
     */
    public static void insertResponseEntryAnswers(Context context, Response response) {
        insertResponseEntryAnswers(context, Collections.singletonList(response));
    }

    /**
     * Inserts a list of responses and a cascade of their corresponding entries and entry answers into the
     * response, entries, and entry answers tables respectively
     *
     * @param context   the context having access to the content resolver for issuing the inserts
     * @param responses the responses to be inserted
     */
    public static void insertResponseEntryAnswers(Context context, List<Response> responses) {
        // Only inserts NEW responses and responses that are not stored locally yet;
        // existing responses are neither updated nor deleted here
        ContentResolver contentResolver = context.getContentResolver();

        // remote ids of the responses already stored locally
        List<Long> localResponseRemoteIds = getResponses(context);


        for (Response response : responses) {

            // NEW responses are inserted every time this runs; there is no duplicate check for
            // them.
            boolean isNewResponse = response.getStatus().equals(TableEntry.STATUS.NEW);
            boolean insertResponse = true;

            if (isNewResponse) {
                // there is no remote_id for this new item and it's just a "NEW" response
                // so we will insert it

            } else {
                // we have a remote_id for this response
                // skip the response if it is already stored locally
                insertResponse = !localResponseRemoteIds.contains(response.getRemote_id());
            }

            if (insertResponse) {
                // Entries and answers below are inserted with the response_id and entry_id they
                // already carry. The new row ids are only written back onto the objects.
                Uri insertedResponse = contentResolver.insert(HSContentProviderContract.URI_RESPONSES, response.toContentValue());
                // If insert returns null, parseId throws, and the remaining responses are not
                // inserted.
                long insertedResponseRowId = ContentUris.parseId(insertedResponse);
                response.setId(insertedResponseRowId);

                for (Entry entry : response.getEntries()) {
                    Uri insertedEntry = contentResolver.insert(HSContentProviderContract.URI_ENTRIES, entry.toContentValue());
                    long insertedEntryRowId = ContentUris.parseId(insertedEntry);
                    // The row id is narrowed to int before being stored, so ids above
                    // 2,147,483,647 would wrap.
                    entry.setId((int) insertedEntryRowId);

                    for (EntryAnswer entryAnswer : entry.getAnswers()) {
                        Uri insertedEntryAnswer = contentResolver.insert(HSContentProviderContract.URI_ENTRY_ANSWERS, entryAnswer.toContentValue());
                        long insertedEntryAnswerRowId = ContentUris.parseId(insertedEntryAnswer);
                        entryAnswer.setId((int) insertedEntryAnswerRowId);
                    }
                }
            }
        }
    }

    /**
     * Inserts, updates, and deletes responses in calendar, depending on whether the responses
     * are received from cloud or not, are present in the local database or not, are locally in
     * an "updated"/"new" update_status_flag or not
     *
     * Insertion is performed as a cascade of inserting a response and its corresponding entries and
     * entry answers in table responses, entries and entry answers respectively. Update/Deletion
     * can be extended to have this cascading effect.
     */
    public static void insertResponseEntryAnswers(DateTime responseStartDate, DateTime responseEndDate,
                                                  Context context, List<Response> reponsesFromCloud) {

        // A null list returns before anything is deleted. An empty list still reaches
        // deleteExtraResponses, which then removes every non-NEW local response in the range.
        if (reponsesFromCloud == null) {
            // @REVISIT we might just delete everything
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();


        // Map from all the local responses in the given date range
        // Key: Response.remote_id  Value: Corresponding response for that remote_id
        Map<Long, Response> localRemoteIdsToResponses = getResponseId(responseStartDate, responseEndDate, context);
        Set<Long> localRemoteResponseIds = localRemoteIdsToResponses.keySet();

        // Map from responses remote_id to corresponding entries
        // Key: Response.remote_id   Value: corresponding Entries map from entries remote_id to corresponding entries
        Map<Long, Map<Long, Entry>> localRemoteResponsesToEntries = getEntryId(localRemoteResponseIds, context);

        DateStringComparator comparator = new DateStringComparator();


        for (Response response : reponsesFromCloud) {

            // A NEW response coming back from the cloud is inserted as-is, without comparing it to
            // local rows.
            boolean isNewResponse = response.getStatus().equals(TableEntry.STATUS.NEW);

            if (isNewResponse) {
                // it's just a "NEW" response and there is no remote_id for this new item
                // inserting the response should happen here

                insertResponse(response, contentResolver);

            } else {
                // the response is not a new item and has a remote_id,
                // so any insertion and replacement and updating cases should be handled

                // check whether the remote_id of this response is already stored in the local
                // database or not
                boolean localRemoteResponseIdsContainsThisResponse = localRemoteResponseIds.contains(response.getRemote_id());

                if (localRemoteResponseIdsContainsThisResponse) {
                    // this response is locally present and is a persisted one

                    // so let's check if any of the entries are newly added or need to be updated
                    // or we should leave them as-is.



                    // get the "local" corresponding entries map that correspond to the
                    // "cloud response" data
                    Map<Long, Entry> thisResponseLocalCorrespondingEntries = localRemoteResponsesToEntries.get(response.getRemote_id());


                    //walk through entries and check if we need to update any of them
                    for (Entry entry : response.getEntries()) {
                        // Entries are matched by remote id within their own response only.
                        long entryRemoteId = entry.getRemote_id();

                        boolean shouldCheckUpdatedTime = false;

                        if (thisResponseLocalCorrespondingEntries != null &&
                                thisResponseLocalCorrespondingEntries.containsKey(entryRemoteId)) {
                            shouldCheckUpdatedTime = true;

                        } else {
                            // that didn't work, then whatever the cloud entry is, should be newly inserted
                            if (thisResponseLocalCorrespondingEntries == null ||
                                    (thisResponseLocalCorrespondingEntries != null &&
                                            !thisResponseLocalCorrespondingEntries.containsKey(entryRemoteId))) {
                                // will insert everything


                                //update the response_id (autoincrement id generated by sqlite)
                                long local_response_id = localRemoteIdsToResponses.get(response.getRemote_id()).getId();
                                // The get() cannot return null here, because this branch runs only
                                // when the response's remote id is a key of that map. The entry is
                                // tied to the local response row before insertion.
                                entry.setResponse_id(local_response_id);
                                insertEntry(entry, contentResolver);
                            }


                        }




                        if (shouldCheckUpdatedTime) {
                            Entry thisEntryCorrespondingInLocalStorage = thisResponseLocalCorrespondingEntries.get(entryRemoteId);
                            // compare "updated" timestamp of both the local and cloud ones

                            int updateTimeIComparisonResult = comparator.compare(
                                    thisEntryCorrespondingInLocalStorage.getUpdated_at(),
                                    entry.getUpdated_at());

                            // Only a positive result rewrites the row. Equal timestamps (0) leave
                            // the local entry and its answers untouched.
                            if (updateTimeIComparisonResult > 0) {
                                // cloud has the right copy
                                // update the row
                                // @REVISIT .. have the update_status_flag

                                //set the same id and response id from the "local"/"app"
                                //this is a just-in-case. Ideally, the cloud remote ids and
                                // updated_at should be here synchronized.
                                //there is an assumption here: exactly one entry per remote_id
                                entry.setId(thisEntryCorrespondingInLocalStorage.getId());
                                // The update below selects by remote_id, so every local row with
                                // that remote_id receives these values, including the copied _id.
                                entry.setResponse_id(thisEntryCorrespondingInLocalStorage.getResponse_id());
                                // update where
                                // row entries, [entry.id, entry.response_id]
                                String whereClauseForEntryUpdate = Entry.COLUMNS.remote_id.name() + " = ?";
                                //TODO have a better "contains check"
                                String[] argsForEntryUpdate = new String[]{ String.valueOf(thisEntryCorrespondingInLocalStorage.getRemote_id())};
                                contentResolver.update(HSContentProviderContract.URI_ENTRIES, entry.toContentValue(),
                                        whereClauseForEntryUpdate, argsForEntryUpdate);


                                // A cloud entry with no answers keeps the existing local answers.
                                List<EntryAnswer> entryAnswers = entry.getAnswers();
                                if (entryAnswers != null && !entryAnswers.isEmpty()) {
                                    // first, delete old entry answers
                                    String whereClauseForEntryAnswersDelete = EntryAnswer.COLUMNS.entry_remote_id.name() + " = ?";
                                    //TODO have a better "contains check"
                                    String[] argsForEntryAnswersDelete = new String[]{ String.valueOf(entry.getRemote_id())};
                                    // Old answers are selected by entry_remote_id. The new ones
                                    // are inserted as received; unlike
                                    // updateEntry(ContentResolver, Entry), their entry_id is not
                                    // reassigned here.
                                    contentResolver.delete(HSContentProviderContract.URI_ENTRY_ANSWERS,
                                            whereClauseForEntryAnswersDelete, argsForEntryAnswersDelete);

                                    // and then insert the new ones
                                    for (EntryAnswer entryAnswer : entryAnswers) {
                                        contentResolver.insert(HSContentProviderContract.URI_ENTRY_ANSWERS, entryAnswer.toContentValue());
                                    }
                                }


                            } else if (updateTimeIComparisonResult < 0) {
                                // app has the right copy; only log it
                                Log.e(TAG,
                                        "insertResponseEntryAnswers: local entry updated_at > remote entry updated_at");
                            }
                        }

                    }

                } else {
                    // we have a remote_id for this response
                    // that hasn't been saved to local db
                    // insert everything

                    insertResponse(response, contentResolver);
                }

            }
        }


        // remove local responses in this date range that no longer exist in the cloud
        deleteExtraResponses(responseStartDate, responseEndDate, context, reponsesFromCloud, localRemoteIdsToResponses, localRemoteResponsesToEntries);

    }

    /**
     * Inserts the received response, along with its corresponding hierarchy of entries and entry answers
     * into their corresponding tables using the given contentResolver
     */
    private static void insertResponse(Response response, ContentResolver contentResolver) {
        // The new row id is stored only on the response object. Each entry is inserted with the
        // response_id it already holds.
        Uri insertedResponse = contentResolver.insert(HSContentProviderContract.URI_RESPONSES, response.toContentValue());
        long insertedResponseRowId = ContentUris.parseId(insertedResponse);
        response.setId(insertedResponseRowId);

        for (Entry entry : response.getEntries()) {

            insertEntry(entry, contentResolver);
        }
    }

    /**
     * getAnswers() is iterated directly, so it must be non-null for every entry.
     */
    private static void insertEntry(Entry entry, ContentResolver contentResolver) {
        Uri insertedEntry = contentResolver.insert(HSContentProviderContract.URI_ENTRIES, entry.toContentValue());
        long insertedEntryRowId = ContentUris.parseId(insertedEntry);
        entry.setId((int) insertedEntryRowId);

        for (EntryAnswer entryAnswer : entry.getAnswers()) {
            Uri insertedEntryAnswer = contentResolver.insert(HSContentProviderContract.URI_ENTRY_ANSWERS, entryAnswer.toContentValue());
            long insertedEntryAnswerRowId = ContentUris.parseId(insertedEntryAnswer);
            entryAnswer.setId((int) insertedEntryAnswerRowId);
        }
    }

    /**
     *
     * Receives start and end dates of a given calendar month and performs
     * delete operation by comparing cloud and local responses.
     *
     * We perform delete operation by comparing cloud and local responses
     * because there is no ways to know what are the responses has been deleted
     * by user. So the only way is to compare local storage with cloud and remove
     * the ones that doesn't exist in the cloud but exists in the local storage.
     * Otherwise the user will see deleted responses in the calendar.
     *
     * @param responseStartDate first day of the month for which we have received
     *                          the responses
     * @param responseEndDate last day of the the month for which we have received
     *                        the responses
     * @param context Context used in order to get ContentProvider
     * @param responseList Partial response list from cloud
     * @param responseMap Local responses mapped to remote_id
     * @param respondEntriesMap Entries of the local responses
     *                          mapped first to each response remote_id and secondly
     *                          to each entry remote_id
     */
    public static void deleteExtraResponses(
            DateTime responseStartDate,
            DateTime responseEndDate,
            Context context,
            List<Response> responseList,
            Map<Long, Response> responseMap,
            Map<Long, Map<Long, Entry>> respondEntriesMap) {

        // Only these four are checked. responseMap and respondEntriesMap must be non-null whenever
        // local responses exist in the range.
        if (responseStartDate == null ||
                responseEndDate == null ||
                context == null ||
                responseList == null) return;

        Set<Long> cloudRemoteResponseIds = new HashSet<>();
        Set<Long> cloudRemoteEntryIds = new HashSet<>();

        // Extracting remote responses and entry ids from received list.
        // By default we are using HashSet because we don't allow duplicate entries
        for (Response response : responseList) {
            // Every cloud response, NEW ones included, contributes its remote id. Duplicates
            // collapse in the set.
            cloudRemoteResponseIds.add(response.getRemote_id());
            List<Entry> entryList = response.getEntries();
            for (Entry entry : entryList) {
                cloudRemoteEntryIds.add(entry.getRemote_id());
            }
        }

        ContentResolver contentResolver = context.getContentResolver();

        Set<Long> appRemoteResponseIds = responseMap.keySet();
        // Copied first, because removeAll on the keySet view would also remove the caller's map
        // entries.
        Set<Long> responsesToBeDeletedRemoteIds = new HashSet<>(appRemoteResponseIds);
        // here we are finding extra responses by checking that is there any
        // item in local responses that doesn't exist in the cloud
        responsesToBeDeletedRemoteIds.removeAll(cloudRemoteResponseIds);


        if (!responsesToBeDeletedRemoteIds.isEmpty()) {
            for (Long remoteId : responsesToBeDeletedRemoteIds) {
                String responseWhere = Response.COLUMNS.remote_id + " = " + remoteId;
                contentResolver.delete(HSContentProviderContract.URI_RESPONSES,responseWhere, null);

                // For each response removed, its entries are selected by response_remote_id, then
                // their answers by the entry remote ids held in respondEntriesMap.
                String entryWhere = Entry.COLUMNS.response_remote_id + " = " + remoteId;
                contentResolver.delete(HSContentProviderContract.URI_ENTRIES, entryWhere, null);

                // respondEntriesMap is non-null here: responseMap is non-empty, which means
                // getEntryId was given a non-empty set.
                if (respondEntriesMap.containsKey(remoteId)) {
                    Map<Long, Entry> responseEntries = respondEntriesMap.get(remoteId);
                    // Skipping here only skips the answers; the response and its entries were
                    // already deleted above.
                    if (responseEntries == null || responseEntries.isEmpty()) continue;
                    StringBuilder builder = new StringBuilder();
                    Set<Long> entryRemoteIds = responseEntries.keySet();
                    for (Long entryRemoteId : entryRemoteIds) {
                        builder.append(String.valueOf(entryRemoteId));
                        builder.append(",");
                    }

                    // remove trailing comma
                    builder.deleteCharAt(builder.length() - 1);

                    String entryAnswersWhere = EntryAnswer.COLUMNS.entry_remote_id.name() + " IN (" + builder + ")";
                    contentResolver.delete(HSContentProviderContract.URI_ENTRY_ANSWERS, entryAnswersWhere, null);
                }
            }
        }
    }

    /**
     *
     * Updates the given entries when the value/ text/ answers of each entry change.
     * Each given entry is first looked up in the database. If it exists locally
     * with "NEW" status, or doesn't exist locally, every field of it is updated
     * as given. If it exists locally and its status is not NEW, only its value,
     * text and answers are copied onto the local entry, which is then updated.
     *
     * NOTE: if any of passed entries are "null" we just pass and never modify them
     *
     * @param context Context used in order to access to the ContentResolver of the
     *                Content Provider
     * @param entries Any arbitrary number of arguments of type {@link Entry} we want
     *                to update
     * @return True if any of passed entries exists locally with a status other than NEW
     */
    public static boolean updateEntry(Context context, Entry... entries) {

        // Null or empty varargs return false without touching the database.
        if (entries == null || entries.length < 1) return false;
        ContentResolver contentResolver = context.getContentResolver();
        boolean isUpdate = false;

        StringBuilder builder = new StringBuilder();

        for (Entry entry : entries) {
            if (entry == null) continue;
            builder.append(entry.getId());
            builder.append(",");
        }
        if (builder.toString().isEmpty()) {

            // there has been no non-null entry in the arguments,
            // so we'll return false and leave.
            return isUpdate;
        }

        // remove trailing comma
        builder.deleteCharAt(builder.length() - 1);
        // For example, entries with _id 5 and 7 give "_id IN (5,7)".
        String entriesWhere = Entry.COLUMNS._id.name() + " IN (" + builder + ")";
        Cursor entryCursor = contentResolver.query(
                HSContentProviderContract.URI_ENTRIES,
                Entry.COLUMNS.valuesAsStrings(),
                entriesWhere, null, null);

        Map<Long, Entry> entriesMap = new HashMap<>();

        if (entryCursor != null && entryCursor.moveToFirst()) {
            do {
                Entry entry = Entry.fromCursor(entryCursor);
                // Keyed by local _id, so each given entry is matched to its stored row by _id
                // only.
                entriesMap.put(entry.getId(), entry);
            } while (entryCursor.moveToNext());
        }
        if (entryCursor != null) {
            entryCursor.close();
        }

        for (Entry entry : entries) {

            if (entry == null) continue;

            Entry localEntry = entriesMap.get(entry.getId());
            // The given entry is marked UPDATED before branching, so whichever copy is written
            // carries UPDATED.
            entry.setStatus(TableEntry.STATUS.UPDATED);

            // When no row has this _id, the update matches nothing, but the entry's answers are
            // still deleted and re-inserted under that _id.
            if (localEntry != null) {


                // Should we always consider entries with "updated" status and toggle them
                // between "updated/sync/failed"?
                // or do we have to only consider updating "new" entries?

                if (localEntry.getStatus() == TableEntry.STATUS.NEW) {
                    // update every field of the entry as given
                    updateEntry(contentResolver, entry);
                } else {
                    // we know that the entry exists and its status is not NEW
                    // so what it needs is to update its value, text and its answers

                    localEntry.setStatus(TableEntry.STATUS.UPDATED);
                    localEntry.setValue(entry.getValue());
                    localEntry.setText(entry.getText());
                    // The stored entry keeps every other field, such as ids, remote ids and
                    // timestamps. Only value, text, answers and status come from the given entry.
                    localEntry.setEntryAnswers(entry.getAnswers());

                    updateEntry(contentResolver, localEntry);

                    // Set only for entries that exist locally and are not NEW.
                    isUpdate = true;
                }
            } else {
                // not found locally, update it as given
                updateEntry(contentResolver, entry);
            }
        }
        return isUpdate;
    }

    private static void updateEntry(ContentResolver contentResolver, Entry entry) {
        if (entry == null) return;

        String whereClause = Entry.COLUMNS._id.name() + " = ? ";
        String[]args = new String[]{ String.valueOf(entry.getId())};
        contentResolver.update(HSContentProviderContract.URI_ENTRIES,
                entry.toContentValue(), whereClause, args);

        // Null or empty answers leave the existing answer rows in place.
        List<EntryAnswer> entryAnswers = entry.getAnswers();
        if (entryAnswers != null && !entryAnswers.isEmpty()) {
            // delete old entry answers
            String whereClauseDeleteEntryAnswers = EntryAnswer.COLUMNS.entry_id.name() + " = ?";
            String[] argsEntryAnswers = new String[]{ String.valueOf(entry.getId())};
            contentResolver.delete(HSContentProviderContract.URI_ENTRY_ANSWERS
                    , whereClauseDeleteEntryAnswers, argsEntryAnswers);

            // and then insert new ones
            for (EntryAnswer entryAnswer : entryAnswers) {
                // Each answer is re-linked to this entry's ids and objective before insertion, so
                // the caller's answer objects are changed in place.
                entryAnswer.setEntry_id(entry.getId());
                entryAnswer.setEntry_remote_id(entry.getRemote_id());
                entryAnswer.setObjective_remote_id(entry.getObjective_remote_id());
                entryAnswer.setStatus(TableEntry.STATUS.UPDATED);
                contentResolver.insert(HSContentProviderContract.URI_ENTRY_ANSWERS, entryAnswer.toContentValue());
            }
        }
    }

    private static List<Long> getResponses(Context context) {

        List<Long> responseRemoteIds = new LinkedList<>();
        ContentResolver contentResolver = context.getContentResolver();
        // Reads every response row regardless of status or date. Only remote_id is kept.
        Cursor cursor = contentResolver.query(HSContentProviderContract.URI_RESPONSES, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long responseRemoteId = cursor.getLong(cursor.getColumnIndex(Response.COLUMNS.remote_id.name()));

                    responseRemoteIds.add(responseRemoteId);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return responseRemoteIds;
    }


    /**
     * Gets Response remoteId by given startDate and endDate.
     * @param startDate The start of a month to get the remoteID for responses of that month
     * @param endDate The end of a month to get the remoteID for responses of that month
     * @param context Context needed for accessing the database
     * @return Map of remoteId of each response as key, and it's response as value
     */
    private static Map<Long, Response> getResponseId(DateTime startDate, DateTime endDate,
                                                    Context context ) {

        // Returns null on any null argument, so callers that use the result directly need non-null
        // dates and context.
        if (startDate == null || endDate == null || context == null) return null;


        TimeZone timeZone = TimeZone.getDefault();

        // Both bounds are formatted in the device's default time zone.
        String startDateString = getDateString(startDate, timeZone);
        String endDateString = getDateString(endDate, timeZone);

        // This map will hold the results from DB query for given dates
        Map<Long, Response> responseIdsRemoteIds = new HashMap<>();

        ContentResolver contentResolver = context.getContentResolver();
        // Both bounds are inclusive and compared as strings, so they must use the same format as
        // the stored measured_at values.
        String select =
                // if it is NEW, it should not matter, because we just work with responses that have remote id
                Response.COLUMNS.measured_at.name() + " >= ? AND " +
                        Response.COLUMNS.measured_at.name() + " <= ? AND " +
                        // this is to not get "NEW" responses in event of conflict
                        Response.COLUMNS.status.name() + " != ?";

        String[] selectArgs = new String[]{startDateString, endDateString, TableEntry.STATUS.NEW.toString()  };

        Cursor responses = contentResolver.query(HSContentProviderContract.URI_RESPONSES,
                Response.COLUMNS.valuesAsStrings(), select, selectArgs, null);

        if (responses != null) {
            if (responses.moveToFirst()) {
                do {
                    Response response = Response.fromCursor(responses);
                    // If two rows share a remote_id, the one read last replaces the earlier one.
                    responseIdsRemoteIds.put(response.getRemote_id(), response);

                } while (responses.moveToNext());
            }
            responses.close();
        }

        return responseIdsRemoteIds;
    }

    /**
     * Maps Entries remote ids to their responses remote ids
     * @param responseRemoteIds
     *              Set of response remoteIds to get their Entry remote_id
     * @param context
     *              needed context for accessing to the database to get remoteIds
     * @return
     *              Nested map. It's first key is response remoteId and it's value would be
     *              a map. Inner map has key of Entry remote_id and value of its corresponding Entry
     */
    private static Map<Long, Map<Long, Entry>> getEntryId( Set<Long> responseRemoteIds, Context context) {

        // Returns null rather than an empty map when there are no response ids.
        if (responseRemoteIds == null ||responseRemoteIds.isEmpty() || context == null) return null;

        ContentResolver contentResolver = context.getContentResolver();
        //Key of this map would be headerRemoteId and its value would be another map:
        //the map that will be in value field has entryRemote_id as key and its entry as value
        Map<Long, Map<Long, Entry>>  entryMap = new HashMap<>();

        StringBuilder builder = new StringBuilder();

        for (Long responseRemoteId : responseRemoteIds) {
            builder.append(String.valueOf(responseRemoteId));
            builder.append(",");
        }

        // remove trailing comma
        builder.deleteCharAt(builder.length() - 1);

        // The ids are Longs, so they are inlined directly. For example, {3, 8} gives
        // "response_remote_id IN (3,8)".
        String select = Entry.COLUMNS.response_remote_id.name()+" IN ("+builder.toString()+")";

        Cursor entries = contentResolver.query(HSContentProviderContract.URI_ENTRIES,
                Entry.COLUMNS.valuesAsStrings(), select, null, null);
        if (entries != null) {
            if (entries.moveToFirst()) {
                do {
                    Entry entry = Entry.fromCursor(entries);
                    long responseRemoteId = entry.getResponse_remote_id();

                    if (!entryMap.containsKey(responseRemoteId)) {
                        //Key of this map would be entryRemote_id and its value would be Entry itself
                        Map<Long, Entry> innerMap = new HashMap<>();
                        entryMap.put(responseRemoteId, innerMap);
                    }
                    
                    Map<Long, Entry> entryMapTemp = entryMap.get(responseRemoteId);
                    // Within one response, a later entry with the same remote_id replaces the
                    // earlier one.
                    entryMapTemp.put(entry.getRemote_id(), entry);

                } while (entries.moveToNext());
            }
            entries.close();
        }
        return entryMap;
    }

    /**
     * Constructs a string representation of the provided date to be used within the
     * {@link com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProvider}
     * for ordering, searching and insertion
     */
    private static String getDateString(DateTime date, TimeZone timeZone) {
        // The DateTime is read as a local time in the given zone to get the instant that is
        // formatted.
        return ISO8601Utils.format(new Date(date.getMilliseconds(timeZone)), true, timeZone);
    }

    /**
     * For all rows in the table represented by the passed uri, constructs the entry
     * { remote_id : _id } and populates the map to be returned
     */
    private static Map<Long, Long> getIdMap(ContentResolver contentResolver, Uri uri) {
        Map<Long, Long> idMap = new HashMap<>();
        // Quest column names are used for every table, which assumes each table passed in names
        // its columns _id and remote_id.
        String[] projection = {Quest.COLUMNS._id.name(), Quest.COLUMNS.remote_id.name()};
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        // The cursor must be non-null here. Rows sharing a remote_id leave the last row's _id in
        // the map.
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            long remote_id = cursor.getLong(1);
            idMap.put(remote_id, id);
        }
        cursor.close();
        return idMap;
    }

    /**
     * Populates the provided list of table entries into the provided table URI, using
     * the provided content resolver bulk-insertion method. It then updates the provided
     * list of table entries according to their remote id's, the _id's assigned to them
     * by the database.
     *
     * This function is useful for bulk-inserting entries which have a remote_id, while
     * maintaining the local _id matching the remote_id with them.
     */
    private static void bulkInsertAndSetIds(ContentResolver contentResolver, Uri selectedUri, List<? extends TableEntry> tableEntryList) {
        // An empty list returns before bulkInsert and the id lookup.
        if (tableEntryList.size() == 0) return;

        ContentValues[] contentValues = new ContentValues[tableEntryList.size()];
        for (int i = 0; i < tableEntryList.size(); i++)
            contentValues[i] = tableEntryList.get(i).toContentValue();

        contentResolver.bulkInsert(selectedUri, contentValues);

        // The map covers every row in the table, not just the ones inserted here. That lets the
        // lookup below succeed for each inserted remote_id.
        Map<Long, Long> remote_to_local_id_map = getIdMap(contentResolver, selectedUri);
        for (TableEntry tableEntry : tableEntryList) {
            long remote_id;
            // The Answer check comes first, so EntryAnswer instances take this branch too.
            if (tableEntry instanceof Answer)
                remote_id = ((Answer) tableEntry).getRemote_id();
            else if (tableEntry instanceof Quest)
                remote_id = ((Quest) tableEntry).getRemote_id();
            else if (tableEntry instanceof Objective)
                remote_id = ((Objective) tableEntry).getRemote_id();
            else throw new IllegalArgumentException("tableEntryList type not suuported");

            // If a remote_id has no row, get returns null and unboxing throws
            // NullPointerException.
            long _id = remote_to_local_id_map.get(remote_id);
            tableEntry.setId(_id);
        }
    }

    /**
     * Populate a received HSImageTreeNode and populate into ContentProvider
     */
    public static void insertImageAsset(Context context, HSImageTreeNode imageImageTreeNode) {
        ContentResolver contentResolver = context.getContentResolver();
        ImageAsset imageAsset = imageImageTreeNode.asImageAsset();
        // TODO any error-handling / rollbacking
        Uri insertedImageAssetUri = contentResolver.insert(HSContentProviderContract.URI_IMAGE_ASSETS, imageAsset.toContentValue());
        // setting id of value object
        long insertedImageAssetRowId = ContentUris.parseId(insertedImageAssetUri);
        // The row id is stored only on the ImageAsset built here, which is not returned.
        imageAsset.setId(insertedImageAssetRowId);

    }

}
