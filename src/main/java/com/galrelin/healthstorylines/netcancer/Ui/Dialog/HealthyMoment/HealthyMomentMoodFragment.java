package com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.DialogHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Mood.DetailedMoodSelectionViewListener;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Mood.DetailedMoodSelectionViewManager;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Mood.MoodDialog;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Mood.MoodSelectionViewListener;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Mood.MoodSelectionViewManager;
import com.galrelin.healthstorylines.netcancer.Ui.Dialog.ResponseFragment;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph.Mood.Helpers.MoodsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The single step of a mood Healthy Moment. It shows the mood dialog's selection views: negative,
 * neutral or positive, then for a non-neutral mood the detailed grid of that side's answers. The
 * chosen answer is handed on as the mood entry of the objective.
 */
public class HealthyMomentMoodFragment extends ResponseFragment implements MoodSelectionViewListener,
        DetailedMoodSelectionViewListener {

    /**
     * Remote id of the mood objective, written by MoodHealthyMoment.
     */
    public static final String ARGS_OBJECTIVE_ID = "ARGS_OBJECTIVE_ID";

    // The objective's answers sorted by order, positive ones first
    private List<Answer> mSortedAnswers;
    // Holds the selection view shown
    private FrameLayout mContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view made again after going back takes taps again.
        mDoubleTapPrevent = false;

        long objectiveId = -1;
        Bundle args = getArguments();
        if (args != null) {
            objectiveId = args.getLong(ARGS_OBJECTIVE_ID, -1);
        }
        // Null when the objective has no answers stored yet; then no mood can be chosen.
        mSortedAnswers = Answer.readSortedAnswersFromDisk(getActivity(), objectiveId);
        if (mSortedAnswers == null) {
            mSortedAnswers = new ArrayList<>();
        }

        mContainer = new FrameLayout(inflater.getContext());
        showMoodSelection();
        return mContainer;
    }

    private void showMoodSelection() {
        View view = LayoutInflater.from(mContainer.getContext())
                .inflate(R.layout.mood_selection, mContainer, false);
        MoodSelectionViewManager.initialize(view, this, MoodDialog.MoodDialogContentType.MOOD_SELECTION);
        showView(view);
    }

    /**
     * Fills the grid with the positive or the negative answers, as the mood dialog does.
     */
    private void showDetailedMoodSelection(boolean positive) {
        View view = LayoutInflater.from(mContainer.getContext())
                .inflate(R.layout.mood_detailed_selection, mContainer, false);
        List<Answer> answers = positive ? MoodsHelper.getPositiveMoods(mSortedAnswers, false)
                : MoodsHelper.getNegativeMoods(mSortedAnswers, false);
        String[] options = new String[answers.size()];
        Long[] optionRemoteIds = new Long[answers.size()];
        for (int index = 0; index < options.length; index++) {
            optionRemoteIds[index] = answers.get(index).getRemote_id();
            options[index] = answers.get(index).getAnswer_text();
        }
        DialogHelper.addGridResponseView(view, getActivity(), optionRemoteIds, options,
                R.drawable.dialog_mood_grid_item_selector);
        view.findViewById(R.id.mood_icon).setBackgroundResource(
                positive ? R.drawable.positive_mood_no_shadow : R.drawable.negative_mood_no_shadow);
        DetailedMoodSelectionViewManager.initialize(view, this, positive
                ? MoodDialog.MoodDialogContentType.DETAILED_MOOD_SELECTION_POSITIVE
                : MoodDialog.MoodDialogContentType.DETAILED_MOOD_SELECTION_NEGATIVE);
        showView(view);
    }

    private void showView(View view) {
        mContainer.removeAllViews();
        mContainer.addView(view);
    }

    /**
     * Ends the step with the chosen answer; later taps are ignored.
     */
    private void answerSelected(Answer answer) {
        if (answer == null || mDoubleTapPrevent) {
            return;
        }
        mDoubleTapPrevent = true;
        mCallback.next(MoodsHelper.getMoodEntry(answer));
    }

    @Override
    public void onMoodSelected(MoodDialog.MoodType moodType, MoodDialog.MoodDialogContentType contentType) {
        // Neutral has no detailed grid, so its answer is taken at once.
        if (moodType == MoodDialog.MoodType.MOOD_NEUTRAL) {
            int neutralIndex = MoodsHelper.getNeutralIndex(mSortedAnswers);
            if (neutralIndex != -1) {
                answerSelected(mSortedAnswers.get(neutralIndex));
            }
        } else {
            showDetailedMoodSelection(moodType == MoodDialog.MoodType.MOOD_POSITIVE);
        }
    }

    @Override
    public void onDetailedMoodSelected(Long remoteId, MoodDialog.MoodDialogContentType contentType) {
        answerSelected(DialogHelper.getMoodAnswer(remoteId, mSortedAnswers));
    }

    @Override
    public void onBackButtonPressed() {
        showMoodSelection();
    }

    /**
     * Closing leaves the Healthy Moment; the activity keeps what was answered before.
     */
    @Override
    public void closeButtonPressed() {
        getActivity().finish();
    }

    @Override
    public void onCancelButtonPressed() {
        getActivity().finish();
    }

}
