/*
 * Gathers everything the cards screen needs for today on a background thread and hands it to a
 * listener on the main thread. doInBackground loads today's entries without the un-synced ones,
 * all quests, reminders, today's responses, the filtered quests, the supported objectives and the
 * mood answers into fields. onPostExecute then passes every field to DataLoaderListener in one
 * call. If loadQuests returns null, every field except the entries map stays null, and the answers
 * map is set only when both a mood quest and its mood objective are found, so the listener must
 * accept nulls.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards;

import android.content.Context;
import android.os.AsyncTask;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Reminders;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.EntryDataHelper;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DataLoader extends AsyncTask<Void, Void, Void> {

    private final DataLoaderListener mListener;
    private final Context mContext;

    /**
     * Written only in doInBackground and read only in onPostExecute; AsyncTask runs the first to
     * completion before the second, so no locking is used. Any field left unassigned reaches the
     * listener as null.
     */
    Map<Long, List<Entry>> mObjectiveIdToTodayEntries;
    List<Quest> mAllQuests;
    Map<Long, Reminder> mReminderIdToReminder;
    Map<Long, Response> mResponseIdToResponse;
    List<Quest> mFilteredQuests;
    List<Objective> mAllObjectives;
    Map<Long, Answer> mRemoteIdToAnswer;

    /**
     * Receives all results together, in the same order as the fields are passed in onPostExecute.
     */
    public interface DataLoaderListener {
        void onTaskComplete(Map<Long, List<Entry>> objectiveIdToTodayEntries, List<Quest> allQuests,
                            List<Quest> filteredQuests, List<Objective> allObjectives,
                            Map<Long, Reminder> reminderIdToReminder, Map<Long, Response> responseIdToResponse,
                            Map<Long, Answer> remoteIdToAnswer);
    }

    public DataLoader(Context context, DataLoaderListener listener) {
        mListener = listener;
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Today's date in the device's default time zone; the arguments 1 and 0 ask for one day
        // with no offset, the same window used for responses below.
        DateTime today = DateTime.today(TimeZone.getDefault());
        mObjectiveIdToTodayEntries = EntryDataHelper.loadEntriesFromDatabase(mContext, today,
                1, 0);

        //Remove un-synced entries
        mObjectiveIdToTodayEntries = CardsHelper.removeUnSyncEntries(mObjectiveIdToTodayEntries);

        mAllQuests = CardsHelper.loadQuests(mContext);

        // Without quests, reminders, responses, filtered quests, objectives and answers are all
        // skipped and stay null.
        if(mAllQuests != null) {
            mReminderIdToReminder = Reminders.readRemindersMapFromDisk(mContext);
            // With days 1 and offset 0, ResponseDataHelper covers the span from today up to
            // tomorrow, so only today's responses are returned, keyed by id.
            mResponseIdToResponse = ResponseDataHelper.getResponseFromDatabase(mContext, DateTime.today(TimeZone.getDefault()), 1, 0);

            mFilteredQuests = CardsHelper.getFilteredQuests(mAllQuests, mContext);

            // Looks up the quest by the plural title string first and falls back to the singular
            // one only when the first lookup gives null.
            Quest moodQuest = CardsHelper.getQuestByTitle(mContext.getString(R.string.cards_moods_quest), mAllQuests);
            if (moodQuest == null) {
                moodQuest = CardsHelper.getQuestByTitle(mContext.getString(R.string.cards_mood_quest), mAllQuests);
            }

            mAllObjectives = ObjectiveDataHelper.getObjectivesFromDatabase(mContext, mContext.getResources().getStringArray(
                    R.array.cards_supported_objectives));

            // Mood answers need both the objective list and the mood quest; if either is missing,
            // or no mood objective matches, the answers map stays null.
            if(mAllObjectives != null && moodQuest != null) {

                Objective moodObjective = CardsHelper.getMoodObjective(mAllObjectives, moodQuest, mContext);

                if (moodObjective != null) {
                    mRemoteIdToAnswer = CardsHelper.getMoodAnswers(moodObjective.getRemote_id(),
                            mContext);
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the main thread after doInBackground returns, so the listener can update views
        // directly.
        mListener.onTaskComplete(mObjectiveIdToTodayEntries, mAllQuests, mFilteredQuests, mAllObjectives,
                mReminderIdToReminder, mResponseIdToResponse, mRemoteIdToAnswer);
    }
}
