package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider;

import android.net.Uri;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Reminders;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views.StorylinesArchivedMedicationView;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views.StorylinesMedicationView;

public class HSContentProviderContract {
	
	/**
	 * The provider's matcher and every URI here are built from this string, so it has to match the
	 * authority the provider is registered under.
	 */
	public static final String PROVIDER_AUTHORITY = "com.galrelin.healthstorylines.netcancer.provider";
	public static final String ACCOUNT = "Health Storylines Account";
	public static final String ACCOUNT_TYPE = "healthstorylines.com";
	public static final Uri BASE_URI = Uri.parse("content://" + PROVIDER_AUTHORITY);
	
	/**
	 * The provider's call compares its method argument against this exact string before running
	 * clearAll.
	 */
	public static final String METHOD_CLEAR_ALL = "HSContentProvider.clearAll";
	
	public static final String TABLE_NAME_RESPONSES_MED_REMINDER = "ResponsesMedReminder";
	public static final String TABLE_NAME_QUESTS = "Quests";
	public static final String TABLE_NAME_OBJECTIVES = "Objectives";
	public static final String TABLE_NAME_ANSWERS = "Answers";
	public static final String TABLE_NAME_RESPONSES = "Responses";
	public static final String TABLE_NAME_ENTRIES = "Entries";
	public static final String TABLE_NAME_ENTRY_ANSWERS = "EntryAnswers";
	public static final String TABLE_NAME_IMAGE_ASSETS = "ImageAssets";
	/**
	 * Taken from the Reminders class so the provider's matcher and the Reminders table agree on
	 * the name.
	 */
	public static final String TABLE_NAME_REMINDERS = Reminders.TABLE_NAME;
	
	/**
	 * Not a table: the provider serves this path as a join of Answers and ImageAssets, and only
	 * its query accepts it.
	 */
	public static final String VIEW_NAME_ANSWER_IMAGE_ASSETS = "AnswerImageAssets";
	public static final String VIEW_STORY_LINES_MEDICATION_TIMES = StorylinesMedicationView.NAME;
	
	// URIs for Responses + Medications and Reminders
	public static final Uri URI_RESPONSES_MED_REMINDER = Uri.withAppendedPath(BASE_URI, TABLE_NAME_RESPONSES_MED_REMINDER);
	public static final Uri URI_QUESTS = Uri.withAppendedPath(BASE_URI, TABLE_NAME_QUESTS);
	public static final Uri URI_REMINDERS = Reminders.URI;
	/**
	 * Defined by the view classes. The provider registers these paths under the same view names
	 * and hands their queries to those classes.
	 */
	public static final Uri URI_STORY_LINES_MEDICATION_VIEW = StorylinesMedicationView.URI;
    public static final Uri URI_STORY_LINES_ARCHIVED_MEDICATION_VIEW = StorylinesArchivedMedicationView.URI;

	// URIs for Quest core tables
	public static final Uri URI_OBJECTIVES = Uri.withAppendedPath(BASE_URI, TABLE_NAME_OBJECTIVES);
	public static final Uri URI_ANSWERS = Uri.withAppendedPath(BASE_URI, TABLE_NAME_ANSWERS);
	
	// URIs for Patient Response tables
	public static final Uri URI_RESPONSES = Uri.withAppendedPath(BASE_URI, TABLE_NAME_RESPONSES);
	public static final Uri URI_ENTRIES = Uri.withAppendedPath(BASE_URI, TABLE_NAME_ENTRIES);
	public static final Uri URI_ENTRY_ANSWERS = Uri.withAppendedPath(BASE_URI, TABLE_NAME_ENTRY_ANSWERS);
	
	// URIs for ImageAsset tables
	public static final Uri URI_IMAGE_ASSETS = Uri.withAppendedPath(BASE_URI, TABLE_NAME_IMAGE_ASSETS);
	public static final Uri URI_ANSWER_IMAGE_ASSETS = Uri.withAppendedPath(BASE_URI, VIEW_NAME_ANSWER_IMAGE_ASSETS);

}
