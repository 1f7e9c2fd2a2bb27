/*
 * Fills a card container with one MedicationCard per objective of a MedicationCardContainerItem
 * and turns each card's outcome into saved data. setItem stores the item before building the
 * cards, so the item is in place before any card callback reads it. A completed action is saved as
 * a MedicationEntry through ResponseSyncHelper and passed on to the container listener. A postpone
 * goes to the listener only. In both cases the card is then removed. Saving and card pooling
 * happen only when setListener was called before setItem and before the actions.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Medication;

import android.content.Context;
import android.view.View;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.ResponseSyncHelper;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPITools;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.AddCardsView;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.CardContainer;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MedicationCardContainer extends CardContainer<MedicationCardContainerItem> {

    private MedicationCardContainerItem mMedicationCardItem;
    private MedicationCardContainerListener mListener;
    /**
     * The row view passed to the constructor; it is handed back to the listener when the content
     * is expanded or collapsed.
     */
    private View mItemView;
    private Context mContext;

    public MedicationCardContainer(View itemView) {

        super(itemView);

        mItemView = itemView;
        mContext  = itemView.getContext();

        init();
    }

    @Override
    public String getContainerTypeName(Context context) {
        return context.getResources().getString(R.string.medication);
    }

    /**
     * Adds a footer that, when tapped, asks the listener to open the web view for this item's
     * quest.
     */
    private void init() {

        final AddCardsView footer = new AddCardsView(mContext);
        footer.setText(mContext.getResources().getString(R.string.add_medication_container));

        footer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.getString(R.string.analytics_cards_medication_add);
                showToolWebView();
            }
        });
        setFooter(footer);
    }

    /**
     * Copies the objectives into a list and sorts it by Objective's natural ordering, so cards are
     * added in that order whatever the order of the collection. Cards come from the listener when
     * one is set; otherwise a new card is built. Each card's callbacks capture its own objective.
     */
    private void addMedications(Collection<Objective> objectives) {

        List<Objective> objectiveList = new ArrayList<Objective>(objectives);
        Collections.sort(objectiveList);

        for (final Objective objective : objectiveList) {

            final MedicationCard medicationCard = (mListener != null ? mListener.getMedicationReminderCard()
                    : new MedicationCard(mContext));

            medicationCard.setListener(new MedicationCard.MedicationCardListener() {

                @Override
                public void onActionCompleted(MedicationEntry.MedicationEntryStatus status, String comment) {

                    // Without a listener nothing is saved and the card is only removed.
                    if (mListener != null) {

                        long objectiveRemoteID = objective.getRemote_id();
                        Quest quest = mMedicationCardItem.getQuest();
                        long questRemoteId = quest.getRemote_id();
                        boolean hasReminders = hasReminders();
                        String responseCreatedAt = ResponseSyncHelper.getTodayDateString();
                        // An objective may have no reminder under its remote id even when the item
                        // has others; it is then saved without a schedule date. The id is
                        // narrowed to int for the lookup, so it only matches while it fits in
                        // an int.
                        Reminder reminder = hasReminders ? mMedicationCardItem.getReminder((int) objectiveRemoteID) : null;
                        // Both branches save and report the same kind of entry. They differ only
                        // in the schedule date, which is taken from the reminder's time, and in
                        // the reminder handed to onCardCompletion.
                        if (reminder != null) {
                            String scheduleDate = CardsHelper.getReminderDateString(reminder.getTime());
                            MedicationEntry medicationEntry =  new MedicationEntry(objectiveRemoteID, status, comment, scheduleDate);
                            medicationEntry.setCreated_at(responseCreatedAt);
                            ResponseSyncHelper.saveResponse(mContext, questRemoteId, medicationEntry);
                            mListener.onCardCompletion(quest, reminder, objective, medicationEntry);
                        } else {
                            MedicationEntry medicationEntry = new MedicationEntry(objectiveRemoteID, status, comment, null);
                            medicationEntry.setCreated_at(responseCreatedAt);
                            ResponseSyncHelper.saveResponse(mContext, questRemoteId, medicationEntry);
                            mListener.onCardCompletion(quest, null, objective, medicationEntry);
                        }
                        mContext.getString(R.string.analytics_cards_medication_track);
                    }
                    // Removal runs whether or not a listener is set, so each card leaves the
                    // container after its single action.
                    removeMedicationCard(medicationCard);

                }

                @Override
                public void postponeReminder(int minutes, long objectiveRemoteId) {
                    if ( mListener != null ) {

                        // Looked up with the full long id. It may be null when the objective has
                        // no reminder, and is passed on as it is.
                        Reminder reminder = mMedicationCardItem.getReminder(objectiveRemoteId);
                        Quest quest = mMedicationCardItem.getQuest();
                        mListener.postponeMedicationReminder(minutes, reminder, quest,
                                mMedicationCardItem.getObjective(objectiveRemoteId));
                    }
                    removeMedicationCard(medicationCard);
                }
            });

            medicationCard.setContent(objective.getDetail_name(), objective.getRemote_id());
            addView(medicationCard);
        }
    }

    /**
     * True when the item holds at least one reminder.
     */
    private boolean hasReminders() {
        return mMedicationCardItem.getReminderCount() > 0;
    }

    private void removeMedicationCard(MedicationCard medicationCard) {
        removeCard(medicationCard);
    }

    /**
     * Does nothing without a listener; otherwise it builds the URL from the quest's category name
     * and remote id.
     */
    private void showToolWebView() {
        if (mListener != null) {
            mListener.showWebView(getFormattedUrl(mMedicationCardItem.getQuest().getCategory_name(),
                    mMedicationCardItem.getQuest().getRemote_id(), mContext));
        }
    }

    @Override
    public void onEditButtonClicked() {
        mContext.getString(R.string.analytics_cards_medication_settings);
        showToolWebView();
    }

    @Override
    public void onContentToggled(boolean isExpanded) {

        if(mListener != null) {
            mContext.getString(isExpanded ? R.string.analytics_cards_medication_expand :
                    R.string.analytics_cards_medication_collapse);
            mListener.onContentToggled(mItemView, mMedicationCardItem, isExpanded);
        }
    }

    /**
     * Returns the container's views that were recycled under MedicationCard's simple class name.
     */
    public static List<View> recycleViews(MedicationCardContainer cardContainer) {

        return cardContainer.recycleViews(MedicationCard.class.getSimpleName());

    }

    public void setListener(MedicationCardContainerListener listener) {
        mListener = listener;
    }

    @Override
    public void setItem(MedicationCardContainerItem item) {
        mMedicationCardItem = item;
        addMedications(mMedicationCardItem.getObjectives());

        if(mMedicationCardItem.getMedicationTime() != -1) {
            DateTime dateTime = HSAPITools.parseTime(String.valueOf(mMedicationCardItem.getMedicationTime()));
            Date date = new Date();
            date.setHours(dateTime.getHour());
            date.setMinutes(dateTime.getMinute());
            setReminderTime(new SimpleDateFormat(mContext.getResources().getString(R.string.card_time_format), Locale.getDefault()).format(date));
        }else {
            if(mMedicationCardItem.getObjectiveCount() == 0) {
                setReminderTime("");
            } else {
                setReminderTime(mContext.getResources().getString(R.string.no_reminder));
            }
        }

        setContainerExpanded(mMedicationCardItem.isExpanded(), false);
    }

    @Override
    public int getColor() {
        return R.color.tool_color_3;
    }


    /**
     * Callbacks the container needs from its host: a card to reuse, and the places where postpones
     * and completions are sent.
     */
    public interface MedicationCardContainerListener extends CardContainerListener {
        MedicationCard getMedicationReminderCard();
        void postponeMedicationReminder(int minutes, Reminder reminder, Quest quest, Objective objective);
        void onCardCompletion(Quest quest, Reminder reminder, Objective objective, Entry response);
    }

}
