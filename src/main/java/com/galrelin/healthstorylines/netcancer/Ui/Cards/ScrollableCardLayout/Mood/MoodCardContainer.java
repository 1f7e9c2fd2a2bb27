/*
 * Binds a MoodCardContainerItem to a card container. It finds the item's multiple-choice and text
 * objectives by type string. When both exist and the item has answers, it adds a MoodCard filled
 * with the multiple-choice objective's answers and registers itself as that card's listener. When
 * the card reports a chosen answer and an optional comment, it builds a Response, passes it to
 * ResponseSyncHelper, notifies the container listener and removes the card.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Mood;

import android.content.Context;
import android.view.View;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.ResponseSyncHelper;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MultipleChoiceEntry;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.TextEntry;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.CardContainer;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.CardContainerItem;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Mood.interfaces.MoodCardContainerListener;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Mood.interfaces.MoodCardListener;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph.Mood.Helpers.MoodsHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MoodCardContainer extends CardContainer implements MoodCardListener {

    private MoodCardContainerItem mMoodCardItem;
    /**
     * Set in setItem and read later by onActionCompleted, which needs the text objective to build
     * the comment entry.
     */
    private Objective mMultipleChoiceObjective;
    private Objective mTextObjective;
    private MoodCardContainerListener mListener;
    private View mItemView;
    private Context mContext;

    public MoodCardContainer(View cardContainerView) {
        super(cardContainerView);

        mItemView = cardContainerView;
        mContext = mItemView.getContext();

        init();

    }

    private void init() {
        setCardTimeVisibility(View.GONE);
        setEditDisabled();
    }

    @Override
    public void setItem(CardContainerItem item) {
        // Throws ClassCastException if the item is not a MoodCardContainerItem.
        mMoodCardItem = (MoodCardContainerItem) item;

        // Collect Multiple Choice and Text objectives.
        Collection<Objective> questObjectives = item.getObjectives();
        ArrayList<Objective> objectives = new ArrayList<>(questObjectives);
        // Objectives are matched by type string. If several share a type, the last one wins. The
        // fields are cleared first, so a type the new item lacks stays null.
        mMultipleChoiceObjective = null;
        mTextObjective = null;
        for (Objective objective : objectives) {
            if (objective.getType().equals(mContext.getResources().getString(R.string.storylines_multiple_choice_objective))) {
                mMultipleChoiceObjective = objective;
            } else if (objective.getType().equals(mContext.getResources().getString(R.string.storylines_text_objective))) {
                mTextObjective = objective;
            }
        }


        // No card is added unless both objective types are present. The answers check covers the
        // whole map, not only the entries under this objective's id.
        if (mTextObjective != null && mMultipleChoiceObjective != null && !mMoodCardItem.isAnswersEmpty()) {

            // Add Mood Card to container.
            MoodCard moodCard = getMoodCard();
            long objective_remote_id = mMultipleChoiceObjective.getRemote_id();
            // Only the answers stored under the multiple-choice objective's remote id are offered
            // on the card.
            moodCard.setAnswers(mMoodCardItem.getAnswers(objective_remote_id));
            moodCard.setListener(this);
            addView(moodCard);
        }

        boolean isExpanded = mMoodCardItem.isExpanded();
        // Applies the item's stored expanded state to the container.
        setContainerExpanded(isExpanded, false);

    }

    private MoodCard getMoodCard() {
        // With a listener, the listener supplies the card; without one, a new MoodCard is built.
        return mListener != null ? mListener.getMoodCard() : new MoodCard(mContext);
    }

    @Override
    public void onEditButtonClicked() {

    }

    /**
     * Respond to action completion by the MoodCard.
     */
    @Override
    public void onActionCompleted(Answer answer, String textResponse) {
        // The chosen answer always becomes a multiple-choice entry. The comment becomes a text
        // entry only when it is non-empty. Both are wrapped in one Response for the quest.
        Quest quest = mMoodCardItem.getQuest();

        // Populate Answer and convert to Response.
        MultipleChoiceEntry multipleEntry = MoodsHelper.getMoodEntry(answer);
        TextEntry textEntry = null;
        // Covers both the null that MoodCard sends for an empty comment and any empty string.
        if (textResponse != null && !textResponse.isEmpty()) {
            textEntry = MoodsHelper.getTextEntry(textResponse, mTextObjective);
        }

        mContext.getString(R.string.analytics_cards_mood_track);
        Response response = ResponseSyncHelper.getMoodEntryResponse(quest, multipleEntry, textEntry);
        // ResponseSyncHelper.handleResponse receives the Response for storage or sync.
        ResponseSyncHelper.handleResponse(mContext, response);

        // Notify Listener.
        if (mListener != null) {
            long objective_remote_id = answer.getObjective_remote_id();
            // The objective is looked up through the remote id that addAnswer stamped onto the
            // answer.
            Objective objective = mMoodCardItem.getObjective(objective_remote_id);

            mListener.onCardCompletion(quest, objective, multipleEntry);
        }

        // Remove Card
        MoodCard card = getMoodCard();
        removeCard(card);
    }

    public void setListener(MoodCardContainerListener listener) {
        mListener = listener;
    }

    @Override
    public String getContainerTypeName(Context context) {
        return context.getString(R.string.mood);
    }

    @Override
    public void onContentToggled(boolean isExpanded) {
        if (mListener != null) {
            String pointCollapseLabel = isExpanded? mContext.getString(R.string.analytics_cards_mood_expand)
                    : mContext.getString(R.string.analytics_cards_mood_collapse);

            mListener.onContentToggled(mItemView, mMoodCardItem, isExpanded);
        }
    }

    public static List<View> recycleViews(MoodCardContainer moodCardContainer) {
        // Uses the MoodCard class's simple name as the key for the views to recycle.
        return moodCardContainer.recycleViews(MoodCard.class.getSimpleName());
    }

    @Override
    public int getColor() {
        return R.color.tool_color_1;
    }
}
