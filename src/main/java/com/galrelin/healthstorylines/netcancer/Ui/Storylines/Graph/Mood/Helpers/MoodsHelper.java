package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph.Mood.Helpers;

import androidx.annotation.NonNull;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.EntryAnswer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MultipleChoiceEntry;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.TextEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MoodsHelper {
    private final static String NEUTRAL_LOWER_CASE = "neutral";

    /**
     * Sorts in ascending order. answers must not be null, since it is copied into a new list; the
     * caller's collection is not modified.
     */
    @NonNull
    public static ArrayList<Answer> getSortedAnswers(Collection<Answer> answers) {
        ArrayList<Answer> sortedAnswers = new ArrayList<>(answers);
        Collections.sort(sortedAnswers, new Comparator<Answer>() {
            @Override
            public int compare(Answer answer1, Answer answer2) {
                return answer1.getOrder() - answer2.getOrder();
            }
        });
        return sortedAnswers;
    }

    /**
     * Finds the index of the neutral emoji in a list, or -1 if it cannot be found
     */
    public static int getNeutralIndex(List<Answer> answers) {
        // Matching ignores case, and the first neutral answer wins.
        if (answers == null) {
            return -1;
        }
        for (Answer answer : answers) {
            String text = answer.getAnswer_text();
            if (text != null && text.toLowerCase().equals(NEUTRAL_LOWER_CASE)) {
                return answers.indexOf(answer);
            }
        }
        return -1;
    }

    /**
     * Finds the neutral emoji index and extracts everything above it (everything that implies a
     * positive emotion), from a list of {@link Answer}. Positive order is from most positive to
     * less positive
     * @param includingNeutral true if the list should include the neutral emoji
     */
    public static List<Answer> getPositiveMoods(Collection<Answer> answers, boolean includingNeutral) {
        // Works on a copy, so reversing never touches the caller's collection. For example, [A, B,
        // N, C] gives [B, A], or [N, B, A] when neutral is included. With no neutral answer, the
        // whole list comes back reversed.
        if (answers == null) {
            return new ArrayList<>();
        }
        List<Answer> positiveMoods = new ArrayList<>(answers);
        int index = getNeutralIndex(positiveMoods);
        if (index != -1) {
            if (includingNeutral) {
                //Because this is exclusive
                positiveMoods = positiveMoods.subList(0, index + 1);
            } else {
                positiveMoods = positiveMoods.subList(0, index);
            }
        }
        Collections.reverse(positiveMoods);
        return positiveMoods;
    }

    /**
     * Finds the neutral emoji and extracts everything beneath it (everything that
     * implies a negative emotion). Negative order is from most negative to less negative
     * @param includingNeutral true if the list should include the neutral emoji
     */
    public static List<Answer> getNegativeMoods(Collection<Answer> answers, boolean includingNeutral) {
        // answers must not be null here. For example, [A, B, N, C] gives [C], or [N, C] when
        // neutral is included. With no neutral answer, the whole list comes back in input order.
        List<Answer> negativeMoods = new ArrayList<>(answers);
        int index = getNeutralIndex(negativeMoods);
        if (index == -1) {
            return negativeMoods;
        }
        if (includingNeutral) {
            negativeMoods = negativeMoods.subList(index, negativeMoods.size());
        } else {
            negativeMoods = negativeMoods.subList(index + 1, negativeMoods.size());
        }
        return negativeMoods;
    }

    /**
     * Text and value both hold the answer's remote id. The attached EntryAnswer points at the same
     * objective and answer.
     */
    public static MultipleChoiceEntry getMoodEntry(Answer answer) {
        long objectiveRemoteId = answer.getObjective_remote_id();
        long remoteId = answer.getRemote_id();

        EntryAnswer selectedAnswer = new EntryAnswer();
        selectedAnswer.setObjective_remote_id(objectiveRemoteId);
        selectedAnswer.setRemote_id(remoteId);

        MultipleChoiceEntry moodEntry = new MultipleChoiceEntry();
        moodEntry.setObjective_remote_id(objectiveRemoteId);
        moodEntry.setText(String.valueOf(remoteId));
        moodEntry.setValue(remoteId);
        moodEntry.addAnswer(selectedAnswer);

        return moodEntry;
    }

    /**
     * Changes entry in place and returns that same instance.
     */
    public static Entry updateMoodEntry(Entry entry, Answer answer) {
        long objectiveRemoteId = answer.getObjective_remote_id();
        long remoteId = answer.getRemote_id();

        EntryAnswer selectedAnswer = new EntryAnswer();
        selectedAnswer.setObjective_remote_id(objectiveRemoteId);
        selectedAnswer.setRemote_id(remoteId);

        entry.setObjective_remote_id(objectiveRemoteId);
        entry.setText(String.valueOf(remoteId));
        entry.setValue(remoteId);
        entry.addAnswer(selectedAnswer);

        return entry;
    }

    /**
     * objective must not be null.
     */
    public static TextEntry getTextEntry(String text, Objective objective) {
        TextEntry textEntry = new TextEntry();

        textEntry.setObjective_remote_id(objective.getRemote_id());
        textEntry.setText(text);

        return textEntry;
    }
}
