/*
 * Holds one mood answer for the storylines dialog list: the mood level, the multiple-choice and
 * text entries, and the answer it came from, all fixed at construction. MoodView reads only
 * getMood, and as a list item this class always reports Type.mood.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;

public class MoodViewDataItem extends StorylinesDialogListDataItem {
    private final Entry mMoodMultipleChoiceEntry;
    private final MoodView.Mood mMood;
    private final Entry mMoodTextEntry;
    private final Answer mAnswer;

    public MoodViewDataItem(MoodView.Mood mood, Entry multipleChoiceEntry, Entry textEntry, Answer answer) {
        this.mMood = mood;
        this.mMoodMultipleChoiceEntry = multipleChoiceEntry;
        this.mMoodTextEntry = textEntry;
        this.mAnswer = answer;
    }

    public MoodView.Mood getMood() {
        return mMood;
    }
    public Entry getMultipleChoiceEntry() {
        return mMoodMultipleChoiceEntry;
    }
    public Entry getTextEntry() {
        return mMoodTextEntry;
    }

    public Answer getAnswer() {
        return mAnswer;
    }

    /**
     * The base getItemViewType returns this constant's ordinal, 0, because mood is the first Type
     * constant.
     */
    @Override
    public Type getType() {
        return Type.mood;
    }
}
