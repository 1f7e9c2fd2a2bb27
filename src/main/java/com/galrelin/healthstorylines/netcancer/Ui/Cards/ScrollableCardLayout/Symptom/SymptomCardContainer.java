/*
 * Groups symptom cards under one quest. setItem builds one SymptomCard per objective and places
 * any slider-type objective last; each card reports completion to the container listener and is
 * then removed. The footer button and the edit button both open the quest's tool page through the
 * listener's showWebView. The listener should be set before setItem, because createCard asks it
 * for card instances and builds them itself only when it is null.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Symptom;

import android.content.Context;
import android.view.View;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.AddCardsView;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.CardContainer;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.CardContainerItem;

import java.util.ArrayList;
import java.util.List;

public class SymptomCardContainer extends CardContainer {
    private View mItemView;
    private Context mContext;
    private SymptomCardContainerListener mListener;
    /**
     * Item from the last setItem call; the completion callbacks and showToolWebView read its
     * quest.
     */
    private CardContainerItem mCardContainerItem;

    public SymptomCardContainer(View view) {
        super(view);
        mItemView = view;
        mContext = view.getContext();
        init();
    }

    private void init() {
        // Hides the card time and installs a footer whose click opens the same tool page as the
        // edit button.
        setCardTimeVisibility(View.GONE);
        AddCardsView addCardsView = new AddCardsView(mContext);
        addCardsView.setText(mContext.getResources().getString(R.string.add_symptom_container));
        addCardsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String analyticsMessage = mContext.getString(R.string.analytics_cards_symptoms_add);
                showToolWebView();
            }
        });
        setFooter(addCardsView);
    }

    @Override
    public void setItem(final CardContainerItem cardContainerItem) {
        mCardContainerItem = cardContainerItem;
        // Works on a copy, so reordering leaves the item's own objective list untouched.
        ArrayList<Objective> objectivesList = new ArrayList<>(cardContainerItem.getObjectives());
        Objective slider = CardsHelper.getObjectiveByType(objectivesList, mContext.getString(R.string.storylines_slider_objective));
        // Removing and re-adding moves the slider objective to the end: for objectives A, slider,
        // B the cards come out as A, B, slider.
        if(slider != null){
            objectivesList.remove(slider);
            objectivesList.add(slider);
        }

        for (Objective objective : objectivesList) {
            final SymptomCard symptomCard = createCard(objective);
            symptomCard.setListener(new SymptomCard.SymptomCardListener() {
                @Override
                public void onActionCompleted(Entry entryModel) {
                    if (mListener != null) {
                        Quest quest = mCardContainerItem.getQuest();
                        // Passes the objective of this loop pass, captured by the anonymous
                        // listener, so each card reports its own objective.
                        mListener.onCardCompletion(quest, objective, entryModel);
                    }
                    // Runs even without a listener, so a completed card leaves the container
                    // either way.
                    removeSymptomCard(symptomCard);
                }
            });
            addSymptomCard(symptomCard);
        }

        // Applies the item's stored expanded state once all cards have been added.
        setContainerExpanded(cardContainerItem.isExpanded(), false);
    }

    private SymptomCard createCard(Objective objective) {
        SymptomCard symptomCard = null;
        if (mListener != null) {
            // Lets the owner supply the card instance; a new one is built here only when no
            // listener is set.
            symptomCard = mListener.getSymptomCard(objective);
        } else {
            symptomCard = new SymptomCard(mContext, objective);
        }
        String question = objective.getDetail_name();
        // detail_name is preferred as the card text, and the description is used when it is null.
        if (question != null) {
            symptomCard.setContent(question);
        } else {
            symptomCard.setContent(objective.getDescription());
        }

        return symptomCard;
    }

    private void addSymptomCard(SymptomCard symptomCard) {
        addView(symptomCard);
    }

    private void removeSymptomCard(SymptomCard symptomCard) {
        removeCard(symptomCard);
    }

    public void setListener(SymptomCardContainerListener listener) {
        this.mListener = listener;
    }

    public interface SymptomCardContainerListener extends CardContainer.CardContainerListener {
        void onCardCompletion(Quest quest, Objective objective, Entry entryModel);

        SymptomCard getSymptomCard(Objective objective);
    }


    /**
     * Delegates to the inherited instance recycleViews, passing SymptomCard's simple class name.
     */
    public static List<View> recycleViews(SymptomCardContainer healthQuestContainer) {
        return healthQuestContainer.recycleViews(SymptomCard.class.getSimpleName());
    }

    @Override
    public String getContainerTypeName(Context context) {
        return context.getString(R.string.symptom);
    }

    @Override
    public void onContentToggled(boolean isExpanded) {
        // Forwards the toggle, with this container's view and current item, only when a listener
        // is set.
        if (mListener != null) {
            String analyticsMessage;
            if (isExpanded) {
                analyticsMessage = mContext.getString(R.string.analytics_cards_symptoms_expand);
            } else {
                analyticsMessage = mContext.getString(R.string.analytics_cards_symptoms_collapse);
            }

            mListener.onContentToggled(mItemView, mCardContainerItem, isExpanded);
        }
    }

    @Override
    public void onEditButtonClicked() {
        String analyticsMessage = mContext.getString(R.string.analytics_cards_symptoms_settings);
        showToolWebView();
    }

    /**
     * Needs setItem to have run, since the URL is built from the current item's quest category
     * name and remote id.
     */
    private void showToolWebView() {
        if (mListener != null) {
            String urlFormat = CardContainer.getFormattedUrl(mCardContainerItem.getQuest().getCategory_name(), mCardContainerItem.getQuest().getRemote_id(), mContext);
            mListener.showWebView(urlFormat);
        }
    }

    @Override
    public int getColor() {
        // Returns a color resource id, not a resolved color value.
        return R.color.tool_color_2;
    }
}
