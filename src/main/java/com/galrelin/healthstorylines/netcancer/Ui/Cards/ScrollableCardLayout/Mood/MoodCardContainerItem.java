/*
 * Stores a mood container's answers grouped by objective remote id. addAnswer stamps both
 * objective ids onto each Answer and appends it to that id's list, creating the list on first use.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Mood;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.CardContainerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoodCardContainerItem extends CardContainerItem {

    /**
     * Maps an objective remote id to its answers, in the order they were added.
     */
    Map<Long, List<Answer>> mObjectiveRemoteIdToAnswer = new HashMap<>();

    public MoodCardContainerItem() {
        setCardContainerItemType(CardContainerItemType.Mood);
    }

    public MoodCardContainerItem(MoodCardContainerItem moodCardContainerItem) {
        super(moodCardContainerItem);
        setCardContainerItemType(CardContainerItemType.Mood);
        // Copies the map into a new HashMap, but the answer lists inside it are shared with the
        // source item.
        mObjectiveRemoteIdToAnswer = new HashMap<>(moodCardContainerItem.getAllAnswers());
    }

    public void addAnswer(Answer answer, long objective_id, long objective_remote_id) {
        // Add additional information to Answer.
        answer.setObjective_id(objective_id);
        answer.setObjective_remote_id(objective_remote_id);

        // Add to internal list.
        List<Answer> answers = mObjectiveRemoteIdToAnswer.get(objective_remote_id);
        // The first answer for a new remote id creates that id's list.
        if (answers == null) {
            answers = new ArrayList<>();
            mObjectiveRemoteIdToAnswer.put(objective_remote_id, answers);
        }
        answers.add(answer);
    }

    public List<Answer> getAnswers(long objectiveRemoteId) {
        // Returns null for a remote id that has no answers.
        return mObjectiveRemoteIdToAnswer.get(objectiveRemoteId);
    }

    public Map<Long, List<Answer>> getAllAnswers() {
        // Returns the live map, so changes made through it affect this item.
        return mObjectiveRemoteIdToAnswer;
    }

    public boolean isAnswersEmpty() {
        return mObjectiveRemoteIdToAnswer.isEmpty();
    }
}
