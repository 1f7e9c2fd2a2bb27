/*
 * Builds the ordered list of storyline rows (mood, current medication, archived medication,
 * symptoms and vitals) on a shared background thread pool, then hands it to a listener on the main
 * thread. execute bumps a wrapping execution id, and the queued job compares its captured id
 * against the field three times: before loading, after building, and just before delivery. A job
 * that a later execute call has superseded therefore stops early or is dropped. getBaseDataItems
 * reads objectives, per-day entries, mood answers and the medication views once. It passes the
 * per-objective entry map to each section builder, and each builder picks entries out by objective
 * remote id. A missing piece of mood data makes the whole result null, and updateUI ignores null
 * results.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views.StorylinesArchivedMedicationView;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views.StorylinesMedicationObjectiveGroup;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views.StorylinesMedicationTimeGroup;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views.StorylinesMedicationView;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPIUnitTools;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.netcancer.Ui.CalendarEntryFragment;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.DialogHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.ArchivedMedicationDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.ArchivedMedicationHeaderDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.ArchivedTitleDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.BaseDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.HeaderDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.InvitationDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.MedicationDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.MoodDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.OtherMedicationHeaderDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.SymptomDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.TitleDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.ViewMoreDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.VitalDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.EntryDataHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph.Mood.Helpers.MoodsHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.MoodView;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.MoodViewDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.ObjectiveDataHelper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class StorylinesAdapterBuilder
{


    /**
     * Day count used to load entries in buildMultipleObjectiveEntries and passed as numOfDays to
     * the medication and symptom sections; moods and vitals use the screen column count instead.
     */
    private int mNumberOfDaysInThisView;
    /**
     * Offset handed with today's date to EntryDataHelper.getMultipleEntries, so the loaded window
     * can end before today.
     */
    private int mDaysAgo;
    private final Context mContext;
    /**
     * Receives the finished rows in updateUI; when it is null, built results are simply discarded.
     */
    private final StorylinesAdapterBuilderListener mListener;

    public StorylinesAdapterBuilder(StorylinesAdapterBuilderListener listener, Context context, int numberOfDaysInThisView, int daysAgo)
    {
        mContext = context;
        mNumberOfDaysInThisView = numberOfDaysInThisView;
        mDaysAgo = daysAgo;
        mListener = listener;
    }

    private Context getContext(){
        return mContext;
    }

    /**
     * Core thread count of the executor below; because the executor is static, every builder
     * instance shares these threads.
     */
    private static final int CORE_POOL_SIZE = 5;

    /**
     * Incremented on each execute and captured by the queued job, so a job can tell whether a
     * newer execute call has happened since it was queued.
     */
    private int mExecutionId = 0;
    /**
     * Ids wrap with this modulus: from 29 the next id is (29 + 1) % 30 = 0, so ids run 1, 2, …,
     * 29, 0, 1, and so on.
     */
    private final static int EXECUTION_ID_LIMIT = 30;
    /**
     * Static, so jobs from all builders run on one pool of five core threads and may run
     * concurrently with each other.
     */
    private static final ScheduledThreadPoolExecutor EXECUTOR = new ScheduledThreadPoolExecutor(CORE_POOL_SIZE);

    private static final Looper MAIN_LOOPER = Looper.getMainLooper();
    /**
     * Posts finished results back to the main looper so that updateUI, and therefore the listener,
     * runs on the UI thread.
     */
    private static final Handler HANDLER = new Handler(MAIN_LOOPER);

    /**
     * Queues a full rebuild on the background pool and returns at once; the result arrives later
     * through the listener, or not at all if a newer call supersedes it or building fails.
     */
    public void execute(){
        int limitedId = (mExecutionId + 1) % EXECUTION_ID_LIMIT;
        mExecutionId = limitedId;

        // The captured copy is what the job compares against the live field; reading mExecutionId
        // inside the runnable would always see the newest value and never detect staleness.
        final int currentExecutionId = mExecutionId;

        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                // First, check if this job is outdated and therefore can be canceled
                if(mExecutionId != currentExecutionId){
                    return;
                }

                final Context context = getContext();
                // The grouped objectives are used both to build the rows and, unchanged, as the
                // second argument handed to the listener.
                final Map<String, List<Objective>> objectivesByType = ObjectiveDataHelper.groupObjectivesByType(ObjectiveDataHelper.getObjectivesFromDatabase(getContext()));
                final ArrayList<BaseDataItem> baseDataItems = getBaseDataItems(context, objectivesByType);

                // Check again if this job is outdated, as getting and creating entries is time intensive.
                if(mExecutionId != currentExecutionId){
                    return;
                }

                // Listener code may touch views, so delivery is moved to the main thread instead
                // of being called from the pool thread.
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {

                        // A third check is needed because another execute call can happen while
                        // this post waits in the main queue.
                        if(mExecutionId != currentExecutionId){
                            return;
                        }

                        updateUI(baseDataItems, objectivesByType);
                    }
                });


            }
        });
    }

    /**
     * Assembles rows in a fixed order: mood header and mood item, current medication rows, an
     * other-medication header plus archived rows, symptom rows, then vital rows. It returns null
     * when the context or grouping is null, when the entry map cannot be built, or when any piece
     * of mood data is missing. In those cases no section at all is produced, not just the mood
     * section.
     */
    public ArrayList<BaseDataItem> getBaseDataItems(Context context, Map<String, List<Objective>> objectivesByType) {

        // Check some assumption of the input
        if (context == null)
        {
            return null;
        }

        if (objectivesByType == null)
        {
            return null;
        }

        // 0. Check some assumption, that needs to be met
        final Map<Long, List<List<Entry>>> objectiveEntries = buildMultipleObjectiveEntries();
        // The map is keyed by objective remote id; each value is a list of per-day entry lists,
        // which every section below indexes by day.
        if(objectiveEntries == null){
            return null;
        }

        // Latest vital entry per objective remote id, used only to choose the unit shown on each
        // vital row.
        final Map<Long, Entry> latestVitalsEntryById = getLatestVitalEntry(objectivesByType.get(context.getString(R.string.storylines_vital_objective)), context);
        final StorylinesMedicationView medicationView = StorylinesMedicationView.readStorylinesMedicationViewFromDisk(context);
        final StorylinesArchivedMedicationView storylinesArchivedMedicationView = StorylinesArchivedMedicationView.readStorylinesArchivedMedicationViewFromDisk(context);
        final Quest moodQuest = getMoodQuest();
        final String multipleChoiceObjective = context.getString(R.string.storylines_multiple_choice_objective);
        final String textObjective = context.getString(R.string.storylines_text_objective);
        // Both objectives are the first of their type whose quest remote id equals the mood
        // quest's id; both come back null when no mood quest was found.
        final Objective rawMoodsObjective = getObjectiveType(multipleChoiceObjective, context, objectivesByType, moodQuest);
        final Objective rawTextObjective = getObjectiveType(textObjective, context, objectivesByType, moodQuest);
        // Answers of the mood objective as read from disk; null when the mood objective is null,
        // which the checks below turn into a null result.
        final List<Answer> sortedAnswers = getSortedAnswers(context, rawMoodsObjective);

        // 1. Check some assumption, that needs to be met
        if(rawTextObjective == null ){
            // Each missing mood ingredient aborts the entire build; the other sections depend on
            // nothing here, yet they are also not returned.
            return null;
        } else if(rawMoodsObjective == null ){
            return null;
        } else if(objectivesByType == null ) {
            return null;
        } else if(moodQuest == null ){
            return null;
        } else if(rawMoodsObjective == null ){
            return null;
        } else if(sortedAnswers == null){
            return null;
        }

        // 2. Get some static data
        final int colNum = CalendarEntryFragment.calculateNumberOfColumns(context);

        // When the map already holds lists for the objective they are returned as is, so their
        // length follows the loaded window rather than colNum; colNum only sizes the empty
        // fallback.
        final List<List<Entry>> rawMoods = getMultipleEntries(rawMoodsObjective, objectiveEntries, colNum);
        final List<List<Entry>> rawTextMoods = getMultipleEntries(rawTextObjective, objectiveEntries, colNum);

        if(rawMoods == null || rawTextMoods == null ){
            return null;
        }
        // May be null when the sorted answers contain no neutral answer; it is passed to
        // MoodDataItem without a further check.
        final List<List<MoodViewDataItem>> moodViewDataItems = getMoodsMultiple(rawMoods, rawTextMoods, colNum, sortedAnswers);

        // 3. Create UI item for mood
        final String moodTitle = context.getString(R.string.storylines_mood_title);
        final HeaderDataItem moodHeaderDataItem = new HeaderDataItem(moodTitle, R.color.tool_color_1);
        final MoodDataItem moodDataItem = new MoodDataItem(moodViewDataItems, sortedAnswers, rawTextObjective, rawMoodsObjective);

        final ArrayList<BaseDataItem> rawData = new ArrayList<>();
        rawData.add(moodHeaderDataItem);
        rawData.add(moodDataItem);

        // Null when the medication view could not be read from disk, in which case the section is
        // skipped and later sections still follow.
        final List<BaseDataItem> medicationDataItemList = getMedicationBaseDataItem(context, medicationView, objectivesByType, objectiveEntries, mNumberOfDaysInThisView);

        if (medicationDataItemList != null && !medicationDataItemList.isEmpty())
        {
            rawData.addAll(medicationDataItemList);
        }

        final List<BaseDataItem> archivedMedicationDataItemList = getArchivedMedicationBaseDataItem(context, storylinesArchivedMedicationView, objectivesByType, objectiveEntries, mNumberOfDaysInThisView);

        // The other-medication header is added only when at least one archived row exists, so an
        // empty archive leaves no orphan header.
        if (archivedMedicationDataItemList != null && !archivedMedicationDataItemList.isEmpty())
        {
            rawData.add(new OtherMedicationHeaderDataItem());
            rawData.addAll(archivedMedicationDataItemList);
        }

        final List<BaseDataItem> symptomDataItemList = getSymptomBaseDataItem(context, objectivesByType, objectiveEntries, mNumberOfDaysInThisView);
        if (symptomDataItemList != null && !symptomDataItemList.isEmpty())
        {
            rawData.addAll(symptomDataItemList);
        }

        // Vitals receive colNum as their day count, unlike the medication and symptom sections.
        final List<BaseDataItem> vitalDataItemList = getVitalBaseDataItem(context, objectivesByType, objectiveEntries, colNum, latestVitalsEntryById);
        if (vitalDataItemList != null && !vitalDataItemList.isEmpty())
        {
            rawData.addAll(vitalDataItemList);
        }

        return rawData;
    }

    /**
     * Runs on the main thread via HANDLER; null inputs from a failed build are dropped silently so
     * the listener never sees null.
     */
    protected void updateUI(ArrayList<BaseDataItem> baseDataItems, Map<String, List<Objective>> objectivesByType){
        if(objectivesByType == null || baseDataItems == null){
            return;
        }

        if(mListener != null){
            mListener.updateUi(baseDataItems, objectivesByType);
        }
    }

    /**
     * Always starts with the vitals header and ends with a ViewMoreDataItem. Between them comes
     * either one invitation row, when no vital objectives exist but an add-vital template does, or
     * a title row plus a VitalDataItem for each vital objective. When both lists are empty, only
     * the header and the view-more row remain.
     */
    private static List<BaseDataItem> getVitalBaseDataItem(Context context, Map<String, List<Objective>> objectivesByType, Map<Long, List<List<Entry>>> objectiveEntries, int numOfDays, Map<Long, Entry> latestVitalEntries) {

        final List<BaseDataItem> vitalDataItemList = new ArrayList<>();

        // 1. Create Vitals Header
        final String dailyVitalHeaderName = context.getString(R.string.storylines_daily_vitals_header);
        final HeaderDataItem vitalHeaderDataItem = new HeaderDataItem(dailyVitalHeaderName, R.color.tool_color_1);
        vitalDataItemList.add(vitalHeaderDataItem);

        // 2. Add each vital as an object
        final String vitalObjective = context.getString(R.string.storylines_vital_objective);
        final String addVitalObjective = context.getString(R.string.storylines_add_vital_objective);

        final List<Objective> vitalObjectiveList = objectivesByType.get(vitalObjective);
        final List<Objective> addVitalObjectiveList = objectivesByType.get(addVitalObjective);

        final boolean noObjectiveVital = (vitalObjectiveList == null || vitalObjectiveList.isEmpty());
        final boolean noObjectiveAddVital = (addVitalObjectiveList == null || addVitalObjectiveList.isEmpty());

        // Case 1: No Vital Objectives, but a template to add one
        if (noObjectiveVital == true && noObjectiveAddVital == false)
        {
            // Only the first add-vital template is used; further templates in the list are
            // ignored.
            Objective addVitalObjectiveObj = addVitalObjectiveList.get(0);

            if (addVitalObjectiveObj != null)
            {
                String vitalInvitationType = context.getString(R.string.storylines_invitation_type_vital);
                InvitationDataItem addmedicationDataItem = new InvitationDataItem(vitalInvitationType, addVitalObjectiveObj);
                vitalDataItemList.add(addmedicationDataItem);
            }
        }
        else if (noObjectiveVital == false)
        {

            // Case 2: A list of Vital
            int counter = 0;

            for (Objective objective : vitalObjectiveList)
            {

                final List<List<Entry>> rawVitals = getMultipleEntries(objective, objectiveEntries, numOfDays);
                // Alternates row shading by position: counter 0 gives true, 1 gives false, 2 gives
                // true again.
                final boolean isLightHighlight = (((counter % 2) == 0) ? true : false);
                final String objectiveDisplayName = objective.getDetail_name();

                TitleDataItem titleDataItem = new TitleDataItem(objectiveDisplayName);
                vitalDataItemList.add(titleDataItem);

                // The latest entry is found by the objective's remote id; its original unit is
                // upper-cased before lookup. The unit stays null when there is no entry or the
                // unit text is null or empty.
                final long objectiveRemoteId = objective.getRemote_id();
                final Entry latestVitalEntry = latestVitalEntries.get(objectiveRemoteId);

                HSAPIUnitTools.UNITS latestEntryUnit = null;
                if(latestVitalEntry != null){
                    final String entryUnit = latestVitalEntry.getOriginal_unit();
                    if(entryUnit != null && !entryUnit.isEmpty()){
                        latestEntryUnit = HSAPIUnitTools.UNITS.getUnit(entryUnit.toUpperCase());
                    }
                }
                VitalDataItem vitalDataItem = new VitalDataItem(objective, isLightHighlight, latestEntryUnit, rawVitals);
                vitalDataItemList.add(vitalDataItem);

                counter++;
            }
        }

        // 3. Add item to list on View More
        vitalDataItemList.add(new ViewMoreDataItem());

        return vitalDataItemList;
    }

    /**
     * Returns null only when the medication view is missing. If medication objectives are absent
     * but an add-medication template exists, it returns a header plus an invitation. Otherwise it
     * returns one header-led block per time group, with the time-less group last; this also covers
     * the case where neither list has objectives.
     */
    private static List<BaseDataItem> getMedicationBaseDataItem(Context context, StorylinesMedicationView medicationView, Map<String, List<Objective>> objectivesByType, Map<Long, List<List<Entry>>> objectiveEntries, int numOfDays) {

        List<BaseDataItem> medicationDataItemList = new ArrayList<>();

        if (medicationView == null)
        {
            return null;
        }
        final List<Objective> medications = objectivesByType.get(context.getString(R.string.storylines_medication_objective));

        final List<Objective> addMedications = objectivesByType.get(context.getString(R.string.storylines_add_medication_objective));

        // 1. Handle No Current Medication
        final boolean noAddObjectives = (addMedications == null || addMedications.isEmpty());

        final boolean noMedicationObjectives = (medications == null || medications.isEmpty());

        // The invitation path needs both conditions; with no medications and no template, control
        // falls to the time-group loop instead.
        if (noAddObjectives == false && noMedicationObjectives == true)
        {
            // User has no active medication and so we should prompt him / her to add a medication.

            String headerName = context.getString(R.string.storylines_daily_medication_invitation);
            // The invitation block gets its own header, because the per-time headers built in the
            // loop below are not created on this path.
            HeaderDataItem headerDataItem = new HeaderDataItem(headerName, R.color.tool_color_3);

            medicationDataItemList.add(headerDataItem);

            // Only the first add-medication template is offered.
            Objective addMedicationObjective = addMedications.get(0);

            if (addMedicationObjective != null)
            {
                String medicationInvitationType = context.getString(R.string.storylines_invitation_type_medication);
                InvitationDataItem addmedicationDataItem = new InvitationDataItem(medicationInvitationType, addMedicationObjective);
                medicationDataItemList.add(addmedicationDataItem);
            }

        }
        else
        {

            // 2. Handle medication within time groups

            for (StorylinesMedicationTimeGroup timeGroup : medicationView)
            {

                // Groups without a time are skipped here because the time-less group is fetched
                // separately below and appended last, after all timed groups.
                if (timeGroup.getTime() != null)
                {

                    List<BaseDataItem> medicationDataItems = getMedicationDataItems(timeGroup, medications, objectiveEntries, numOfDays);

                    if (medicationDataItems != null)
                    {
                        medicationDataItemList.addAll(medicationDataItems);
                    }
                }
            }
            // Looks up the group stored under a null time; it contributes rows only when it holds
            // at least one medication.
            final StorylinesMedicationTimeGroup anyTimeGroup = medicationView.getStorylinesMedicationGroup(null);
            if(anyTimeGroup != null && anyTimeGroup.size() > 0){
                List<BaseDataItem> medicationDataItems = getMedicationDataItems(anyTimeGroup, medications, objectiveEntries, numOfDays);
                if (medicationDataItems != null)
                {
                    medicationDataItemList.addAll(medicationDataItems);
                }
            }
        }
        return medicationDataItemList;
    }

    /**
     * Mirrors the current-medication section with archived row types but has no invitation path.
     * It returns null only when the archived view is missing, and otherwise an empty list when no
     * group yields rows.
     */
    private static List<BaseDataItem> getArchivedMedicationBaseDataItem(Context context, StorylinesMedicationView storylinesArchivedMedicationView, Map<String, List<Objective>> objectivesByType, Map<Long, List<List<Entry>>> objectiveEntries, int numOfDays)
    {

        List<BaseDataItem> medicationDataItemList = new ArrayList<>();

        if (storylinesArchivedMedicationView == null)
        {
            return null;
        }
        // Objectives are looked up under the same medication-objective key as the current section;
        // only group and objective remote ids decide which entries each archived row gets.
        final List<Objective> archivedMedications = objectivesByType.get(context.getString(R.string.storylines_medication_objective));

        // 1. Handle medication within time groups
        for (StorylinesMedicationTimeGroup timeGroup : storylinesArchivedMedicationView)
        {
            if (timeGroup.getTime() != null)
            {
                List<BaseDataItem> medicationDataItems = getArchivedMedicationDataItems(timeGroup, archivedMedications, objectiveEntries, numOfDays);
                if (medicationDataItems != null)
                {
                    medicationDataItemList.addAll(medicationDataItems);
                }
            }
        }
        final StorylinesMedicationTimeGroup anyTimeGroup = storylinesArchivedMedicationView.getStorylinesMedicationGroup(null);
        if (anyTimeGroup != null && anyTimeGroup.size() > 0)
        {
            List<BaseDataItem> medicationDataItems = getArchivedMedicationDataItems(anyTimeGroup, archivedMedications, objectiveEntries, numOfDays);
            if (medicationDataItems != null)
            {
                medicationDataItemList.addAll(medicationDataItems);
            }
        }
        return medicationDataItemList;
    }

    /**
     * Prepends an archived-style header named from the group's time, then appends title and data
     * rows for every medication in the group.
     */
    private static List<BaseDataItem> getArchivedMedicationDataItems(final StorylinesMedicationTimeGroup timeGroup, final List<Objective> medications, final Map<Long, List<List<Entry>>> objectiveEntries, final int numOfDays)
    {
        final String time = timeGroup.getTime();

        List<BaseDataItem> medicationDataItems = new ArrayList<>();

        // The header text comes from the time value, which is null for the time-less group.
        final String timeHeaderName = StorylinesMedicationTimeGroup.getHeader(time);

        final ArchivedMedicationHeaderDataItem timeHeaderDataItem = new ArchivedMedicationHeaderDataItem(timeHeaderName);

        medicationDataItems.add(timeHeaderDataItem);

        return getArchivedMedicationBaseDataItems(timeGroup, medications, objectiveEntries, numOfDays, time, medicationDataItems);
    }

    /**
     * Same as the archived variant but with a regular header in the medication color; the rows
     * themselves are added by getMedicationBaseDataItems.
     */
    private static List<BaseDataItem> getMedicationDataItems(StorylinesMedicationTimeGroup timeGroup, List<Objective> medications, Map<Long, List<List<Entry>>> objectiveEntries, int numOfDays){

        final String time = timeGroup.getTime();

        List<BaseDataItem> medicationDataItems = new ArrayList<>();

        final String timeHeaderName = StorylinesMedicationTimeGroup.getHeader(time);

        final HeaderDataItem timeHeaderDataItem = new HeaderDataItem(timeHeaderName, R.color.tool_color_3);
        medicationDataItems.add(timeHeaderDataItem);

        return getMedicationBaseDataItems(timeGroup, medications, objectiveEntries, numOfDays, time, medicationDataItems);
    }

    /**
     * Appends to the list it receives, for every objective group in the time group, a title row
     * followed by a MedicationDataItem. The data rows carry that medication's entries for the
     * group's reminder time, so the same medication in two time groups shows different entries.
     */
    private static List<BaseDataItem> getMedicationBaseDataItems(final StorylinesMedicationTimeGroup timeGroup, final List<Objective> medications, final Map<Long, List<List<Entry>>> objectiveEntries, final int numOfDays, final String time, List<BaseDataItem> medicationDataItems)
    {

        for (StorylinesMedicationObjectiveGroup medicationGroup : timeGroup)
        {

            final String medicationDisplayName = medicationGroup.getDisplayName();
            final TitleDataItem medicationTitleDataItem = new TitleDataItem(medicationDisplayName);
            medicationDataItems.add(medicationTitleDataItem);

            // Falls back to empty day lists when no objective matches the group's remote id, so a
            // row is still created for a medication without loaded entries.
            List<List<MedicationEntry>> medicationEntryListList = getEntriesForMedication(medications, medicationGroup, objectiveEntries, numOfDays, time);

            if (medicationEntryListList != null)
            {
                MedicationDataItem dataItem = new MedicationDataItem(medicationEntryListList, medicationGroup, time);
                medicationDataItems.add(dataItem);
            }
        }
        return medicationDataItems;
    }

    /**
     * Archived counterpart of getMedicationBaseDataItems; it differs only in the title and data
     * row types it creates.
     */
    private static List<BaseDataItem> getArchivedMedicationBaseDataItems(final StorylinesMedicationTimeGroup timeGroup, final List<Objective> medications, final Map<Long, List<List<Entry>>> objectiveEntries, final int numOfDays, final String time, List<BaseDataItem> medicationDataItems)
    {
        for (StorylinesMedicationObjectiveGroup medicationGroup : timeGroup)
        {
            final String medicationDisplayName = medicationGroup.getDisplayName();
            final ArchivedTitleDataItem medicationTitleDataItem = new ArchivedTitleDataItem(medicationDisplayName);
            medicationDataItems.add(medicationTitleDataItem);

            List<List<MedicationEntry>> medicationEntryListList = getEntriesForMedication(medications, medicationGroup, objectiveEntries, numOfDays, time);

            if (medicationEntryListList != null)
            {
                ArchivedMedicationDataItem dataItem = new ArchivedMedicationDataItem(medicationEntryListList, medicationGroup, time);
                medicationDataItems.add(dataItem);
            }
        }
        return medicationDataItems;
    }

    /**
     * Always starts with the symptoms header. Multiple-choice symptom objectives come first,
     * followed by slider objectives from the same quest. When no multiple-choice symptoms exist
     * but an add-symptom template does, an invitation row follows the header instead. When neither
     * exists, the header is returned alone.
     */
    private static List<BaseDataItem> getSymptomBaseDataItem(Context context, Map<String, List<Objective>> objectivesByType, Map<Long, List<List<Entry>>> objectiveEntries, int mNumberOfDaysInThisView) {

        // 1. Add Symptoms Header
        final List<BaseDataItem> symptomsDataItemList = new ArrayList<>();
        final String headerSymptoms = context.getString(R.string.storylines_daily_symptoms_header);
        final HeaderDataItem headerSymptomsDataItem = new HeaderDataItem(headerSymptoms, R.color.tool_color_2);
        symptomsDataItemList.add(headerSymptomsDataItem);

        final List<Objective> rawSliderSymptomObjectives = objectivesByType.get(context.getString(R.string.storylines_slider_objective));
        final List<Objective> rawMultipleChoiceSymptomObjectives = objectivesByType.get(context.getString(R.string.storylines_symptom_objective));
        final List<Objective> addSymptomsObjectives = objectivesByType.get(context.getString(R.string.storylines_add_symptom_objective));

        final List<Objective> symptomObjectivesList = new ArrayList<>();
        if (rawMultipleChoiceSymptomObjectives != null)
        {
            symptomObjectivesList.addAll(rawMultipleChoiceSymptomObjectives);
        }

        // The quest id comes from the first non-null multiple-choice symptom objective. Slider
        // objectives are kept only if they share that quest, so with no multiple-choice symptoms
        // the id is null and every slider objective is dropped.
        final Long symptomQuestRemoteId = getQuestId(rawMultipleChoiceSymptomObjectives);
        final List<Objective> filteredRawSliderSymptomObjectives = getFilteredObjectives(rawSliderSymptomObjectives, symptomQuestRemoteId);
        if (filteredRawSliderSymptomObjectives != null)
        {
            symptomObjectivesList.addAll(filteredRawSliderSymptomObjectives);
        }

        // The invitation choice looks only at multiple-choice symptoms, so slider objectives alone
        // never suppress it; they are in any case dropped in that situation.
        final boolean noSymptomObjective = (rawMultipleChoiceSymptomObjectives == null || rawMultipleChoiceSymptomObjectives.isEmpty() ? true : false);
        final boolean symptomObjectivesIsEmpty = symptomObjectivesList.isEmpty();

        final boolean noAddSymptomsObjectives = (addSymptomsObjectives == null || addSymptomsObjectives.isEmpty() ? true : false);

        // Case 1: Symptoms is empty
        if (noSymptomObjective == true && noAddSymptomsObjectives == false)
        {
            // Only the first add-symptom template is offered.
            final Objective addSymptomObjective = addSymptomsObjectives.get(0);

            if (addSymptomObjective != null)
            {
                String symptomsInvitationType = context.getString(R.string.storylines_invitation_type_symptoms);
                InvitationDataItem addSymptomsDataItem = new InvitationDataItem(symptomsInvitationType, addSymptomObjective);
                symptomsDataItemList.add(addSymptomsDataItem);
            }
        }
        else
        {

            // The list is empty only when no multiple-choice symptoms exist, because filtered
            // sliders need a quest id from them; the header is then returned alone.
            if (symptomObjectivesIsEmpty == false)
            {
                // Case 2: Symptoms is filled. We show each symptom objective
                for (Objective objective : symptomObjectivesList)
                {
                    // The display name depends on the objective's type and may be null for a type
                    // matching neither symptom kind.
                    final String objectiveDisplayName = getSymptomName(context, objective);
                    final TitleDataItem titleDataItem = new TitleDataItem(objectiveDisplayName);
                    symptomsDataItemList.add(titleDataItem);

                    // Symptoms use the loaded window length, not colNum, for the empty fallback.
                    final List<List<Entry>> rawSymptomEntries = getMultipleEntries(objective, objectiveEntries, mNumberOfDaysInThisView);

                    final SymptomDataItem symptomsDataItem = new SymptomDataItem(objective, objectiveDisplayName, rawSymptomEntries);
                    symptomsDataItemList.add(symptomsDataItem);
                }
            }
        }
        return symptomsDataItemList;
    }

    /**
     * Slider objectives are named by their description and multiple-choice ones by their detail
     * name. Types are compared case-insensitively against the resource strings, and any other or
     * null type yields null.
     */
    private static String getSymptomName(Context context, Objective objective){

        final String sliderSym = context.getString(R.string.storylines_slider_objective);
        final String multipleSym = context.getString(R.string.storylines_symptom_objective);

        String objectiveDisplayName = null;
        final String type = objective.getType();

        if(type != null && type.equalsIgnoreCase(sliderSym)){
            objectiveDisplayName = objective.getDescription();
        } else if(type != null && type.equalsIgnoreCase(multipleSym)){
            objectiveDisplayName = objective.getDetail_name();
        }

        return objectiveDisplayName;
    }

    /**
     * Null when either argument is null; otherwise whatever Answer.readSortedAnswersFromDisk
     * returns for the objective's remote id.
     */
    private List<Answer> getSortedAnswers(Context context, Objective objective){
        if(context == null || objective == null){
            return null;
        }
        final List<Answer> sortedAnswers = Answer.readSortedAnswersFromDisk(context, objective.getRemote_id());
        return sortedAnswers;
    }

    @Nullable
    private Objective getObjectiveType(String multipleChoiceObjectiveType, Context context, Map<String, List<Objective>> objectivesByType, Quest quest){
        if(objectivesByType == null || quest == null || context == null){
            return null;
        }
        final List<Objective> objectiveList = objectivesByType.get(multipleChoiceObjectiveType);

        final Objective rawMoodsObjective = getObjective(quest, objectiveList);

        return rawMoodsObjective;
    }

    /**
     * Produces exactly colNum day slots and fills slot i from day i of the mood entries, pairing
     * each mood entry with the text entry of the same response id. Answers before the neutral
     * index count as positive, those after as negative; anything else, including the neutral
     * answer and unmatched values, is neutral. Example: five sorted answers with neutral at index
     * 2 make indices 0–1 positive and 3–4 negative. Any day index holding mood entries must be
     * below colNum.
     */
    private static List<List<MoodViewDataItem>> getMoodsMultiple(List<List<Entry>> rawMoodsList, List<List<Entry>> rawTextMoodsList, int colNum, List<Answer> sortedAnswers){
        if(rawMoodsList == null || colNum < 0){
            return null;
        }

        if(sortedAnswers == null){
            return null;
        }

        // A result of -1 means no neutral answer exists, and the positive/negative split cannot be
        // made, so the whole mood grid becomes null.
        final int neutralIdx = MoodsHelper.getNeutralIndex(sortedAnswers);

        if(neutralIdx == -1){
            return null;
        }

        final List<List<MoodViewDataItem>> moodViewDataItemList = createEmptyDaysMood(colNum);

        final List<Answer> positiveAnswers = sortedAnswers.subList(0, neutralIdx);
        final List<Answer> negativeAnswers = sortedAnswers.subList(neutralIdx + 1, sortedAnswers.size());

        int listOfMoodEntriesIndex = 0;
        // Walks only as many days as the shorter of the two lists; days beyond that keep empty
        // slots.
        while(listOfMoodEntriesIndex < rawMoodsList.size() && listOfMoodEntriesIndex < rawTextMoodsList.size()){
            final List<Entry> moodEntries = rawMoodsList.get(listOfMoodEntriesIndex);
            // Null for a day without text entries; the lookup below then leaves textEntry null.
            final Map<Long, Entry> textEntriesByResponseId = makeResponseIdToEntryMap(rawTextMoodsList.get(listOfMoodEntriesIndex));

            if(moodEntries != null && !moodEntries.isEmpty()) {

                final List<MoodViewDataItem> moodViewDataItems = moodViewDataItemList.get(listOfMoodEntriesIndex);

                for (Entry moodEntry : moodEntries){
                    if(moodEntry != null){
                        // The entry's value, truncated to long, is treated as the remote id of the
                        // chosen answer.
                        final Answer answerFromEntry = DialogHelper.getMoodAnswer((long) moodEntry.getValue(), sortedAnswers);
                        final long responseId = moodEntry.getResponse_id();

                        Entry textEntry = null;
                        if(textEntriesByResponseId != null){
                            textEntry = textEntriesByResponseId.get(responseId);
                        }
                        if(isInAnswers(moodEntry, positiveAnswers)){
                            MoodViewDataItem dataItem = new MoodViewDataItem(MoodView.Mood.positive, moodEntry, textEntry, answerFromEntry);
                            moodViewDataItems.add(dataItem);
                        } else if (isInAnswers(moodEntry, negativeAnswers)){
                            MoodViewDataItem dataItem = new MoodViewDataItem(MoodView.Mood.negative, moodEntry, textEntry, answerFromEntry);
                            moodViewDataItems.add(dataItem);
                        } else {
                            MoodViewDataItem dataItem = new MoodViewDataItem(MoodView.Mood.neutral, moodEntry, textEntry, answerFromEntry);
                            moodViewDataItems.add(dataItem);
                        }
                    }
                }
            }

            listOfMoodEntriesIndex++;
        }
        return moodViewDataItemList;
    }

    /**
     * Later entries overwrite earlier ones with the same response id, so for duplicates the last
     * one in the day list wins; null or empty input yields null rather than an empty map.
     */
    private static Map<Long, Entry> makeResponseIdToEntryMap(List<Entry> rawEntries){
        if(rawEntries == null || rawEntries.isEmpty()){
            return null;
        }
        Map<Long, Entry> map = new HashMap<Long, Entry>();

        for(Entry entry : rawEntries){
            if(entry == null){
                continue;
            }
            final long responseId = entry.getResponse_id();
            map.put(responseId, entry);
        }

        return map;
    }

    /**
     * Returns colNum independent empty lists; a colNum of 0 gives an empty outer list.
     */
    private static List<List<MoodViewDataItem>> createEmptyDaysMood(final int colNum){
        List<List<MoodViewDataItem>> days = new ArrayList<List<MoodViewDataItem>>();

        for(int i = 0; i < colNum; i++){
            final List<MoodViewDataItem> day = new ArrayList<>();
            days.add(day);
        }
        return days;
    }

    private static boolean isInAnswers(Entry entry, List<Answer> answers){

        if(answers == null || entry == null){
            return false;
        }

        for(Answer answer : answers){
            if(entryMatchesAnswer(entry, answer)){
                return true;
            }
        }
        return false;
    }

    /**
     * Matches when the entry's value, truncated to long, equals the answer's remote id; a value of
     * -1 never matches, so such entries fall through to neutral in getMoodsMultiple.
     */
    private static Boolean entryMatchesAnswer(final Entry entry, final Answer answer){
        if(entry == null || answer == null){
            return false;
        }
        long entryAnswerId = (long) entry.getValue();
        if(entryAnswerId == -1){
            return false;
        }
        final long answerId = answer.getRemote_id();
        if(answerId == entryAnswerId){
            return true;
        }
        return false;
    }

    /**
     * First objective whose quest remote id equals the quest's; list order decides among several
     * matches.
     */
    private Objective getObjective(Quest quest, List<Objective> objectives) {

        if (quest == null || objectives == null)
        {
            return null;
        }

        long questRemoteId = quest.getRemote_id();

        for (Objective objective : objectives) {
            final long objectiveQuestId = objective.getQuest_remote_id();
            if (objectiveQuestId == questRemoteId) {
                return objective;
            }
        }

        return null;
    }

    /**
     * Returns null for a null or empty list or a null quest id, otherwise the objectives with an
     * equal quest remote id, which may be an empty list; null elements are skipped.
     */
    private static List<Objective> getFilteredObjectives(List<Objective> objectives, Long questRemoteId){
        if(objectives == null || objectives.isEmpty() || questRemoteId == null){
            return null;
        }
        final List<Objective> filteredObjectives = new ArrayList<>();
        for(Objective objective : objectives){
            if(objective == null){
                continue;
            }
            final Long objectiveQuestRemoteId = objective.getQuest_remote_id();

            if(questRemoteId.equals(objectiveQuestRemoteId)){
                filteredObjectives.add(objective);
            }
        }
        return filteredObjectives;
    }

    /**
     * Takes the quest id of the first non-null objective only, without checking that the others
     * share it.
     */
    private static Long getQuestId(List<Objective> objectives){
        if(objectives == null || objectives.isEmpty()){
            return null;
        }

        for(Objective objective : objectives){
            if(objective == null){
                continue;
            }
            return objective.getQuest_remote_id();
        }
        return null;
    }

    /**
     * Finds the medication objective whose remote id equals the group's objective remote id and
     * returns its entries filtered to the reminder time. With a null medication list, a null group
     * id or no match, it returns numOfDays empty day lists instead.
     */
    private static List<List<MedicationEntry>> getEntriesForMedication(List<Objective> medications, StorylinesMedicationObjectiveGroup medicationGroup, Map<Long, List<List<Entry>>> objectiveEntries, int numOfDays, String reminderTime){
        Long objectiveRemoteId = medicationGroup.getObjectiveRemoteId();

        if(medications == null){
            return EntryDataHelper.createEmptyListOfList(numOfDays);
        }

        for(Objective medication : medications){
            long minRemoteId = medication.getRemote_id();
            if(objectiveRemoteId != null && objectiveRemoteId.equals(minRemoteId)){
                return getSortedMedicationEntryList(medication, objectiveEntries, numOfDays, reminderTime);
            }
        }
        return EntryDataHelper.createEmptyListOfList(numOfDays);
    }

    /**
     * Queries the quests content URI for a quest whose title equals either of the two spellings
     * and builds a Quest from the first row. It returns null when the context is missing, the
     * query yields no cursor, or no row matches. The finally block closes the cursor on every
     * path, including the early returns.
     */
    private Quest getMoodQuest() {

        final String titleName = Quest.COLUMNS.title.name();
        final String targetTitle = "Daily Moods";
        final String targetTitle2 = "Daily Mood";
        final String selectionArgWhere = titleName + "=? OR " + titleName + "=?";
        final String[] selectionArgArray = {targetTitle, targetTitle2};

        Cursor cursor = null;

        Context context = getContext();

        // Make database request
        if(context == null){
            return null;
        }

        try
        {
            final ContentResolver contentResolver = context.getContentResolver();

            final String[] questColumns = Quest.COLUMNS.valuesAsStrings();
            cursor = contentResolver.query(HSContentProviderContract.URI_QUESTS, questColumns, selectionArgWhere, selectionArgArray, null);

            if (cursor == null)
            {
                return null;
            }
            if (cursor.moveToFirst() == false)
            {
                return null;
            }

            final Quest quest = Quest.fromCursor(cursor);

            return quest;

        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Loads entries for every objective over mNumberOfDaysInThisView days, anchored at today's
     * date in the device's default time zone and shifted by mDaysAgo.
     */
    private Map<Long, List<List<Entry>>> buildMultipleObjectiveEntries() {
        final DateTime today = DateTime.today(TimeZone.getDefault());

        final Map<Long, List<List<Entry>>> multipleObjectiveEntries = EntryDataHelper.getMultipleEntries(getContext(), today, mNumberOfDaysInThisView, mDaysAgo);

        return multipleObjectiveEntries;
    }

    private static Map<Long, Entry> getLatestVitalEntry(final List<Objective> vitalObjectives, Context context){
        return EntryDataHelper.getLatestVitalEntry(vitalObjectives, context);
    }

    /**
     * Returns the objective's stored day lists when the map has a non-empty list for its remote
     * id. Otherwise, including for a null objective, it returns numOfDays empty day lists, so
     * callers always get per-day lists to index.
     */
    private static List<List<Entry>> getMultipleEntries(Objective objective, Map<Long, List<List<Entry>>> objectiveEntries, int numOfDays) {

        if (objective == null)
        {
            return EntryDataHelper.createEmptyListOfList(numOfDays);
        }

        final long objectiveRemoteId = objective.getRemote_id();

        if (objectiveEntries.containsKey(objectiveRemoteId) == true)
        {
            List<List<Entry>> rawMoodEntries = objectiveEntries.get(objectiveRemoteId);
            if(rawMoodEntries == null || rawMoodEntries.isEmpty()){
                return EntryDataHelper.createEmptyListOfList(numOfDays);
            }
            return rawMoodEntries;

        } else {
            return EntryDataHelper.createEmptyListOfList(numOfDays);
        }
    }

    /**
     * Copies each entry whose reminder time matches into the same day slot of a new list of
     * numOfDays day lists, keeping the original order within each day. The raw list for the
     * objective must hold at least numOfDays days, since day i is read for every i below
     * numOfDays.
     */
    private static List<List<MedicationEntry>> getSortedMedicationEntryList(Objective objective, Map<Long, List<List<Entry>>> objectiveEntries, int numOfDays, String reminderTime) {

        final long objectiveRemoteId = objective.getRemote_id();

        final List<List<MedicationEntry>> medicationEntryList = EntryDataHelper.createEmptyListOfList(numOfDays);

        final List<List<Entry>> rawMedicationEntryList = objectiveEntries.get(objectiveRemoteId);

        if (rawMedicationEntryList != null)
        {

            for (int i = 0; i < numOfDays; i++)
            {

                final List<Entry> entries = rawMedicationEntryList.get(i);
                final List<MedicationEntry> dailyMedicationEntries = medicationEntryList.get(i);

                if (entries != null && entries.isEmpty() == false)
                {

                    for (Entry entry : entries)
                    {

                        // Entries recorded for other reminder times of the same medication are
                        // skipped, so each time group shows only its own doses.
                        if (isEntryForReminderTime(entry, reminderTime) == false)
                        {
                            continue;
                        }
                        final MedicationEntry medicationEntry = new MedicationEntry(entry);
                        dailyMedicationEntries.add(medicationEntry);
                    }
                }

            }
        }
        return medicationEntryList;
    }

    /**
     * Two null times match. Otherwise the entry's time goes through
     * CardsHelper.toIntegerDateString; a negative result or a null group time means no match, and
     * the integer's decimal text must equal the group time exactly. For example, a conversion
     * yielding 930 matches only the group time "930". Because String.valueOf drops leading zeros,
     * a group time written with a leading zero never matches.
     */
    private static boolean isEntryForReminderTime(Entry entry, String reminderTime)
    {

        final String eTime = entry.getReminder_time();

        if (reminderTime == null && eTime == null)
        {
            return true;
        }

        final int intTime = CardsHelper.toIntegerDateString(eTime);

        if (intTime < 0)
        {
            return false;
        }

        final String entryTime = String.valueOf(intTime);

        if (reminderTime == null || entryTime == null)
        {
            return false;
        }
        else
        {
            return reminderTime.equals(entryTime);
        }
    }
}
