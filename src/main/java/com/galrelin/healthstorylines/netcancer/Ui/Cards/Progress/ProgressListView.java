/*
 * Shows today's progress as a panel that slides down from above, with a sectioned list of
 * medication, symptom and mood entries. A caller passes quest progresses and an answer map to
 * setContent. groupQuest flattens them into header and row ProgressListItems, and
 * ProgressListViewAdapter renders that list. The first layout moves the view up by its own height
 * so it starts hidden, and open(boolean) animates it back into place or out again. Taps that reach
 * this container rather than a row go to the registered ProgressListViewListener.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph.Mood.Helpers.MoodsHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ProgressListView extends RelativeLayout {

    /**
     * Receives a callback when a tap lands on this view itself rather than being consumed by one
     * of its children.
     */
    public interface ProgressListViewListener {
        void onClickAway();
    }

    private View mEmptyView;
    private RecyclerView mRecyclerView;

    /**
     * The last content accepted by setContent; groupQuest reads the answer map, keyed by answer
     * remote id, to build mood rows.
     */
    private List<QuestProgress> mQuestProgresses;
    private Map<Long, Answer> mRemoteIdToAnswers;

    private ProgressListViewAdapter mAdapter;

    /**
     * Records the last requested state as soon as open is called, not when the animation finishes.
     */
    private boolean isOpen = false;

    /**
     * Makes sure the initial hide happens only on the first layout, so later layout passes do not
     * move an opened panel back up.
     */
    private boolean onFirstPass = true;

    private ProgressListViewListener mListener;

    /**
     * The adapter collapses both header kinds into one holder type and the other three kinds into
     * row holders.
     */
    public enum ViewType { MEDICATION_HEADER, HEADER, MEDICATION, SYMPTOM, MOOD }

    /**
     * A flat record for one header or row, where the fields that matter depend on mType.
     * mHeaderBackgroundColor holds a color resource id, not an ARGB value, and an mMedicationTime
     * of -1 marks the medication section that has no reminder.
     */
    public class ProgressListItem {
        public int mHeaderBackgroundColor;
        public String mText;
        public int mMedicationTime;
        public ViewType mType;
        public String mTime;
        public MedicationEntry.MedicationEntryStatus mMedicationStatus;
        public int mSymptomValue;
        public String mMedicationSkipReason;
        public boolean isPositive;
    }

    public ProgressListView(Context context) {
        super(context);
        init();
    }

    public ProgressListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the layout into this view with attachToRoot true and caches the empty view and the
     * list. It also routes taps on the container to the listener, and with no listener set a tap
     * does nothing.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.progress_list_layout, this, true);

        mEmptyView = findViewById(R.id.emptyView);

        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        mRecyclerView.setBackgroundResource(android.R.color.white);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickAway();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (onFirstPass) {
            onFirstPass = false;
            // Start hidden, shifted up by the view's own height
            setTranslationY(-getHeight());
        }
    }

    /**
     * Content is shown only when both the quest list and the answer map are non-empty. Otherwise
     * the empty view is made visible and any adapter set earlier stays in place. Each accepted
     * call builds a new item list, adapter and layout manager instead of updating the old ones.
     */
    public void setContent(List<QuestProgress> todayQuestProgresses, Map<Long, Answer> remoteIdToAnswers) {
        if (!todayQuestProgresses.isEmpty() && !remoteIdToAnswers.isEmpty()) {
            // Both fields must be assigned before groupQuest runs, because the mood section reads
            // mRemoteIdToAnswers rather than a parameter.
            mQuestProgresses = todayQuestProgresses;
            mRemoteIdToAnswers = remoteIdToAnswers;
            List<ProgressListItem> progressListItems = groupQuest(mQuestProgresses);
            mAdapter = new ProgressListViewAdapter(progressListItems, getContext());
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.setAdapter(mAdapter);

            if (mEmptyView.getVisibility() == View.VISIBLE){
                mEmptyView.setVisibility(View.GONE);
            }
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(ProgressListViewListener listener) {
        mListener = listener;
    }

    /**
     * Builds one flat list in a fixed section order. Reminder medication sections come first, in
     * ascending reminder time, followed by the first quest titled exactly "Symptom Tracker". Next
     * comes one section for each quest titled "Daily Mood" or "Daily Moods", and the no-reminder
     * medication section comes last. Each section is a header item followed by its rows.
     */
    private List<ProgressListItem> groupQuest(List<QuestProgress> todayQuestProgresses) {
        Map<Integer, MedicationQuestProgress> reminderTimeToQuestProgress = MedicationQuestProgress.getReminderTimeToQuestProgress(todayQuestProgresses);
        List<ProgressListItem> progressListItems = new ArrayList<>();

        List<Integer> times = new ArrayList<>(reminderTimeToQuestProgress.keySet());
        // Sorting a copy of the key set gives ascending reminder order whatever the map's
        // iteration order is; for example, keys 20 and 8 put the 8 section first.
        Collections.sort(times);

        for (int time : times) {
            MedicationQuestProgress medicationProgress = reminderTimeToQuestProgress.get(time);
            ProgressListItem medicationHeader = new ProgressListItem();
            medicationHeader.mType = ViewType.MEDICATION_HEADER;
            medicationHeader.mText = getResources().getString(R.string.medication);
            medicationHeader.mMedicationTime = time;
            medicationHeader.mHeaderBackgroundColor =  R.color.tool_color_3;
            progressListItems.add(medicationHeader);

            List<ProgressItem> progressItemLists = medicationProgress.getProgressItems();
            // Collections.sort reorders the returned list in place using ProgressItem's natural
            // ordering, so the list that getProgressItems returned is itself reordered, not a
            // copy.
            Collections.sort(progressItemLists);

            for (ProgressItem item : progressItemLists) {
                ProgressListItem progressListItem = new ProgressListItem();
                progressListItem.mType = ViewType.MEDICATION;
                progressListItem.mText = item.getObjective().getDetail_name();
                progressListItem.mMedicationSkipReason = item.getEntryText();
                // Every item in a medication quest progress has to be a MedicationProgressItem, or
                // this cast throws ClassCastException.
                MedicationProgressItem medicationProgressItem = (MedicationProgressItem) item;
                progressListItem.mMedicationStatus = medicationProgressItem.getMedicationStatus();
                // Rows under a reminder leave mTime null, and the adapter shows that as an empty
                // time.
                progressListItem.mMedicationTime = medicationProgressItem.getMedicationTime();
                progressListItems.add(progressListItem);
            }
        }

        // The title match is exact and case-sensitive, and only the first matching quest is used;
        // if nothing matches, no symptom section is added.
        QuestProgress symptom = getQuestProgressByTitle(todayQuestProgresses, "Symptom Tracker");
        if (symptom != null) {
            ProgressListItem symptomHeader = new ProgressListItem();
            symptomHeader.mType = ViewType.HEADER;
            symptomHeader.mHeaderBackgroundColor =  R.color.tool_color_2;
            symptomHeader.mText = getResources().getString(R.string.symptom);
            progressListItems.add(symptomHeader);

            List<ProgressItem> progressItemLists = symptom.getProgressItems();
            Collections.sort(progressItemLists);

            for (ProgressItem item : progressItemLists) {
                ProgressListItem progressListItem = new ProgressListItem();
                progressListItem.mType = ViewType.SYMPTOM;
                // The cast narrows the entry value to int. The adapter treats -1 as "no value", so
                // an entry of -1 shows no number.
                progressListItem.mSymptomValue = (int) item.getEntryValue();
                // Falls back to the objective's description when its detail name is null.
                progressListItem.mText = item.getObjective().getDetail_name() == null ? item.getObjective().getDescription() : item.getObjective().getDetail_name();
                progressListItem.mTime = CardsHelper.getFormattedTime(item.getMeasured_at(), getContext());
                progressListItems.add(progressListItem);
            }
        }

        // Unlike the symptom section, every quest whose title matches either mood title gets its
        // own header, so two mood quests produce two sections.
        for (QuestProgress q : todayQuestProgresses) {
            if (q.getQuestTitle().equals("Daily Mood") || (q.getQuestTitle().equals("Daily Moods"))) {
                ProgressListItem symptomHeader = new ProgressListItem();
                symptomHeader.mType = ViewType.HEADER;
                symptomHeader.mHeaderBackgroundColor =  R.color.tool_color_1;
                symptomHeader.mText = getResources().getString(R.string.mood);
                progressListItems.add(symptomHeader);

                List<ProgressItem> progressItemLists = q.getProgressItems();
                Collections.sort(progressItemLists);

                for (ProgressItem item : progressItemLists) {
                    ProgressListItem progressListItem = new ProgressListItem();
                    progressListItem.mType = ViewType.MOOD;
                    // The entry value is the remote id of the chosen answer. It is cast to long to
                    // match the map's Long keys, because a boxed Integer key would never equal a
                    // Long.
                    Answer answer = mRemoteIdToAnswers.get((long)item.getEntryValue());
                    progressListItem.mText = answer.getAnswer_text();
                    // Positivity is ranked against every answer in the map, not just the answers
                    // of this quest.
                    progressListItem.isPositive = isPositive(mRemoteIdToAnswers.values(), (int) item.getEntry().getValue());
                    progressListItem.mTime = CardsHelper.getFormattedTime(item.getMeasured_at(), getContext());
                    progressListItems.add(progressListItem);
                }
            }
        }

        MedicationQuestProgress noReminderQuestProgress = MedicationQuestProgress.getNoReminderQuestProgress(todayQuestProgresses);

        if (noReminderQuestProgress != null) {
            List<ProgressItem> progressItems = noReminderQuestProgress.getProgressItems();

            ProgressListItem medicationHeader = new ProgressListItem();
            medicationHeader.mType = ViewType.MEDICATION_HEADER;
            medicationHeader.mText = getResources().getString(R.string.medication);
            // -1 tells the adapter to append the no-reminder text instead of a formatted time.
            medicationHeader.mMedicationTime = -1;
            medicationHeader.mHeaderBackgroundColor =  R.color.tool_color_3;
            progressListItems.add(medicationHeader);

            Collections.sort(progressItems);
            for (ProgressItem item : progressItems) {
                ProgressListItem progressListItem = new ProgressListItem();
                progressListItem.mType = ViewType.MEDICATION;
                progressListItem.mText = item.getObjective().getDetail_name();
                progressListItem.mMedicationSkipReason = item.getEntryText();
                MedicationProgressItem medicationProgressItem = (MedicationProgressItem) item;
                progressListItem.mMedicationStatus = medicationProgressItem.getMedicationStatus();
                progressListItem.mMedicationTime = -1;
                // Unlike reminder rows, these rows carry the measured time, so the adapter can
                // show when each entry was recorded.
                progressListItem.mTime = CardsHelper.getFormattedTime(item.getMeasured_at(), getContext());
                progressListItems.add(progressListItem);
            }
        }

        return progressListItems;
    }

    /**
     * Finds the answer's position in MoodsHelper's sorted order and calls it positive when that
     * position comes before the neutral answer's. If the id occurs more than once, the last match
     * wins. If either the id or a neutral answer is missing (-1), the result is false. For
     * example, with neutral at index 2, indexes 0 and 1 give true while 2 and 3 give false.
     */
    private boolean isPositive(Collection<Answer> answers, int remoteId) {
        ArrayList<Answer> positiveAnswers = MoodsHelper.getSortedAnswers(answers);
        int neutralIndex = MoodsHelper.getNeutralIndex(positiveAnswers);
        int chosenIndex = -1;
        for (int i = 0; i < positiveAnswers.size(); i++) {
            if (positiveAnswers.get(i).getRemote_id() == remoteId) {
                chosenIndex = i;
            }
        }

        boolean isPositive = false;

        if (chosenIndex != -1 && neutralIndex != -1) {
            isPositive = (chosenIndex < neutralIndex);
        }

        return isPositive;
    }

    /**
     * A linear scan that returns the first quest whose title equals the given one exactly, or
     * null.
     */
    private QuestProgress getQuestProgressByTitle(List<QuestProgress> todayQuestProgresses, String title) {

        for (QuestProgress q : todayQuestProgresses) {
            if (q.getQuestTitle().equals(title)) {
                return q;
            }
        }

        return null;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Sets isOpen at once, then animates over 200 ms to 0 (visible) or to minus the current height
     * (hidden above). The hide offset is read at call time, so it follows the view's latest
     * height.
     */
    public void open(boolean open) {
        isOpen = open;

        if (open) {
            animate().translationY(0).setDuration(200);
        } else {
            animate().translationY(-getHeight()).setDuration(200);
        }
    }


}
