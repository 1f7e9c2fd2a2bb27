/*
 * Mood row that gathers nested MoodViewDataItem lists, a list of answers, and two Objective
 * values, one for text and one for multiple choice. Each is set once in the constructor and
 * returned unchanged by its getter.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.MoodViewDataItem;

import java.util.List;

public class MoodDataItem extends BaseDataItem {

    /**
     * Stored by reference, so the outer list and each inner list remain shared with the caller
     * that built them.
     */
    private final List<List<MoodViewDataItem>> mMoodsMultiple;
    /**
     * Any ordering of these answers comes from the caller; this class neither sorts nor checks
     * them.
     */
    private final List<Answer> mSortedAnswers;
    private final Objective mTextObjective;
    private final Objective mMultipleChoiceObjective;

    public MoodDataItem(
            List<List<MoodViewDataItem>> moodsMultiple,
            List<Answer> sortedAnswers, Objective textObjective,
            Objective multipleChoiceObjective) {
        mMoodsMultiple = moodsMultiple;
        mSortedAnswers = sortedAnswers;
        mTextObjective = textObjective;
        mMultipleChoiceObjective = multipleChoiceObjective;
    }

    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.mood;
    }

    public List<Answer> getSortedAnswers() {
        return mSortedAnswers;
    }

    public Objective getTextObjective() {
        return mTextObjective;
    }

    public Objective getMultipleChoiceObjective() {
        return mMultipleChoiceObjective;
    }

    public List<List<MoodViewDataItem>> getMoodsMultiple() {
        return mMoodsMultiple;
    }
}
