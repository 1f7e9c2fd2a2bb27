/*
 * Serves the app's SQLite tables through content URIs. Each operation turns the URI into an
 * integer code with the shared static matcher, and a switch maps that code to a table name. For
 * URIs ending in a numeric id, it also replaces the caller's selection with an _id = ? match. The
 * table and arguments then go to the one database helper created in onCreate, and most writes that
 * change rows notify content observers of the URI. The two medication view URIs are handed whole
 * to their view classes, and call can wipe the synced tables.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.EntryAnswer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.ImageAsset;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Reminders;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.ResponseTableEntry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views.StorylinesArchivedMedicationView;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views.StorylinesMedicationView;

/**
 * The matcher codes below are internal to this class. Adding a table means adding a code, an
 * addURI line, and a case in each operation that should accept it.
 */
public class HSContentProvider extends ContentProvider {

	/**
	 * Built once when the class loads and shared by every call. match returns UriMatcher.NO_MATCH
	 * (-1) for unregistered URIs, which the negative checks in each operation catch before their
	 * switch.
	 */
	private static final UriMatcher mMatcher;
	/**
	 * Codes only need to stay distinct. From 0 to 15, each even code is a collection URI and the
	 * following odd code is its single-row form, while 16 to 19 have no single-row form.
	 */
	private static final int RESPONSES_MED_REMINDER_URI_MATCH = 0;
	private static final int RESPONSES_MED_REMINDER_SINGLE_URI_MATCH = 1;
	private static final int QUESTS_URI_MATCH = 2;
	private static final int QUESTS_SINGLE_URI_MATCH = 3;
	private static final int OBJECTIVES_URI_MATCH = 4;
	private static final int OBJECTIVES_SINGLE_URI_MATCH = 5;
	private static final int ANSWERS_URI_MATCH = 6;
	private static final int ANSWERS_SINGLE_URI_MATCH = 7;
	private static final int RESPONSES_URI_MATCH = 8;
	private static final int RESPONSES_SINGLE_URI_MATCH = 9;
	private static final int ENTRIES_URI_MATCH = 10;
	private static final int ENTRIES_SINGLE_URI_MATCH = 11;
	private static final int ENTRY_ANSWERS_URI_MATCH = 12;
	private static final int ENTRY_ANSWERS_SINGLE_URI_MATCH = 13;
	private static final int IMAGE_ASSETS_URI_MATCH = 14;
	private static final int IMAGE_ASSETS_SINGLE_URI_MATCH = 15;
	private static final int ANSWERS_IMAGE_ASSETS_URI_MATCH = 16;
	private static final int REMINDERS_URI_MATCH = 17;
	private static final int STORY_LINES_MEDICATION_URI_MATCH = 18;
	private static final int STORY_LINES_ARCHIVED_MEDICATION_URI_MATCH = 19;
	
	// initialize UriMatcher
	static {
		// The "/#" patterns match one numeric path segment. For example, the Quests path plus
		// "/42" gives QUESTS_SINGLE_URI_MATCH, while the Quests path plus "/abc" matches nothing.
		mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY, 
				HSContentProviderContract.TABLE_NAME_RESPONSES_MED_REMINDER, RESPONSES_MED_REMINDER_URI_MATCH);
		mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY, 
				HSContentProviderContract.TABLE_NAME_RESPONSES_MED_REMINDER + "/#", RESPONSES_MED_REMINDER_SINGLE_URI_MATCH);
		mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY, 
				HSContentProviderContract.TABLE_NAME_QUESTS, QUESTS_URI_MATCH);
		mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY, 
				HSContentProviderContract.TABLE_NAME_QUESTS + "/#", QUESTS_SINGLE_URI_MATCH);
		mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY, 
				HSContentProviderContract.TABLE_NAME_OBJECTIVES, OBJECTIVES_URI_MATCH);
		mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY, 
				HSContentProviderContract.TABLE_NAME_OBJECTIVES + "/#", OBJECTIVES_SINGLE_URI_MATCH);
		mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY, 
				HSContentProviderContract.TABLE_NAME_ANSWERS, ANSWERS_URI_MATCH);
		mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY, 
				HSContentProviderContract.TABLE_NAME_ANSWERS + "/#", ANSWERS_SINGLE_URI_MATCH);
		mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY, 
				HSContentProviderContract.TABLE_NAME_RESPONSES, RESPONSES_URI_MATCH);
		mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY, 
				HSContentProviderContract.TABLE_NAME_RESPONSES + "/#", RESPONSES_SINGLE_URI_MATCH);
		mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY, 
				HSContentProviderContract.TABLE_NAME_ENTRIES, ENTRIES_URI_MATCH);
		mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY, 
				HSContentProviderContract.TABLE_NAME_ENTRIES + "/#", ENTRIES_SINGLE_URI_MATCH);
		mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY, 
				HSContentProviderContract.TABLE_NAME_ENTRY_ANSWERS, ENTRY_ANSWERS_URI_MATCH);
		mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY, 
				HSContentProviderContract.TABLE_NAME_ENTRY_ANSWERS + "/#", ENTRY_ANSWERS_SINGLE_URI_MATCH);
		mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY, 
				HSContentProviderContract.TABLE_NAME_IMAGE_ASSETS, IMAGE_ASSETS_URI_MATCH);
		mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY, 
				HSContentProviderContract.TABLE_NAME_IMAGE_ASSETS + "/#", IMAGE_ASSETS_SINGLE_URI_MATCH);
		// This path has no table of its own, and query builds it as a join. It is the one
		// operation that serves it: insert, update and delete throw, and bulkInsert returns 0.
		mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY, 
				HSContentProviderContract.VIEW_NAME_ANSWER_IMAGE_ASSETS, ANSWERS_IMAGE_ASSETS_URI_MATCH);
		mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY, 
				HSContentProviderContract.TABLE_NAME_REMINDERS, REMINDERS_URI_MATCH);
        // The medication view paths use the view classes' own names, so those classes decide the
        // path segment.
        mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY,
                StorylinesMedicationView.NAME, STORY_LINES_MEDICATION_URI_MATCH);
        mMatcher.addURI(HSContentProviderContract.PROVIDER_AUTHORITY,
                StorylinesArchivedMedicationView.NAME, STORY_LINES_ARCHIVED_MEDICATION_URI_MATCH);
	}
	
	/**
	 * Created in onCreate and closed in shutdown. Every operation goes through this one helper,
	 * which opens the database on the first getReadableDatabase or getWritableDatabase call.
	 */
	private HSContentDataBaseHelper mDatabase;
	
	@Override
	public boolean onCreate() {
		// Constructing the helper does not open the database, so any open or upgrade failure
		// surfaces in the first operation rather than here.
		mDatabase = new HSContentDataBaseHelper(getContext());
		return true;
	}
	
	@Override
	public void shutdown() {
		// Closes the helper's open database before the framework's own shutdown work.
		mDatabase.close();
		super.shutdown();
	}

	@Override
	public String getType(Uri uri) {
		// Returns an empty, non-null string for every URI, matched or not; no MIME type is derived
		// from the table.
		return new String();
	}

	/**
	 * Resolves the URI to a table or join and runs the query on the readable database with no
	 * grouping or limit. It then registers the URI on the cursor so a later notifyChange on it
	 * reaches the cursor's observers. Projection and sortOrder pass through for every URI, but
	 * selection and selectionArgs pass through only for collection URIs.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		final int matchedUri = mMatcher.match(uri);
		// NO_MATCH is -1, so any negative code means the path is not registered.
		if (matchedUri < 0)
			throw new IllegalArgumentException("Could not recognize URI " + uri);
		// construct a new query builder
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		// single-row URIs replace the caller's selection with an _id match
		String query = selection;
		String queryArgs[] = selectionArgs;
		// RESPONSES_SINGLE_URI_MATCH relies on this Responses starting value, since that case sets
		// only the selection and leaves the table as is.
		String tableName = HSContentProviderContract.TABLE_NAME_RESPONSES;
		switch (matchedUri) {
		case RESPONSES_MED_REMINDER_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_RESPONSES_MED_REMINDER;
			break;
		case RESPONSES_MED_REMINDER_SINGLE_URI_MATCH: {
			tableName = HSContentProviderContract.TABLE_NAME_RESPONSES_MED_REMINDER;
			// Example: the ResponsesMedReminder path plus "/42" yields selection "_id = ?" with
			// args ["42"]. parseId reads the last path segment, which the "/#" pattern has already
			// checked is numeric.
			query = ResponseTableEntry.COLUMNS._id.name() + " = ?";
			queryArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			break;
		}
		case QUESTS_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_QUESTS;
			break;
		case QUESTS_SINGLE_URI_MATCH: {
			tableName = HSContentProviderContract.TABLE_NAME_QUESTS;
			query = Quest.COLUMNS._id.name() + " = ?";
			queryArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			break;
		}
		case OBJECTIVES_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_OBJECTIVES;
			break;
		case OBJECTIVES_SINGLE_URI_MATCH: {
			tableName = HSContentProviderContract.TABLE_NAME_OBJECTIVES;
			query = Objective.COLUMNS._id.name() + " = ?";
			queryArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			break;
		}
		case ANSWERS_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_ANSWERS;
			break;
		case ANSWERS_SINGLE_URI_MATCH: {
			tableName = HSContentProviderContract.TABLE_NAME_ANSWERS;
			query = Answer.COLUMNS._id.name() + " = ?";
			queryArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			break;
		}
		case RESPONSES_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_RESPONSES;
			break;
		case RESPONSES_SINGLE_URI_MATCH: {
			query = Response.COLUMNS._id.name() + " = ?";
			queryArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			break;
		}
		case ENTRIES_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_ENTRIES;
			break;
		case ENTRIES_SINGLE_URI_MATCH: {
			query = Entry.COLUMNS._id.name() + " = ?";
			tableName = HSContentProviderContract.TABLE_NAME_ENTRIES;
			queryArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			break;
		}
		case ENTRY_ANSWERS_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_ENTRY_ANSWERS;
			break;
		case ENTRY_ANSWERS_SINGLE_URI_MATCH: {
			query = EntryAnswer.COLUMNS._id.name() + " = ?";
			tableName = HSContentProviderContract.TABLE_NAME_ENTRY_ANSWERS;
			queryArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			break;
		}
		case IMAGE_ASSETS_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_IMAGE_ASSETS;
			break;
		case IMAGE_ASSETS_SINGLE_URI_MATCH: {
			query = ImageAsset.COLUMNS._id.name() + " = ?";
			tableName = HSContentProviderContract.TABLE_NAME_IMAGE_ASSETS;
			queryArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			break;
		}
		case ANSWERS_IMAGE_ASSETS_URI_MATCH:
			// Joins each answer to its image assets where Answers.remote_id equals
			// ImageAssets.parent_remote_id. The inner join drops answers with no image, and an
			// answer with several images yields one row per image.
			tableName = HSContentProviderContract.TABLE_NAME_ANSWERS
					+ " INNER JOIN "
					+ HSContentProviderContract.TABLE_NAME_IMAGE_ASSETS 
					+ " ON " + HSContentProviderContract.TABLE_NAME_ANSWERS + "." 
					+ Answer.COLUMNS.remote_id.name() + " = " 
					+ HSContentProviderContract.TABLE_NAME_IMAGE_ASSETS + "." 
					+ ImageAsset.COLUMNS.parent_remote_id.name();
			break;
		case REMINDERS_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_REMINDERS;
			break;
			// These view cases return the view class's cursor directly, so this method does not
			// set a notification URI on them.
			case STORY_LINES_MEDICATION_URI_MATCH:
				return StorylinesMedicationView.query(mDatabase, projection, selection, selectionArgs, sortOrder);
            case STORY_LINES_ARCHIVED_MEDICATION_URI_MATCH:
                return StorylinesArchivedMedicationView.query(mDatabase, projection, selection, selectionArgs, sortOrder);
		default:
			throw new IllegalArgumentException("Unsupported URI " + uri);
		}

		// setTables accepts either a plain table name or the join clause, so every remaining path
		// shares the one query call below.
		builder.setTables(tableName);

		// The two nulls before sortOrder are GROUP BY and HAVING, and the last null means no
		// LIMIT.
		Cursor cursor = builder.query(mDatabase.getReadableDatabase(),
				projection, query, queryArgs, null, null, sortOrder, null);

		// Registering the request URI lets a later notifyChange on that URI reach this cursor's
		// observers. The context check covers a provider that has no context.
		if (cursor != null) {
			Context context = getContext();
			if (context != null)
				cursor.setNotificationUri(context.getContentResolver(), uri);
		}

		return cursor;
	}

	/**
	 * Handles only the quest, objective, answer and reminder collection URIs. Any other URI,
	 * matched or not, returns 0 instead of throwing. For the three table cases, failed rows are
	 * skipped, so the count can be lower than values.length.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// Null inputs return 0 before the matcher is consulted.
		if (uri == null || values == null)
			return 0;
		int matchedUri = mMatcher.match(uri);
		int rowsAffected = 0;
		switch (matchedUri) {
		case QUESTS_URI_MATCH:
			rowsAffected = genericBulkInsert(
					HSContentProviderContract.TABLE_NAME_QUESTS, values, mDatabase);
			// Observers are told only when at least one row went in, and the notification uses the
			// collection URI rather than per-row URIs.
			genericNotify(getContext(), uri, rowsAffected);
			return rowsAffected;
		case OBJECTIVES_URI_MATCH:
			rowsAffected = genericBulkInsert(
					HSContentProviderContract.TABLE_NAME_OBJECTIVES, values, mDatabase);
			genericNotify(getContext(), uri, rowsAffected);
			return rowsAffected;
		case ANSWERS_URI_MATCH:
			rowsAffected = genericBulkInsert(
					HSContentProviderContract.TABLE_NAME_ANSWERS, values, mDatabase);
			genericNotify(getContext(), uri, rowsAffected);
			return rowsAffected;
		case REMINDERS_URI_MATCH:
				// Reminders replace their table through the Reminders class, and its return value
				// goes straight back. This branch sends no notification of its own.
				return Reminders.deleteAllThenInsert(values, mDatabase);
		}

		// Reached for every URI without a case above, with rowsAffected still 0.
		return rowsAffected;
	}

	@Deprecated
	private static void genericNotify(Context ctx, Uri uri, int rowsAffected) {
		if (rowsAffected > 0) {
			ctx.getContentResolver().notifyChange(uri, null);
		}
	}

	// inserts all rows in one transaction, skipping rows that fail
	private static int genericBulkInsert(String tableName, ContentValues[] values,
			SQLiteOpenHelper helper) {
		// A null table name returns 0 before the database is opened.
		if (tableName == null)
			return 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		// One transaction gives the batch a single commit instead of one per row.
		// setTransactionSuccessful is reached however many rows were skipped, so endTransaction
		// commits every row that did insert.
		db.beginTransaction();
		int rowsAffected = 0;
		// Example: five values where the second violates a constraint. insertOrThrow throws
		// SQLException for that row, the catch drops it, the loop continues, and four rows are
		// committed with a return of 4.
		for (ContentValues value : values) {
			try {
				if (db.insertOrThrow(tableName, null, value) != -1L) {
					rowsAffected++;
				}
			} catch (SQLException e) {
				// skip
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		return rowsAffected;
	}

	/**
	 * Accepts only the eight collection table URIs; single-row, join, reminder and view URIs throw
	 * Unsupported URI. A SQLException from insertOrThrow reaches the caller, unlike in bulkInsert.
	 * The new id is appended to the request URI, so inserting into the Quests URI with new id 7
	 * returns and notifies the Quests URI plus "/7".
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final int uriMatched = mMatcher.match(uri);
		if (uriMatched < 0) {
			throw new IllegalArgumentException("Could not recognize URI " + uri);
		}
		// Replaced in every case that does not throw.
		String tableName = HSContentProviderContract.TABLE_NAME_RESPONSES;
		switch (uriMatched) {
		case QUESTS_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_QUESTS;
			break;
		case OBJECTIVES_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_OBJECTIVES;
			break;
		case ANSWERS_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_ANSWERS;
			break;
		case RESPONSES_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_RESPONSES;
			break;
		case ENTRIES_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_ENTRIES;
			break;
		case ENTRY_ANSWERS_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_ENTRY_ANSWERS;
			break;
		case IMAGE_ASSETS_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_IMAGE_ASSETS;
			break;
		case RESPONSES_MED_REMINDER_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_RESPONSES_MED_REMINDER;
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI " + uri);
		}
		// hit database insert, return record ID
		long recordId = mDatabase.getWritableDatabase().insertOrThrow(
				tableName, null, values);
		// return URI with appended ID
		Uri recordUri = ContentUris.withAppendedId(uri, recordId);
		// notify UI, widgets & other content observers
		getContext().getContentResolver().notifyChange(recordUri, null);
		return recordUri;
	}

	/**
	 * Collection URIs keep the caller's selection, and a null selection deletes every row of the
	 * table. Reminders can be deleted only as a collection, and the answer image asset join and
	 * view URIs throw.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final int matchedUri = mMatcher.match(uri);
		if (matchedUri < 0)
			throw new IllegalArgumentException("Could not recognize URI " + uri);
		// which table should we delete?
		String tableName = HSContentProviderContract.TABLE_NAME_IMAGE_ASSETS;
		switch (matchedUri) {
		// Each single-row case sets the _id selection and then falls through to the collection
		// case below it, so the table name is assigned in one place. Image assets set both
		// directly instead.
		case RESPONSES_MED_REMINDER_SINGLE_URI_MATCH:
			selection = ResponseTableEntry.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			// fall through
		case RESPONSES_MED_REMINDER_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_RESPONSES_MED_REMINDER;
			break;
		case QUESTS_SINGLE_URI_MATCH:
			selection = Quest.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			// fall through
		case QUESTS_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_QUESTS;
			break;
		case OBJECTIVES_SINGLE_URI_MATCH:
			selection = Objective.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			// fall through
		case OBJECTIVES_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_OBJECTIVES;
			break;
		case ANSWERS_SINGLE_URI_MATCH:
			selection = Answer.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			// fall through
		case ANSWERS_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_ANSWERS;
			break;
		case RESPONSES_SINGLE_URI_MATCH:
			selection = Response.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			// fall through
		case RESPONSES_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_RESPONSES;
			break;
		case ENTRIES_SINGLE_URI_MATCH:
			selection = Entry.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			// fall through
		case ENTRIES_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_ENTRIES;
			break;
		case ENTRY_ANSWERS_SINGLE_URI_MATCH:
			selection = Entry.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			// fall through
		case ENTRY_ANSWERS_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_ENTRY_ANSWERS;
			break;
		case IMAGE_ASSETS_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_IMAGE_ASSETS;
			break;
		case IMAGE_ASSETS_SINGLE_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_IMAGE_ASSETS;
			selection = ImageAsset.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			break;
		case REMINDERS_URI_MATCH:
				tableName = HSContentProviderContract.TABLE_NAME_REMINDERS;
				break;
		default:
			throw new IllegalArgumentException("Unsupported URI " + uri);
		}
		int rowsAffected = mDatabase.getWritableDatabase().delete(tableName,
				selection, selectionArgs);
		// Notifies on the request URI, so a single-row delete announces the row URI rather than
		// the collection. Nothing is sent when no row matched.
		if (rowsAffected > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}

	/**
	 * Uses the same table mapping as query, except that the answer image asset join, reminders and
	 * view URIs throw Unsupported URI. For collection URIs, values apply to every row the caller's
	 * selection matches, or to all rows if it is null.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int uriMatch = mMatcher.match(uri);
		if (uriMatch < 0) {
			throw new IllegalArgumentException("Could not recognize URI " + uri);
		}
		// Overwritten by every case that does not throw.
		String tableName = HSContentProviderContract.TABLE_NAME_IMAGE_ASSETS;
		switch (uriMatch) {
		case RESPONSES_MED_REMINDER_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_RESPONSES_MED_REMINDER;
			break;
		case RESPONSES_MED_REMINDER_SINGLE_URI_MATCH: {
			tableName = HSContentProviderContract.TABLE_NAME_RESPONSES_MED_REMINDER;
			selection = ResponseTableEntry.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			break;
		}
		case QUESTS_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_QUESTS;
			break;
		case QUESTS_SINGLE_URI_MATCH: {
			tableName = HSContentProviderContract.TABLE_NAME_QUESTS;
			selection = Quest.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			break;
		}
		case OBJECTIVES_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_OBJECTIVES;
			break;
		case OBJECTIVES_SINGLE_URI_MATCH: {
			tableName = HSContentProviderContract.TABLE_NAME_OBJECTIVES;
			selection = Objective.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			break;
		}
		case ANSWERS_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_ANSWERS;
			break;
		case ANSWERS_SINGLE_URI_MATCH: {
			tableName = HSContentProviderContract.TABLE_NAME_ANSWERS;
			selection = Answer.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			break;
		}
		case RESPONSES_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_RESPONSES;
			break;
		case RESPONSES_SINGLE_URI_MATCH: {
			tableName = HSContentProviderContract.TABLE_NAME_RESPONSES;
			selection = Response.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			break;
		}
		case ENTRIES_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_ENTRIES;
			break;
		case ENTRIES_SINGLE_URI_MATCH: {
			tableName = HSContentProviderContract.TABLE_NAME_ENTRIES;
			selection = Entry.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			break;
		}
		case ENTRY_ANSWERS_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_ENTRY_ANSWERS;
			break;
		case ENTRY_ANSWERS_SINGLE_URI_MATCH: {
			tableName = HSContentProviderContract.TABLE_NAME_ENTRY_ANSWERS;
			selection = Entry.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			break;
		}
		case IMAGE_ASSETS_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_IMAGE_ASSETS;
			break;
		case IMAGE_ASSETS_SINGLE_URI_MATCH: {
			tableName = HSContentProviderContract.TABLE_NAME_IMAGE_ASSETS;
			selection = ImageAsset.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] { Long.toString(ContentUris
					.parseId(uri)) };
			break;
		}
		default:
			throw new IllegalArgumentException("Unsupported URI " + uri);
		}
		int rowsAffected = mDatabase.getWritableDatabase().update(tableName,
				values, selection, selectionArgs);
		// Observers hear about the update only if at least one row changed.
		if (rowsAffected > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return rowsAffected;
	}

	/**
	 * Runs clearAll only when the method string equals METHOD_CLEAR_ALL and does nothing for other
	 * methods. It returns null in every case, so clearAll's deleted-row count does not reach the
	 * caller.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (method.equals(HSContentProviderContract.METHOD_CLEAR_ALL)) {
			clearAll();
		}
		return null;
	}

	/**
	 * Deletes every row from seven tables and sums the counts; ImageAssets and Reminders rows
	 * stay. No change notification is sent here, so open cursors on these tables are not told.
	 */
	private int clearAll() {
		SQLiteDatabase database = mDatabase.getWritableDatabase();
		int rows = 0;
		// A null where clause makes delete remove every row and return the number removed.
		rows += database.delete(
				HSContentProviderContract.TABLE_NAME_RESPONSES_MED_REMINDER,
				null, null);
		rows += database.delete(
				HSContentProviderContract.TABLE_NAME_RESPONSES, null, null);
		rows += database.delete(HSContentProviderContract.TABLE_NAME_ENTRIES,
				null, null);
		rows += database.delete(
				HSContentProviderContract.TABLE_NAME_ENTRY_ANSWERS, null, null);
		rows += database.delete(HSContentProviderContract.TABLE_NAME_QUESTS,
				null, null);
		rows += database.delete(HSContentProviderContract.TABLE_NAME_OBJECTIVES,
				null, null);
		rows += database.delete(HSContentProviderContract.TABLE_NAME_ANSWERS,
				null, null);
		return rows;
	}
}
