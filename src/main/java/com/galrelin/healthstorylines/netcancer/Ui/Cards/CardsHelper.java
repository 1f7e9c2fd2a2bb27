/*
 * Builds the data behind the card screen and its progress history from locally stored quests,
 * objectives, entries, reminders, answers and responses, plus a few recursive view helpers.
 * getCardItems turns today's untaken medication reminders into cards keyed by time, then adds
 * symptom, vital and mood cards, and finally medication objectives without reminders. groupEntries
 * and sortMedicationEntries put recorded entries into per-quest and per-reminder-time progress,
 * which addTimestamp then orders by measured time. Quests are found by title strings from
 * resources, and objectives are joined to quests, entries and reminders by remote id. Times of day
 * travel as integers from HSAPITools.toTimeInteger, with -1 standing for no time.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPITools;
import com.galrelin.healthstorylines.netcancer.Sync.ISO8601Utils;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.DialogHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress.MedicationProgressItem;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress.MedicationQuestProgress;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress.ProgressItem;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress.QuestProgress;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.CardContainerItem;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Medication.MedicationCardContainerItem;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Mood.MoodCardContainerItem;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class CardsHelper {
    /**
     * Window used by getCardItems, 30 * 60 * 1000 ms. A reminder whose next time is less than this
     * far after now, or is already past, goes into the expanded cards at the top of the list.
     */
    private static final long THIRTY_MINUTES_MILLISECONDS = 1800000;

    /**
     * Parses the string as an integer reminder time and delegates to the int overload. A
     * non-numeric string such as "abc" gives null instead of an exception.
     */
    public static String getReminderDateString(String time) {
        String dateString = null;
        try{
            int timeInt = Integer.parseInt(time);
            dateString = getReminderDateString(timeInt);
        }catch (NumberFormatException e) {
            dateString = null;
        }
        return dateString;
    }

    /**
     * Returns an ISO 8601 string for today's date at the reminder's hour and minute in the default
     * time zone. It returns null when time is -1 or when HSAPITools.parseTime throws. Seconds and
     * nanoseconds are fixed at 0.
     */
    public static String getReminderDateString(int time){
        String reminderTime = null;
        if(time != -1){
            DateTime rTime;
            try{
                // The int is turned back into a string so parseTime can read it. Any exception,
                // not only a parse error, makes the method return null.
                rTime = HSAPITools.parseTime(String.valueOf(time));
            }catch (Exception e){
                return null;
            }
            DateTime now = DateTime.now(TimeZone.getDefault());
            int year = now.getYear();
            int month = now.getMonth();
            int day = now.getDay();
            int hour = rTime.getHour();
            int minute = rTime.getMinute();
            // Year, month and day come from now, and only hour and minute come from rTime, so the
            // result always falls on today.
            DateTime dateTimeForReminder = new DateTime(year,
                    month,
                    day,
                    hour,
                    minute,
                    0,
                    0);
            // A date4j DateTime carries no zone, so the default zone is given both when converting
            // to milliseconds and when formatting. This keeps the wall-clock hour and minute
            // unchanged.
            Date date = new Date(dateTimeForReminder.getMilliseconds(TimeZone.getDefault()));
            reminderTime = ISO8601Utils.format(date, true, TimeZone.getDefault());
        }
        return reminderTime;
    }

    /**
     * Returns a Calendar in the default zone set to the parsed instant, or null if parsing throws
     * for any reason.
     */
    public static Calendar parseDateString(String datetime) {
        try{
            Date date = ISO8601Utils.parse(datetime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        }catch (Exception e) {
            return null;
        }
    }

    /**
     * Reduces an ISO 8601 timestamp to the same integer time-of-day form that reminders use, built
     * from its local hour and minute. Entries can then be matched to reminders by equality. The
     * date part is dropped, and unparseable input gives -1, which every caller here skips.
     */
    public static int toIntegerDateString(String datetime) {
        Calendar calendar = CardsHelper.parseDateString(datetime);
        if(calendar == null) {
            return -1;
        }
        // Minute is passed first, then hour, in the order toTimeInteger takes them.
        return HSAPITools.toTimeInteger(calendar.get(Calendar.MINUTE), calendar.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * Keys each reminder by its integer time. When two reminders share a time, the later one in
     * list order replaces the earlier, so the map can hold fewer reminders than the list.
     */
    public static Map<Integer, Reminder> getReminderTimeToReminder(List<Reminder> remindersList) {
        Map<Integer, Reminder> reminderTimeToReminder = new HashMap<Integer, Reminder>();
        for(Reminder reminder: remindersList) {
            reminderTimeToReminder.put(reminder.legacyGetTime(), reminder);
        }
        return reminderTimeToReminder;
    }

    /**
     * Formats an ISO timestamp with the simple card time pattern from resources. A null string
     * returns null before DialogHelper is called.
     */
    public static String getFormattedTime(String timeString, Context context) {
        if(timeString == null) {
            return null;
        }
        return DialogHelper.formatDate(timeString, context.getString(R.string.card_time_format_simple));
    }

    /**
     * Picks a colour by which third of the medication list the index falls in. divider is index
     * divided by medCount/3, truncated: with medCount 6, indexes 0-1 give 0, 2-3 give 1 and 4-5
     * give 2. The first and last thirds swap the taken and skip colours depending on isLatest, and
     * the middle third always gets the postpone colour.
     */
    public static int getColor(int index, int medCount, boolean isLatest, Context context) {
        int divider = (int)((float)index/((float)medCount/3f));
        switch (divider) {
            case 0:
                return ContextCompat.getColor(context, isLatest ? R.color.medication_taken : R.color.medication_skip);
            case 1:
                return ContextCompat.getColor(context, R.color.medication_postpone);
            default:
                if (divider >= 2) {
                    return ContextCompat.getColor(context, isLatest ? R.color.medication_skip : R.color.medication_taken);
                }
                // Reached only when divider is negative, for example with a negative index. In
                // that case -1 is returned instead of a colour.
                return -1;
        }
    }

    /**
     * Returns true for a daily reminder. Otherwise it asks the reminder for its next time counted
     * from midnight today and checks that this falls on today's day of month. A non-daily reminder
     * without a day number gives false, and so does null.
     */
    public static boolean isReminderForToday(Reminder reminder) {
        if(reminder == null){
            return false;
        }
        if(reminder.isDailyReminder()) {
            return true;
        }
        if(reminder.getDayNumber() == null) {
            return false;
        }
        DateTime now = DateTime.now(TimeZone.getDefault());
        DateTime date = reminder.getNextTime(new DateTime(now.getYear(),
                now.getMonth(),
                now.getDay(),
                0,
                0,
                0,
                0));
        // Only the day-of-month fields are compared; month and year are not.
        if(now.getDay() == date.getDay()) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Sets visibility depth first on every nested ViewGroup and finally on v itself. Plain child
     * views that are not groups are not touched.
     */
    public static void setChildrenVisibility(View v, int visibility) {
        if(v instanceof ViewGroup) {
            for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if(((ViewGroup) v).getChildAt(i) instanceof ViewGroup) {
                    setChildrenVisibility(((ViewGroup) v).getChildAt(i), visibility);
                }
            }
        }
        v.setVisibility(visibility);
    }

    /**
     * Assembles the ordered card list for today. First come expanded medication cards for reminder
     * times due within thirty minutes or already past. Then come the symptom, vital and mood
     * cards, then collapsed medication cards for the remaining reminder times, then one card of
     * medication objectives with no reminder. Last, an empty medication card is put at index 0
     * when the medication quest has no objectives. Each card kind is skipped when its quest title
     * is not found in quests.
     */
    public static List<CardContainerItem> getCardItems(List<Quest> quests,
                                                       List<Objective> objectives,
                                                       Map<Long, List<Entry>> objectiveToEntries,
                                                       Map<Long, Reminder> remindersMap,
                                                       Map<Long, Answer> answersMap,
                                                       Context context
    ){
        // The localized medication category name, compared with each reminder's category to pick
        // medication reminders.
        String category = context.getString(R.string.medication_category);
        DateTime today = DateTime.now(TimeZone.getDefault());
        // Midnight today, passed to getNextTime as the starting point for every reminder.
        DateTime zeroTimeToday = new DateTime(today.getYear(), today.getMonth(), today.getDay(), 0, 0, 0, 0);
        // Maps a reminder time to the untaken medication reminders due today at that time. For
        // example, several medications at 08:00 share one list and later one card.
        Map<Integer, List<Reminder>> medToRemindersMap = new HashMap<>();
        // Reminder times with at least one reminder inside the thirty-minute window; these become
        // the expanded cards.
        Set<Integer> latestTimesSet = new HashSet<>();
        for(Map.Entry<Long, Reminder> e: remindersMap.entrySet()) {
            Reminder reminder = e.getValue();
            DateTime date = reminder.getNextTime(zeroTimeToday);
            boolean notTaken = true;
            // A reminder counts as taken when any entry of its objective has a reminder_time whose
            // hour and minute equal the reminder's time. Entries with no reminder_time, or one
            // that cannot be parsed, are ignored.
            if(!objectiveToEntries.isEmpty() && objectiveToEntries.containsKey(reminder.getObjectiveId())) {
                for (Entry entry : objectiveToEntries.get(reminder.getObjectiveId())) {
                    String reminderTimeStr = entry.getReminder_time();
                    if (reminderTimeStr != null) {
                        int time = toIntegerDateString(reminderTimeStr);
                        if(time < 0) {
                            continue;
                        }
                        if (time == reminder.legacyGetTime()) {
                            // this reminder was taken
                            notTaken = false;
                            break;
                        }
                    }
                }
            }
            // Only medication-category reminders that are untaken and due today are grouped.
            if(notTaken && category.equals(reminder.getCategoryName()) && CardsHelper.isReminderForToday(reminder)) {
                // Gets the list for this time or creates it. The put stores a new list, and for an
                // existing list it stores the same list again.
                List<Reminder> reminders = medToRemindersMap.get(reminder.legacyGetTime());
                if(reminders == null) {
                    reminders = new ArrayList<>();
                }
                reminders.add(reminder);
                medToRemindersMap.put(reminder.legacyGetTime(), reminders);
                // Negative differences, for reminders already past today, also pass, so overdue
                // doses stay in the expanded group. Example with now at 09:00: a reminder at 08:00
                // gives -3600000 and one at 09:20 gives 1200000, both below 1800000. A reminder at
                // 10:00 gives 3600000 and is left for the collapsed group.
                if(date.getMilliseconds(TimeZone.getDefault()) - today.getMilliseconds(TimeZone.getDefault()) < CardsHelper.THIRTY_MINUTES_MILLISECONDS) {
                    latestTimesSet.add(reminder.legacyGetTime());
                }
            }
        }
        // Lookup by remote id that turns each reminder's objective id into the objective shown on
        // the card.
        Map<Long, Objective> objectiveRemoteIdToObjective = CardsHelper.getObjectiveRemoteIdToObjective(objectives);
        List<Integer> sortedRecentReminderTimes = new ArrayList<>(latestTimesSet);
        // Sorted ascending, so the expanded medication cards show the earliest time first.
        Collections.sort(sortedRecentReminderTimes);
        List<CardContainerItem> cardItems = new ArrayList<>();
        // The medication quest is looked up once and reused by both the expanded and collapsed
        // loops and by the final empty-card check.
        Quest quest = getQuestByTitle(context.getString(R.string.cards_medication_quest), quests);
        for(Integer key: sortedRecentReminderTimes) {
            List<Reminder> reminders = medToRemindersMap.get(key);
            MedicationCardContainerItem medCardContainerItem = new MedicationCardContainerItem();
            medCardContainerItem.setMedicationTime(key);
            medCardContainerItem.setExpanded(true);
            // Without a medication quest, no card is added for any reminder time, and the item
            // built above is discarded.
            if(quest == null) {
                continue;
            }
            medCardContainerItem.setQuest(quest);
            for(Reminder r: reminders) {
                Objective objective = objectiveRemoteIdToObjective.get(r.getObjectiveId());
                // Reminders whose objective is not in objectives are dropped, and a card left with
                // no objectives is not added.
                if(objective != null) {
                    // Create meds here for (latest-cur endtime < 30 min)
                    medCardContainerItem.addObjective(objective);
                    medCardContainerItem.addReminder(r);
                }
            }
            if(medCardContainerItem.getObjectiveCount() > 0) {
                cardItems.add(medCardContainerItem);
            }
        }
        Quest symptomQuest = getQuestByTitle(context.getString(R.string.cards_symptom_quest), quests);
        if(symptomQuest != null) {
            CardContainerItem cardContainerItem = new CardContainerItem();
            cardContainerItem.setCardContainerItemType(CardContainerItem.CardContainerItemType.Symptom);
            cardContainerItem.setQuest(symptomQuest);
            // The symptom card is added whenever its quest exists, even if it ends up with no
            // objectives.
            List<Objective> matchingObjectives = getMatchingObjectives(objectives, symptomQuest);
            // We don't want the slider symptoms objective as a card.
            if(matchingObjectives.size() != 1 || !matchingObjectives.get(0).getType().equals(context.getString(R.string.storylines_slider_objective))) {
                for(Objective o: matchingObjectives) {
                    if(objectiveToEntries.containsKey(o.getRemote_id())) {
                        // Any symptom objective that already has entries collapses the card;
                        // otherwise the card keeps its initial state.
                        if(cardContainerItem.isExpanded()) {
                            cardContainerItem.setExpanded(false);
                        }
                    }
                    cardContainerItem.addObjective(o);
                }
            }
            cardItems.add(cardContainerItem);
        }

        // The vitals card takes every objective of the vitals quest, with no type filter and no
        // collapse check, and is added even when it has no objectives.
        Quest vitalsQuest = getQuestByTitle(context.getString(R.string.cards_vitals_quest), quests);
        if(vitalsQuest != null) {
            CardContainerItem cardContainerItem = new CardContainerItem();
            cardContainerItem.setCardContainerItemType(CardContainerItem.CardContainerItemType.Vital);
            cardContainerItem.setQuest(vitalsQuest);
            List<Objective> matchingObjectives = getMatchingObjectives(objectives, vitalsQuest);
            for(Objective o: matchingObjectives) {
                cardContainerItem.addObjective(o);
            }
            cardItems.add(cardContainerItem);
        }
        // Two title resources are tried for the mood quest, and the first one takes precedence.
        Quest moodQuest = getQuestByTitle(context.getString(R.string.cards_mood_quest), quests);
        if(moodQuest == null) {
            moodQuest = getQuestByTitle(context.getString(R.string.cards_moods_quest), quests);
        }
        if(moodQuest != null) {
            MoodCardContainerItem cardContainerItem = new MoodCardContainerItem();
            cardContainerItem.setQuest(moodQuest);
            List<Objective> matchingObjectives = getMatchingObjectives(objectives, moodQuest);
            if(!matchingObjectives.isEmpty()) {
                // Only the first multiple-choice objective is used. It receives every answer from
                // answersMap, and it collapses the card if it already has entries.
                for(Objective objective: matchingObjectives) {
                    if(objective.getType().equals(context.getResources().getString(R.string.storylines_multiple_choice_objective))) {
                        if(objectiveToEntries.containsKey(objective.getRemote_id())) {
                            if(cardContainerItem.isExpanded()) {
                                cardContainerItem.setExpanded(false);
                            }
                        }
                        // Answers are attached before the objective itself is added.
                        CardsHelper.addMoodAnswers(objective, cardContainerItem, answersMap);
                        cardContainerItem.addObjective(objective);
                        break;
                    }
                }
                // Add free text moods field
                for(Objective objective: matchingObjectives) {
                    if(objective.getType().equals(context.getResources().getString(R.string.storylines_text_objective))) {
                        cardContainerItem.addObjective(objective);
                        break;
                    }
                }
            }
            // Unlike the symptom and vitals cards, the mood card is dropped when neither objective
            // type is found.
            if(cardContainerItem.getObjectiveCount() > 0) {
                cardItems.add(cardContainerItem);
            }
        }
        // The remaining reminder times, sorted ascending, once the times already shown expanded
        // are removed. remove takes the Integer as an object here, so it removes by value and not
        // by index.
        List<Integer> midDayMedTimes = new ArrayList<>(medToRemindersMap.keySet());
        Collections.sort(midDayMedTimes);
        for(Integer i: latestTimesSet) {
            midDayMedTimes.remove(i);
        }
        // Built the same way as the expanded cards, but collapsed.
        for(Integer key: midDayMedTimes) {
            List<Reminder> reminders = medToRemindersMap.get(key);
            MedicationCardContainerItem medCardContainerItem = new MedicationCardContainerItem();
            medCardContainerItem.setMedicationTime(key);
            medCardContainerItem.setExpanded(false);
            if(quest == null) {
                continue;
            }
            medCardContainerItem.setQuest(quest);
            for(Reminder r: reminders) {
                Objective objective = objectiveRemoteIdToObjective.get(r.getObjectiveId());
                if(objective != null) {
                    medCardContainerItem.addObjective(objective);
                    medCardContainerItem.addReminder(r);
                }
            }
            if(medCardContainerItem.getObjectiveCount() > 0) {
                cardItems.add(medCardContainerItem);
            }
        }

        // Medication-type objectives that have no reminder of any category in remindersMap.
        List<Objective> medObjectives = new ArrayList<>();
        for(Objective objective: objectives) {
            if(objective.getType().equals(context.getString(R.string.storylines_medication_objective))) {
                if(!objectiveHasReminder(objective, remindersMap)) {
                    medObjectives.add(objective);
                }
            }
        }

        // Groups medication-category reminders by objective id.
        Map<Long, List<Reminder>> objectiveRemindersMap = new HashMap<>();
        for(Reminder r: remindersMap.values()) {
            if(r.getCategoryName().equals(category)) {
                List<Reminder> reminders = objectiveRemindersMap.get(r.getObjectiveId());
                if(reminders == null) {
                    reminders = new ArrayList<>();
                    objectiveRemindersMap.put(r.getObjectiveId(), reminders);
                }
                reminders.add(r);
            }
        }

        // Keeps objectives with no medication-category reminder. Every objective in medObjectives
        // already has no reminder at all, so this keeps all of them.
        List<Objective> medObjectivesToAdd = new ArrayList<>();
        for(Objective objective: medObjectives) {
            if(!objectiveRemindersMap.containsKey(objective.getRemote_id())) {
                medObjectivesToAdd.add(objective);
            }
        }

        // A single card with time -1 holds every medication objective without a reminder, placed
        // after the collapsed cards.
        if(!medObjectivesToAdd.isEmpty()) {
            MedicationCardContainerItem medCardContainerItem = new MedicationCardContainerItem();
            medCardContainerItem.setMedicationTime(-1);
            medCardContainerItem.setExpanded(true);
            Quest medQuest = CardsHelper.getQuestByTitle(context.getString(R.string.cards_medication_quest), quests);
            if(medQuest != null) {
                medCardContainerItem.setQuest(medQuest);
                for(Objective objective: medObjectivesToAdd) {
                    medCardContainerItem.addObjective(objective);
                }
                if(medCardContainerItem.getObjectiveCount() > 0) {
                    cardItems.add(medCardContainerItem);
                }
            }
        }

        // When the medication quest exists but has no objectives, an empty expanded card with time
        // -1 goes to the front of the list. getMatchingObjectives returns an empty list for a null
        // quest, so the null check alone decides that case.
        if(CardsHelper.getMatchingObjectives(objectives, quest).isEmpty() && (quest != null)) {
            MedicationCardContainerItem medCardContainerItem = new MedicationCardContainerItem();
            medCardContainerItem.setMedicationTime(-1);
            medCardContainerItem.setExpanded(true);
            medCardContainerItem.setQuest(quest);
            cardItems.add(0, medCardContainerItem);
        }
        return cardItems;
    }

    /**
     * Scans every reminder, of any category, and compares its boxed objective id with the
     * objective's remote id. The long is boxed for equals, so the two compare by value. Null keys,
     * null reminders and null objective ids are skipped.
     */
    private static boolean objectiveHasReminder(Objective o, Map<Long, Reminder> reminders) {
        if(o != null && reminders != null) {
            for (Long key : reminders.keySet()) {
                if (key != null) {
                    Reminder r = reminders.get(key);
                    if (r != null) {
                        Long objectiveId = r.getObjectiveId();
                        long objectiveRemoteId = o.getRemote_id();
                        if (objectiveId != null && objectiveId.equals(objectiveRemoteId)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Passes every answer in answersMap to the container together with the objective's local and
     * remote ids, with no filtering here.
     */
    public static void addMoodAnswers(Objective objective, MoodCardContainerItem container, Map<Long, Answer> answersMap) {
        for(Answer answer: answersMap.values()) {
            container.addAnswer(answer, objective.getId(), objective.getRemote_id());
        }
    }

    /**
     * Builds the progress list from entries grouped by quest remote id. Medication progress, split
     * per reminder time, comes first, then one symptom progress and one mood progress. Entries
     * whose objective is unknown are skipped, and a quest with no entries or no matched items adds
     * nothing.
     */
    public static List<QuestProgress> groupEntries(List<Quest> quests,
                                                   Map<Long, List<Entry>> filteredQuestIdToEntries,
                                                   List<Objective> objectives,
                                                   Map<Long, Reminder> reminders,
                                                   Context context
    ){
        List<QuestProgress> questProgressList = new ArrayList<>();
        Map<Long, Objective> objectiveRemoteIdToObjective = getObjectiveRemoteIdToObjective(objectives);
        Set<Long> keySet = filteredQuestIdToEntries.keySet();

        Quest medQuest = CardsHelper.getQuestByTitle(context.getString(R.string.cards_medication_quest), quests);
        // The quest must both exist and have a key in the filtered map; otherwise its section is
        // skipped.
        if(medQuest != null && keySet.contains(medQuest.getRemote_id())) {
            List<Entry> medEntries = filteredQuestIdToEntries.get(medQuest.getRemote_id());
            List<MedicationQuestProgress> medQuestProgresses = sortMedicationEntries(medEntries, medQuest, reminders, objectiveRemoteIdToObjective);
            if(!medQuestProgresses.isEmpty()) {
                for(QuestProgress qp: medQuestProgresses) {
                    questProgressList.add(qp);
                }
            }
        }

        Quest symptomsQuest = CardsHelper.getQuestByTitle(context.getString(R.string.cards_symptom_quest), quests);
        if(symptomsQuest != null && keySet.contains(symptomsQuest.getRemote_id())) {
            List<Entry> symptomEntries = filteredQuestIdToEntries.get(symptomsQuest.getRemote_id());
            // Every symptom entry with a known objective becomes one item, in entry order.
            QuestProgress symptomQuestProgress = new QuestProgress();
            symptomQuestProgress.setQuest(symptomsQuest);
            for(Entry e: symptomEntries) {
                ProgressItem p = new ProgressItem();
                p.setEntry(e);
                if(objectiveRemoteIdToObjective.containsKey(e.getObjective_remote_id())) {
                    p.setObjective(objectiveRemoteIdToObjective.get(e.getObjective_remote_id()));
                    symptomQuestProgress.addProgressItem(p);
                }
            }

            if(symptomQuestProgress.getCount() > 0) {
                questProgressList.add(symptomQuestProgress);
            }
        }

        Quest moodQuest = CardsHelper.getQuestByTitle(context.getString(R.string.cards_mood_quest), quests);
        if(moodQuest == null) {
            moodQuest = CardsHelper.getQuestByTitle(context.getString(R.string.cards_moods_quest), quests);
        }
        if(moodQuest != null && keySet.contains(moodQuest.getRemote_id())) {
            List<Entry> moodEntries = filteredQuestIdToEntries.get(moodQuest.getRemote_id());
            QuestProgress questProgress = new QuestProgress();
            questProgress.setQuest(moodQuest);
            for(Entry e: moodEntries) {
                // Only multiple-choice entries count for mood; free-text mood entries are left
                // out.
                if(e.getType().equals(context.getString(R.string.cards_multiple_choice_entry))) {
                    ProgressItem p = new ProgressItem();
                    p.setEntry(e);
                    if(objectiveRemoteIdToObjective.containsKey(e.getObjective_remote_id())) {
                        p.setObjective(objectiveRemoteIdToObjective.get(e.getObjective_remote_id()));
                        questProgress.addProgressItem(p);
                    }
                }
            }
            if(questProgress.getCount() > 0) {
                questProgressList.add(questProgress);
            }
        }

        return questProgressList;
    }

    /**
     * Groups medication entries into buckets by integer reminder time and returns one
     * MedicationQuestProgress per bucket. An entry with a reminder_time goes to the matching
     * reminder of its objective, or else to a bucket at its own time. An entry without one goes to
     * the objective's only reminder, to the least-filled of several reminders, or to bucket -1
     * when the objective has no reminder. Buckets come out in HashMap order, not by time.
     */
    public static List<MedicationQuestProgress> sortMedicationEntries(List<Entry> medEntries,
                                                                         Quest medQuest,
                                                                         Map<Long, Reminder> reminders,
                                                                         Map<Long, Objective> objectiveRemoteIdToObjective) {
        Map<Integer, List<Entry>> medicationEntries = new HashMap<>();
        // All reminders, of any category, grouped by objective id.
        Map<Long, List<Reminder>> objectiveToReminders = new HashMap<>();
        for(Reminder r: reminders.values()) {
            List<Reminder> reminderList = objectiveToReminders.get(r.getObjectiveId());
            if(reminderList == null) {
                reminderList = new ArrayList<>();
                objectiveToReminders.put(r.getObjectiveId(), reminderList);
            }
            reminderList.add(r);
        }
        List<Entry> rescueEntries = new ArrayList<>();
        List<Entry> nonRescueEntries = new ArrayList<>();
        // separate entries that have reminder time (they were either scheduled or rescued)
        for(Entry e: medEntries) {
            if(e.getReminder_time() == null) {
                rescueEntries.add(e);
            }else {
                nonRescueEntries.add(e);
            }
        }
        // Maps a reminder id to the entries whose reminder time matched that reminder; these are
        // merged into the buckets later.
        Map<Long, List<Entry>> objectiveRemindersTakenMap = new HashMap<>();
        for(Entry entry: nonRescueEntries) {
            // parse time for non rescue entries first (should ALWAYS have a reminder time)
            int reminderTime = CardsHelper.toIntegerDateString(entry.getReminder_time());
            if(reminderTime < 0) {
                continue;
            }
            List<Reminder> relRemindersFromEntry = objectiveToReminders.get(entry.getObjective_remote_id());
            if(relRemindersFromEntry == null) {
                // it's not a scheduled reminder, it has a reminder_time of a non-scheduled med e.g. a rescue
                List<Entry> entries = medicationEntries.get(reminderTime);
                if(entries == null) {
                    // reminder time didn't match any reminders so just add it to that bucket with time = reminderTime
                    entries = new ArrayList<>();
                    medicationEntries.put(reminderTime, entries);
                }
                entries.add(entry);
            }else {
                // An entry goes to a reminder only when its hour and minute equal one of its
                // objective's reminder times. For example, an 08:05 entry for an objective
                // reminded at 08:00 lands in its own 08:05 bucket.
                Map<Integer, Reminder> reminderTimeToReminder = getReminderTimeToReminder(relRemindersFromEntry);
                if(reminderTimeToReminder.containsKey(reminderTime)) {
                    Reminder r = reminderTimeToReminder.get(reminderTime);
                    List<Entry> entries = objectiveRemindersTakenMap.get(r.getId());
                    if(entries == null) {
                        entries = new ArrayList<>();
                        objectiveRemindersTakenMap.put(r.getId(), entries);
                    }
                    entries.add(entry);
                }else {
                    List<Entry> entries = medicationEntries.get(reminderTime);
                    if(entries == null) {
                        entries = new ArrayList<>();
                        medicationEntries.put(reminderTime, entries);
                    }
                    entries.add(entry);
                }
            }
        }
        // handle rescue entries here
        Map<Long, List<Entry>> objectiveRemindersMap = new HashMap<>();
        // objectiveRemindersMap starts empty, so the counts used below come only from untimed
        // entries placed earlier in this loop.
        for(Entry e: rescueEntries) {
            List<Reminder> reminderList = objectiveToReminders.get(e.getObjective_remote_id());
            if(reminderList == null) {
                // It was a rescue med
                List<Entry> entries = medicationEntries.get(-1);
                if(entries == null) {
                    entries = new ArrayList<>();
                    medicationEntries.put(-1, entries);
                }
                entries.add(e);
            }else if(reminderList.size() > 1) {
                // several reminders: add to the reminder time with the fewest entries so far
                Map<Integer, Reminder> reminderTimeToReminder = getReminderTimeToReminder(reminderList);
                List<Integer> remindersTimeSortedAsc = new ArrayList<>(reminderTimeToReminder.keySet());
                Collections.sort(remindersTimeSortedAsc);
                // Walks the reminder times in ascending order and keeps the least-filled one; ties
                // go to the earliest time. Example with reminders at 08:00 and 20:00: the first
                // entry goes to 08:00. The second sees 08:00 holding 1 and 20:00 empty, so it goes
                // to 20:00. The third sees 1 and 1 and goes to 08:00.
                int minTodayReminderTime = -1;
                int minReminderCount = 0;
                for(int reminderTime: remindersTimeSortedAsc) {
                    Reminder reminder = reminderTimeToReminder.get(reminderTime);
                    List<Entry> entriesForRemTimeSoFar = objectiveRemindersMap.get(reminder.getId());
                    if(entriesForRemTimeSoFar == null) {
                        if(minTodayReminderTime == -1 ||
                                minReminderCount > 0) {
                            minReminderCount = 0;
                            minTodayReminderTime = reminderTime;
                        }
                    }else {
                        if(minTodayReminderTime == -1) {
                            minTodayReminderTime = reminderTime;
                            minReminderCount = entriesForRemTimeSoFar.size();
                        }else if(minReminderCount > entriesForRemTimeSoFar.size()) {
                            minTodayReminderTime = reminderTime;
                            minReminderCount = entriesForRemTimeSoFar.size();
                        }
                    }
                }
                // minTodayReminderTime is set on the first pass of the loop in either branch, so
                // it is always a key of the map.
                Reminder rr = reminderTimeToReminder.get(minTodayReminderTime);
                List<Entry> entries = objectiveRemindersMap.get(rr.getId());
                if(entries == null) {
                    entries = new ArrayList<>();
                    objectiveRemindersMap.put(rr.getId(), entries);
                }
                entries.add(e);
            }else if(reminderList.size() == 1) {
                List<Entry> entries = objectiveRemindersMap.get(reminderList.get(0).getId());
                if(entries == null) {
                    entries = new ArrayList<>();
                    objectiveRemindersMap.put(reminderList.get(0).getId(), entries);
                }
                entries.add(e);
            }
        }
        // Bucket contents come in a fixed order: entries placed directly above come first, then
        // taken entries, then the untimed entries assigned to reminders.
        Set<Long> reminderIdsForEntriesTaken = objectiveRemindersTakenMap.keySet();
        for(Long reminderId: reminderIdsForEntriesTaken) {
            // Requires reminders to be keyed by reminder id, the same ids stored from r.getId()
            // above.
            Reminder reminder = reminders.get(reminderId);
            int reminderTime = reminder.legacyGetTime();
            List<Entry> nonRescueEntriesForReminder = objectiveRemindersTakenMap.get(reminderId);
            if(nonRescueEntriesForReminder != null) {
                // bucket scheduled med taken entries
                List<Entry> reminderEntriesSuchFar = medicationEntries.get(reminderTime);
                if(reminderEntriesSuchFar == null) {
                    reminderEntriesSuchFar = new ArrayList<>();
                    medicationEntries.put(reminderTime, reminderEntriesSuchFar);
                }
                for(Entry e: nonRescueEntriesForReminder) {
                    reminderEntriesSuchFar.add(e);
                }
            }
        }

        Set<Long> reminderIdsForRescuedMeds = objectiveRemindersMap.keySet();
        for(Long reminderId: reminderIdsForRescuedMeds) {
            Reminder reminder = reminders.get(reminderId);
            int reminderTime = reminder.legacyGetTime();
            List<Entry> rescueEntriesForReminder = objectiveRemindersMap.get(reminderId);
            if(rescueEntriesForReminder != null) {
                // bucket rescue med entries
                List<Entry> reminderEntriesSuchFar = medicationEntries.get(reminderTime);
                if(reminderEntriesSuchFar == null) {
                    reminderEntriesSuchFar = new ArrayList<>();
                    medicationEntries.put(reminderTime, reminderEntriesSuchFar);
                }
                for(Entry e: rescueEntriesForReminder) {
                    reminderEntriesSuchFar.add(e);
                }
            }
        }
        List<MedicationQuestProgress> medQuestProgresses = new ArrayList<>();
        // A bucket created only from an entry's own time still produces a progress.
        for(Integer reminderTime: medicationEntries.keySet()) {
            MedicationQuestProgress medQuestProgress = new MedicationQuestProgress();
            medQuestProgress.setQuest(medQuest);
            medQuestProgress.setMedicationTime(reminderTime);
            List<Entry> entries = medicationEntries.get(reminderTime);
            for(Entry e: entries) {
                long objectiveRemoteId = e.getObjective_remote_id();
                if(objectiveRemoteIdToObjective.containsKey(objectiveRemoteId)) {
                    MedicationProgressItem medicationProgressItem = new MedicationProgressItem();
                    medicationProgressItem.setReminderTime(reminderTime);
                    medicationProgressItem.setEntry(e);
                    medicationProgressItem.setObjective(objectiveRemoteIdToObjective.get(objectiveRemoteId));
                    medQuestProgress.addProgressItem(medicationProgressItem);
                }
            }
            if(medQuestProgress.getCount() > 0) {
                // prevents blank records if the med objective didn't exist in the DB
                medQuestProgresses.add(medQuestProgress);
            }
        }
        return medQuestProgresses;
    }

    /**
     * Runs addMeasured_atField on each progress in place and returns the same list.
     */
    public static List<QuestProgress> addTimestamp(Map<Long, Response> responses, List<QuestProgress> progresses) {
        for(QuestProgress p: progresses) {
            p.setProgressItems(CardsHelper.addMeasured_atField(responses, p.getProgressItems()));
        }
        return progresses;
    }

    /**
     * Sets each item's measured_at from its entry's response and returns the items ordered by the
     * response's hour and minute. Items without a response, or whose measured_at cannot be parsed,
     * are left out; the latter still get measured_at set. Items at the same minute keep their
     * input order. Because the date is ignored, 23:50 yesterday sorts after 08:00 today.
     */
    public static List<ProgressItem> addMeasured_atField(Map<Long, Response> responses, List<ProgressItem> progressItems) {
        Map<Integer, List<ProgressItem>> map = new HashMap<>();
        for(ProgressItem item: progressItems) {
            if(responses.containsKey(item.getEntry().getResponse_id())) {
                item.setMeasured_at(responses.get(item.getEntry().getResponse_id()).getMeasured_at());
                int time = CardsHelper.toIntegerDateString(responses.get(item.getEntry().getResponse_id()).getMeasured_at());
                if(time < 0) {
                    continue;
                }
                List<ProgressItem> progressItemList = map.get(time);
                if(progressItemList == null) {
                    progressItemList = new ArrayList<>();
                    map.put(time, progressItemList);
                }
                progressItemList.add(item);
            }
        }
        List<Integer> keys = new ArrayList<>(map.keySet());
        List<ProgressItem> timeSortedProgressItems = new ArrayList<>();
        Collections.sort(keys);
        for(int key: keys) {
            timeSortedProgressItems.addAll(map.get(key));
        }
        return timeSortedProgressItems;
    }

    /**
     * Copies the objective-to-entries map, keeping only non-null entries with a parseable
     * created_at. An entry already in the copy under its objective remote id is skipped unless it
     * was created on today's day of month.
     */
    public static Map<Long, List<Entry>> removeUnSyncEntries(Map<Long, List<Entry>> objectiveToEntries) {
        Map<Long, List<Entry>> syncedObjectiveToEntries = new HashMap<>();
        for(Long objectiveRemoteId: objectiveToEntries.keySet()) {
            for (Entry entry : objectiveToEntries.get(objectiveRemoteId)) {
                if (entry != null) {
                    if (entry.getCreated_at() == null) {
                        continue;
                    }
                    Calendar cal = parseDateString(entry.getCreated_at());
                    if (cal == null) {
                        continue;
                    }
                    int createdAtDay = cal.get(Calendar.DAY_OF_MONTH);
                    // The day of month from date4j now is compared with the Calendar field; month
                    // and year are not checked.
                    int today = DateTime.now(TimeZone.getDefault()).getDay();
                    if (containsEntry(syncedObjectiveToEntries.get(entry.getObjective_remote_id()), entry)
                            && createdAtDay != today) {
                        continue;
                    }
                    List<Entry> objectiveEntryList = syncedObjectiveToEntries.get(objectiveRemoteId);
                    if(objectiveEntryList == null) {
                        objectiveEntryList = new ArrayList<>();
                        syncedObjectiveToEntries.put(objectiveRemoteId, objectiveEntryList);
                    }
                    objectiveEntryList.add(entry);
                }
            }
        }
        return syncedObjectiveToEntries;
    }

    /**
     * A null list means nothing has been stored yet for that key, so the result is false.
     * Otherwise List.contains decides, using Entry.equals.
     */
    public static boolean containsEntry(List<Entry> list, Entry newEntry) {
        if(list == null) {
            return false;
        }
        return list.contains(newEntry);
    }

    /**
     * Reads every quest row through the content provider and closes the cursor afterwards. When
     * the query gives no cursor, the result is null, not an empty list.
     */
    public static List<Quest> loadQuests(Context context) {
        List<Quest> quests = new ArrayList<>();
        Cursor cursor = context.getContentResolver()
                .query(
                        HSContentProviderContract.URI_QUESTS,
                        null,
                        null,
                        null,
                        null
                );
        if(cursor != null) {
            while (cursor.moveToNext()) {
                quests.add(Quest.fromCursor(cursor));
            }
            cursor.close();
        }else {
            return null;
        }
        return quests;
    }

    /**
     * Returns the objectives whose quest remote id equals q's remote id. A null quest matches
     * nothing and gives an empty list, which getCardItems relies on.
     */
    public static List<Objective> getMatchingObjectives(List<Objective> objectives, Quest q) {
        List<Objective> matchingObjectives = new ArrayList<>();
        for(Objective objective: objectives) {
            if(q != null && q.getRemote_id() == objective.getQuest_remote_id()) {
                matchingObjectives.add(objective);
            }
        }
        return matchingObjectives;
    }

    /**
     * A later quest with the same remote id replaces an earlier one.
     */
    public static Map<Long, Quest> getQuestRemoteIdToQuest(List<Quest> quests) {
        Map<Long, Quest> questRemoteIdToQuest = new HashMap<>();
        for(Quest quest: quests) {
            questRemoteIdToQuest.put(quest.getRemote_id(), quest);
        }
        return questRemoteIdToQuest;
    }

    /**
     * A null list gives an empty map, and duplicate remote ids keep the last objective.
     */
    public static Map<Long, Objective> getObjectiveRemoteIdToObjective(List<Objective> objectives) {
        Map<Long, Objective> objectiveRemoteIdToObjective = new HashMap<>();
        if(objectives != null) {
            for (Objective objective : objectives) {
                objectiveRemoteIdToObjective.put(objective.getRemote_id(), objective);
            }
        }
        return objectiveRemoteIdToObjective;
    }

    /**
     * Keeps the quests whose title equals one of the supported card types from resources, in input
     * order. A quest already in the result by equals is not checked again.
     */
    public static List<Quest> getFilteredQuests(List<Quest> quests, Context context) {
        String[] types = context.getResources().getStringArray(R.array.supported_card_types);
        List<Quest> filteredQuests = new ArrayList<>();
        for(Quest quest: quests) {
            if(!filteredQuests.contains(quest)) {
                for (String type : types) {
                    if (quest.getTitle().equals(type)) {
                        filteredQuests.add(quest);
                    }
                }
            }
        }
        return filteredQuests;
    }

    /**
     * Regroups entries from objective remote id to quest remote id. Only objectives present in
     * objectives whose quest is in quests are kept. Entry order within a quest follows HashMap
     * iteration over objective ids.
     */
    public static Map<Long, List<Entry>> getFilteredQuestIdToEntries(Map<Long, List<Entry>> objectiveToEntries, List<Objective> objectives, List<Quest> quests) {
        Map<Long, Objective> objectiveRemoteIdToObjective = CardsHelper.getObjectiveRemoteIdToObjective(objectives);
        Map<Long, Quest> questsRemoteIdToQuest = CardsHelper.getQuestRemoteIdToQuest(quests);
        Set<Long> allObjectiveIds = objectiveRemoteIdToObjective.keySet();
        Map<Long, List<Entry>> filteredQuestIdToEntries = new HashMap<>();
        for(long objectiveId: allObjectiveIds) {
            long questRemoteId = objectiveRemoteIdToObjective.get(objectiveId).getQuest_remote_id();
            if (objectiveToEntries.containsKey(objectiveId)) {
                if(questsRemoteIdToQuest.containsKey(questRemoteId)) {
                    if(filteredQuestIdToEntries.containsKey(questRemoteId)) {
                        List<Entry> existingEntries = filteredQuestIdToEntries.get(questRemoteId);
                        for(Entry e: objectiveToEntries.get(objectiveId)) {
                            existingEntries.add(e);
                        }
                    }else {
                        // A copy of the caller's list is stored here. Entries of later objectives
                        // under the same quest are appended to that copy, so objectiveToEntries
                        // is left as it was.
                        filteredQuestIdToEntries.put(questRemoteId, new ArrayList<>(objectiveToEntries.get(objectiveId)));
                    }
                }
            }
        }
        return filteredQuestIdToEntries;
    }

    /**
     * Returns the first quest whose title equals the given string, or null if there is none.
     */
    public static Quest getQuestByTitle(String title, List<Quest> quests) {
        for(Quest q: quests) {
            if(q.getTitle().equals(title)) {
                return q;
            }
        }
        return null;
    }

    /**
     * Returns the first objective of the given type, or null if there is none.
     */
    public static Objective getObjectiveByType(List<Objective> objectives, String objectiveType) {
        for(Objective o: objectives) {
            if(o.getType().equals(objectiveType)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Returns the first multiple-choice objective of q. q must be non-null whenever a
     * multiple-choice objective is present, because its remote id is read at that point.
     */
    public static Objective getMoodObjective(List<Objective> objectives, Quest q, Context context) {
        for(Objective o: objectives) {
            if(o.getType().equals(context.getString(R.string.storylines_multiple_choice_objective))
                    && o.getQuest_remote_id() == q.getRemote_id()) {
                return o;
            }
        }
        return null;
    }

    /**
     * Queries answers by objective remote id through the content provider, passing the id as a
     * bound argument, and keys them by each answer's remote id. A null cursor gives an empty map,
     * unlike loadQuests.
     */
    public static Map<Long, Answer> getMoodAnswers(long objectiveRemoteId, Context context) {
        Map<Long, Answer> answerMap = new HashMap<>();
        ContentResolver cr = context.getContentResolver();
        String where = "objective_remote_id = ?";
        String[] selectionArgs = {String.valueOf(objectiveRemoteId)};
        Cursor cursor = cr.query(HSContentProviderContract.URI_ANSWERS,
                null,
                where,
                selectionArgs,
                null);
        if(cursor != null) {
            while(cursor.moveToNext()) {
                Answer answer = Answer.fromCursor(cursor);
                answerMap.put(answer.getRemote_id(), answer);
            }
            cursor.close();
        }
        return answerMap;
    }

    /**
     * Sets clickable recursively on every descendant view, but not on v itself.
     */
    public static void setChildrenClickable(ViewGroup v, boolean isClickable) {
        int childCount = v.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View view = v.getChildAt(i);
            view.setClickable(isClickable);

            if(view instanceof ViewGroup) {
                setChildrenClickable((ViewGroup) view, isClickable);
            }
        }
    }

    /**
     * Removes every key from the card preferences file. apply writes asynchronously, so the change
     * shows in memory at once but may reach disk later.
     */
    public static void clearCardPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.card_pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }
}
