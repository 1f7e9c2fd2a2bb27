/*
 * Shows any onboarding cards not yet dismissed, followed by medication, symptom and mood tracker
 * containers, and picks each row's holder type from the item's quest title. Container holders
 * report completion, postponement and expand/collapse through anonymous listeners. These update
 * the adapter's own item list before calling AdapterListener, so the host sees the list already
 * changed. Child card views freed when a holder is recycled go onto per-type stacks and are popped
 * when any container of this adapter asks for a card. Dismissing an onboarding card is saved in
 * SharedPreferences under its title, and those saved flags are read once, at construction.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Onboarding.OnboardingCard;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Onboarding.OnboardingItem;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Medication.MedicationCard;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Medication.MedicationCardContainer;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Medication.MedicationCardContainerItem;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Mood.MoodCard;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Mood.MoodCardContainer;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Mood.MoodCardContainerItem;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Mood.interfaces.MoodCardContainerListener;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Symptom.SymptomCard;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Symptom.SymptomCardContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ScrollableCardContainerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Quest titles are compared exactly against getQuestTitle() in getItemViewType,
     * onBindViewHolder and remove; MOODS and MOOD both map to the mood container.
     */
    public final static String MEDICATION = "Medication Tracker";
    public final static String SYMPTOM = "Symptom Tracker";
    public final static String MOODS = "Daily Moods";
    public final static String MOOD = "Daily Mood";

    private final Context mContext;

    /**
     * value is the RecyclerView view type: getItemViewType returns it and onCreateViewHolder
     * compares against it, so values must stay distinct and must not be -1, which marks an
     * unrecognised item.
     */
    public enum CardContainerType {
        MEDICATION(100), SYMPTOM(101), MOOD(102), ONBOARDING(103);

        private final int value;

        CardContainerType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The completion and postpone callbacks run only after the adapter has already removed the
     * matching card or objective.
     */
    public interface AdapterListener {
        void onMedicationCardCompleted(Quest quest, Reminder reminder, Objective objective, Entry entry);

        void onSymptomCardCompleted(Quest quest, Objective objective, Entry entry);

        void onMoodCardCompleted(Quest quest, Objective objective, Entry entry);

        void postponeMedicationReminder(int adapterPosition, Reminder reminder, Quest quest, Objective objective);

        void scrollView(float view_y, float view_h);

        void onContentHeightChange(boolean animateLayoutChanges);

        void showWebViewForTool(String url);
    }

    private AdapterListener mListener;

    private List<OnboardingItem> onboardingItemList = new ArrayList<>();
    /**
     * Filled by recycleViewHolder and drained last-in-first-out by the containers' get*Card
     * callbacks, so card views move between holders instead of being rebuilt.
     */
    private Stack<MedicationCard> mMedicationCardViewPool = new Stack<>();
    private Stack<SymptomCard> mSymptomCardViewPool = new Stack<>();
    private Stack<MoodCard> mMoodCardViewPool = new Stack<>();
    /**
     * Adapter positions past the onboarding cards map here as position minus
     * onboardingItemList.size().
     */
    private List<CardContainerItem> mCardContainerItems = new ArrayList<>();

    /**
     * Each item is rebuilt with its own subtype's copy constructor, so the instanceof checks in
     * remove and the MedicationCardContainerItem cast in onBindViewHolder still hold; any other
     * subtype becomes a plain CardContainerItem.
     */
    public ScrollableCardContainerAdapter(List<CardContainerItem> list, AdapterListener listener, Context context) {
        for (CardContainerItem item : list) {
            if(item instanceof MedicationCardContainerItem) {
                mCardContainerItems.add(new MedicationCardContainerItem((MedicationCardContainerItem) item));
            } else if(item instanceof MoodCardContainerItem) {
                mCardContainerItems.add(new MoodCardContainerItem((MoodCardContainerItem) item));
            } else {
                mCardContainerItems.add(new CardContainerItem(item));
            }
        }
        mListener = listener;
        mContext = context;
        // Needs mContext for preferences and resources, so it must run after the field is set.
        initializeOnboarding();
    }

    @Override
    public int getItemViewType(int position) {
        // Onboarding cards come first, followed by the card containers
        if (position >= 0 && position < onboardingItemList.size()) {
            return CardContainerType.ONBOARDING.getValue();
        }

        CardContainerItem containerItem = mCardContainerItems.get(position - onboardingItemList.size());
        // A missing quest or title, or an unknown title, falls through to -1, for which
        // onCreateViewHolder returns null.
        if (containerItem != null && containerItem.getQuest() != null && containerItem.getQuestTitle() != null) {
            String questTitle = containerItem.getQuestTitle();
            switch (questTitle) {
                case MEDICATION:
                    return CardContainerType.MEDICATION.getValue();
                case SYMPTOM:
                    return CardContainerType.SYMPTOM.getValue();
                case MOOD:
                    return CardContainerType.MOOD.getValue();
                case MOODS:
                    return CardContainerType.MOOD.getValue();
            }
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == CardContainerType.MEDICATION.getValue()) {
            View view = MedicationCardContainer.getView(parent);
            final MedicationCardContainer container = new MedicationCardContainer(view);
            // The listener captures the holder, so getAdapterPosition() is read when the callback
            // fires, not when the holder is created.
            container.setListener(new MedicationCardContainer.MedicationCardContainerListener() {
                @Override
                public void onCardCompletion(Quest quest, Reminder reminder, Objective objective, Entry entry) {
                    // Removing before notifying the host means the host's callback sees the list
                    // without this card.
                    remove(container.getAdapterPosition(), quest, objective, reminder);
                    mListener.onMedicationCardCompleted(quest, reminder, objective, entry);
                }

                @Override
                public void postponeMedicationReminder(int adapterPosition, Reminder reminder, Quest quest, Objective objective) {
                    // Postponing removes the card just like completion; the host receives the
                    // position the container passed in, while remove uses the holder's current
                    // position.
                    remove(container.getAdapterPosition(), quest, objective, reminder);
                    mListener.postponeMedicationReminder(adapterPosition, reminder, quest, objective);
                }

                @Override
                public MedicationCard getMedicationReminderCard() {
                    // Reuses a pooled card when one is available; otherwise it builds a new one
                    // with the parent's context.
                    return ((mMedicationCardViewPool.size() > 0) ? mMedicationCardViewPool.pop() : new MedicationCard(parent.getContext()));
                }

                @Override
                public void showWebView(String source) {
                    mListener.showWebViewForTool(source);
                }

                @Override
                public void onContentToggled(View view, final CardContainerItem item, boolean expanded) {
                    contentToggled(view, item, expanded);
                }
            });

            return container;
        } else if (viewType == CardContainerType.SYMPTOM.getValue()) {
            SymptomCardContainer container = new SymptomCardContainer(SymptomCardContainer.getView(parent));
            container.setListener(new SymptomCardContainer.SymptomCardContainerListener() {
                @Override
                public void onCardCompletion(Quest quest, Objective objective, Entry entry) {
                    remove(container.getAdapterPosition(), quest, objective);
                    mListener.onSymptomCardCompleted(quest, objective, entry);
                }

                @Override
                public SymptomCard getSymptomCard(Objective objective) {
                    // A pooled SymptomCard is returned as it is; the objective is used only when a
                    // new card has to be constructed.
                    return ((mSymptomCardViewPool.size() > 0) ? mSymptomCardViewPool.pop() : new SymptomCard(parent.getContext(), objective));

                }

                @Override
                public void showWebView(String source) {
                    mListener.showWebViewForTool(source);
                }

                @Override
                public void onContentToggled(View view, final CardContainerItem item, boolean expanded) {
                    contentToggled(view, item, expanded);
                }
            });

            return container;
        } else if (viewType == CardContainerType.MOOD.getValue()) {
            MoodCardContainer container = new MoodCardContainer(MoodCardContainer.getView(parent));
            container.setListener(new MoodCardContainerListener() {
                @Override
                public void onCardCompletion(Quest quest, Objective objective, Entry entry) {
                    remove(container.getAdapterPosition(), quest, objective);
                    mListener.onMoodCardCompleted(quest, objective, entry);
                }

                @Override
                public MoodCard getMoodCard() {
                    return ((mMoodCardViewPool.size() > 0) ? mMoodCardViewPool.pop() : new MoodCard(parent.getContext()));
                }

                @Override
                public void showWebView(String source) {

                }

                @Override
                public void onContentToggled(View view, final CardContainerItem item
                        , boolean expanded) {
                    contentToggled(view, item, expanded);
                }
            });

            return container;
        } else if (viewType == CardContainerType.ONBOARDING.getValue()) {
            // Uses the same preference file and key scheme that initializeOnboarding reads.
            final SharedPreferences sharedPref = parent.getContext().getSharedPreferences(parent.getContext().getString(R.string.card_pref), Context.MODE_PRIVATE);
            OnboardingCard container = new OnboardingCard(OnboardingCard.getView(parent));
            container.setListener(new OnboardingCard.OnboardingCardListener() {
                @Override
                public void onDoneListener(OnboardingItem item) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Writing false under the title makes initializeOnboarding skip this card the
                    // next time an adapter is built.
                    editor.putBoolean(item.getTitle(), false);
                    editor.apply();

                    // Onboarding items come first, so the index in onboardingItemList is also the
                    // adapter position to report as removed.
                    int position = onboardingItemList.indexOf(item);
                    onboardingItemList.remove(position);
                    notifyItemRemoved(position);
                }
            });

            return container;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        // Onboarding holders index onboardingItemList directly; every other holder needs the
        // position shifted past the onboarding cards.
        if (holder instanceof OnboardingCard) {
            ((OnboardingCard) holder).setContent(onboardingItemList.get(position));
        } else {
            position -= onboardingItemList.size();
            CardContainerItem item = mCardContainerItems.get(position);
            String questTitle = item.getQuestTitle();
            // The holder type and the title must both match; on a mismatch the holder is left
            // unbound, and the medication branch needs the item to be a
            // MedicationCardContainerItem.
            if (holder instanceof MedicationCardContainer && questTitle.equals(MEDICATION)) {
                ((MedicationCardContainer) holder).setItem((MedicationCardContainerItem) item);
            } else if (holder instanceof SymptomCardContainer && questTitle.equals(SYMPTOM)) {
                ((SymptomCardContainer) holder).setItem(item);
            } else if (holder instanceof MoodCardContainer && (questTitle.equals(MOOD) || questTitle.equals(MOODS))) {
                ((MoodCardContainer) holder).setItem(item);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mCardContainerItems.size() + onboardingItemList.size();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Collects the recycled holder's child cards into the pools for later containers.
        recycleViewHolder(holder);
    }

    private void contentToggled(View view, final CardContainerItem item, boolean expanded) {
        // contains and indexOf match by equals, so the flag is set on the adapter's stored copy
        // that equals the item passed in, and is skipped if none does.
        if (mCardContainerItems.contains(item)) {
            mCardContainerItems.get(mCardContainerItems.indexOf(item)).setExpanded(expanded);
        }

        if (expanded) {
            // Passes the view's top and bottom edges so the host can scroll the expanded content
            // into view.
            mListener.scrollView(view.getY(), view.getY() + view.getHeight());
        } else {
            mListener.onContentHeightChange(false);
        }
    }

    private void remove(int pos, Quest quest, Objective objective) {
        remove(pos, quest, objective, null);
    }

    /**
     * An item matches when its quest is equal, it holds the objective's remote id and, if a
     * reminder is given and the item is a medication item, its medication time equals
     * reminder.legacyGetTime(). A match is dropped whole when it has one objective or is a mood
     * item; otherwise only that objective is removed. Example: a medication item at one time with
     * 3 objectives loses one objective and stays; with 1 objective the item itself is removed.
     */
    private void remove(int pos, Quest quest, Objective objective, Reminder reminder) {
        for (int i = 0; i < mCardContainerItems.size(); i++) {
            if (mCardContainerItems.get(i).getQuest().equals(quest) && mCardContainerItems.get(i).containsObjectiveId(objective.getRemote_id())
                    && (reminder == null || !(mCardContainerItems.get(i) instanceof MedicationCardContainerItem) || ((MedicationCardContainerItem) mCardContainerItems.get(i)).getMedicationTime() == reminder.legacyGetTime())) {
                if (mCardContainerItems.get(i).getObjectiveCount() == 1 || mCardContainerItems.get(i).getQuestTitle().equals(MOODS) || mCardContainerItems.get(i).getQuestTitle().equals(MOOD)) {
                    mCardContainerItems.remove(i);
                    // Reports the holder's adapter position passed in, not the list index i, which
                    // is offset by the onboarding count.
                    notifyItemRemoved(pos);
                } else {
                    mCardContainerItems.get(i).removeObjective(objective.getRemote_id());
                }

                // Fires once for each matching item, whether the item was removed or only one of
                // its objectives.
                mListener.onContentHeightChange(true);
            }
        }
    }

    /**
     * Each container type's static recycleViews returns its detached child views; only those of
     * the matching card class go into the pool, and a null or empty list adds nothing.
     */
    private void recycleViewHolder(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof MedicationCardContainer) {
            List<View> viewList = MedicationCardContainer.recycleViews((MedicationCardContainer) holder);
            if (viewList != null && viewList.size() > 0) {
                for (View v : viewList) {
                    if (v instanceof MedicationCard) {
                        mMedicationCardViewPool.add((MedicationCard) v);
                    }
                }
            }
        } else if (holder instanceof SymptomCardContainer) {
            List<View> viewList = SymptomCardContainer.recycleViews((SymptomCardContainer) holder);
            if (viewList != null && viewList.size() > 0) {
                for (View v : viewList) {
                    if (v instanceof SymptomCard) {
                        mSymptomCardViewPool.add((SymptomCard) v);
                    }
                }
            }
        } else if (holder instanceof MoodCardContainer) {
            List<View> viewList = MoodCardContainer.recycleViews((MoodCardContainer) holder);
            if (viewList != null && viewList.size() > 0) {
                for (View v : viewList) {
                    if (v instanceof MoodCard) {
                        mMoodCardViewPool.add((MoodCard) v);
                    }
                }
            }
        }
    }

    /**
     * Titles, messages and images are parallel resource arrays indexed by i; the loop runs over
     * titles, so the other two arrays need at least as many entries.
     */
    private void initializeOnboarding() {
        final SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.card_pref), Context.MODE_PRIVATE);
        String[] titles = mContext.getResources().getStringArray(R.array.card_onboarding_titles);
        String[] messages = mContext.getResources().getStringArray(R.array.card_onboarding_messages);
        TypedArray imagesArray = mContext.getResources().obtainTypedArray(R.array.card_onboarding_images);

        for (int i = 0; i < titles.length; i++) {
            // Defaults to true, so a title is shown unless onDoneListener has stored false for it.
            if (sharedPref.getBoolean(titles[i], true)) {
                OnboardingItem newItem = new OnboardingItem();
                newItem.setTitle(titles[i]);
                newItem.setMessage(messages[i]);
                // An entry with no resource gives -1 as the image id.
                newItem.setImageResource(imagesArray.getResourceId(i, -1));
                onboardingItemList.add(newItem);
            }
        }

        // Releases the TypedArray once every image id has been read.
        imagesArray.recycle();
    }
}
