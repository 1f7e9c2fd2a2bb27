/*
 * Runs a multi-step dialog for a day's moods, showing one content view at a time. Adding goes
 * MOOD_SELECTION, then a positive or negative detailed grid (neutral skips it), then TEXT_INPUT,
 * whose save builds a daily response. Editing goes MOOD_LIST, then MOOD_OPTION, then the EDIT_
 * variants of those steps or the DELETE_MOOD yes/no prompt. The dialog is the listener for every
 * step's view manager, so each button calls back here and moves on through showContent,
 * showPreviousContent or dismiss. setContent must run before showContent, or every request is
 * refused.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Mood;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.EntrySyncHelper;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.ResponseSyncHelper;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.TableEntry;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MultipleChoiceEntry;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.TextEntry;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.DialogHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication.YesNoViewListener;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication.YesNoViewManager;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialog;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogListListener;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogListManager;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogMoodOptionListener;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogOptionViewManager;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesHeaderDialog;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph.Mood.Helpers.MoodsHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.MoodViewDataItem;

import java.util.List;

public class MoodDialog extends StorylinesHeaderDialog implements MoodSelectionViewListener, DetailedMoodSelectionViewListener,
        TextInputMoodViewListener, StorylinesDialogListListener, StorylinesDialogMoodOptionListener,
        YesNoViewListener {

    /**
     * Answer chosen during the current flow. It is read by the text-input step and by both save
     * paths, and compared with the list item's answer when editing.
     */
    private Answer mSelectedAnswer;
    /**
     * List item picked via optionButtonPressed; it is the target of MOOD_OPTION, editing and
     * deletion.
     */
    private MoodViewDataItem mSelectedMoodDateItem;
    /**
     * Items for MOOD_LIST; null when the four-argument setContent was used, which keeps the list
     * step from showing.
     */
    private List<MoodViewDataItem> mMoodViewDataItems;

    private String mDateString;
    private List<Answer> mSortedAnswers;
    private Objective mMultipleChoiceObjective;
    private Objective mTextObjective;
    /**
     * Draft note kept when backing out of the text step, so reopening that step restores it; null
     * when the draft was empty.
     */
    private String mTextInput;
    private Context mContext;

    public enum MoodType {
        MOOD_NEGATIVE,
        MOOD_NEUTRAL,
        MOOD_POSITIVE
    }

    /**
     * Steps of the dialog; the EDIT_ variants act on mSelectedMoodDateItem instead of creating a
     * new response.
     */
    public enum MoodDialogContentType {
        MOOD_SELECTION,
        EDIT_MOOD_SELECTION,
        DETAILED_MOOD_SELECTION_NEGATIVE,
        DETAILED_MOOD_SELECTION_POSITIVE,
        EDIT_DETAILED_MOOD_SELECTION_NEGATIVE,
        EDIT_DETAILED_MOOD_SELECTION_POSITIVE,
        TEXT_INPUT,
        EDIT_TEXT_INPUT,
        MOOD_LIST,
        MOOD_OPTION,
        DELETE_MOOD
    }

    public MoodDialog(Context context) {
        super(context);
        mContext = context;
    }

    public void setContent(String dateString, List<Answer> sortedAnswers, Objective multipleChoiceObjective,
                           Objective textObjective) {
        setContent(dateString, sortedAnswers, multipleChoiceObjective, textObjective, null);
    }

    /**
     * Stores the data every step reads and sets the header date and title. The lists and
     * objectives are kept by reference.
     */
    public void setContent(String dateString, List<Answer> sortedAnswers, Objective multipleChoiceObjective,
                           Objective textObjective, List<MoodViewDataItem> moodViewDataItems) {
        mDateString = dateString;
        mSortedAnswers = sortedAnswers;
        mMultipleChoiceObjective = multipleChoiceObjective;
        mTextObjective = textObjective;
        mMoodViewDataItems = moodViewDataItems;
        setDate(dateString, mContext);
        setHeader(mContext.getString(R.string.storylines_daily_moods_header));
    }

    @Override
    protected int getHeaderBackground() {
        return R.drawable.dialog_mood_header_background;
    }

    /**
     * System back is routed to showPreviousContent rather than the default handling.
     */
    @Override
    public void onBackPressed() {
        showPreviousContent();
    }

    /**
     * Returns without showing anything when a step's state is missing. For example, MOOD_OPTION
     * with no selected item or TEXT_INPUT with no selected answer does nothing. The last check
     * applies to every type, so without answers and both objectives nothing is ever shown.
     */
    public void showContent(MoodDialogContentType contentType) {
        boolean noSortedAnswers = (mSortedAnswers == null || mSortedAnswers.isEmpty());
        boolean noMoodDateItems = (mMoodViewDataItems == null || mMoodViewDataItems.isEmpty());
        // Check if mood items exist.
        if (contentType == MoodDialogContentType.MOOD_LIST && noMoodDateItems) {
            return;
        }

        // Check if selected mood date item exists.
        if (mSelectedMoodDateItem == null &&
                (contentType == MoodDialogContentType.MOOD_OPTION ||
                contentType == MoodDialogContentType.EDIT_TEXT_INPUT ||
                contentType == MoodDialogContentType.DELETE_MOOD)) {
            return;
        }

        // Check if the selected answer exists.
        if (mSelectedAnswer == null && contentType == MoodDialogContentType.TEXT_INPUT) {
            return;
        }

        // Check if objectives and answers exist.
        if (noSortedAnswers || mMultipleChoiceObjective == null || mTextObjective == null) {
            return;
        }

        View view = getViewByType(contentType);
        showContent(view);
    }

    /**
     * Inflates the step's layout without attaching it to the main container, then has the matching
     * view manager wire it with this dialog as the listener.
     */
    private View getViewByType(MoodDialogContentType contentType) {
        LayoutInflater vi = LayoutInflater.from(mContext);
        ViewGroup linearLayout = findViewById(R.id.storylines_dialog_main_container);

        View view = null;
        switch (contentType) {
            case MOOD_LIST:
                view = vi.inflate(R.layout.mood_list, linearLayout, false);
                StorylinesDialogListManager.initialize(StorylinesDialog.isToday(mDateString), mContext, view, this,
                        mMoodViewDataItems);
                break;
            case MOOD_OPTION:
                view = vi.inflate(R.layout.storylines_mood_dialog_option, linearLayout, false);
                if (mSelectedMoodDateItem == null) {
                    return null;
                }
                Answer answer = mSelectedMoodDateItem.getAnswer();
                Entry moodEntry = mSelectedMoodDateItem.getMultipleChoiceEntry();
                if (moodEntry == null) {
                    return null;
                }
                // The time shown is the mood entry's measured_at value. The icon comes from the
                // answer's order relative to the neutral answer.
                String timeString = moodEntry.getMeasured_at();
                Drawable drawable = getIconDrawable(mContext, answer, mSortedAnswers);
                StorylinesDialogOptionViewManager.initializeMood(view, mContext, drawable,
                        answer.getAnswer_text(), this, timeString);
                break;
            // Adding and editing share one layout; the content type passed along tells
            // onMoodSelected which flow it is in.
            case EDIT_MOOD_SELECTION:
            case MOOD_SELECTION:
                view = vi.inflate(R.layout.mood_selection, linearLayout, false);
                MoodSelectionViewManager.initialize(view, this, contentType);
                break;
            case EDIT_DETAILED_MOOD_SELECTION_NEGATIVE:
            case EDIT_DETAILED_MOOD_SELECTION_POSITIVE:
            case DETAILED_MOOD_SELECTION_NEGATIVE:
            case DETAILED_MOOD_SELECTION_POSITIVE:
                view = vi.inflate(R.layout.mood_detailed_selection, linearLayout, false);
                // The grids are filled with the matching polarity's answers before the view
                // manager is called on the page.
                initDetailedMoodSelectionView(view, getContext(), contentType);
                DetailedMoodSelectionViewManager.initialize(view, this, contentType);
                break;
            case EDIT_TEXT_INPUT:
            case TEXT_INPUT:
                view = vi.inflate(R.layout.text_input_mood, linearLayout, false);
                if (mSelectedAnswer == null) {
                    return null;
                }
                // mTextInput restores any draft kept by a back press, and the selected list item
                // is handed over as well.
                TextInputMoodViewManager.initialize(getIconDrawable(mContext, mSelectedAnswer, mSortedAnswers),
                        mSelectedAnswer.getAnswer_text(), mTextInput, mSelectedMoodDateItem, mContext, view, this,
                        contentType);
                break;

            case DELETE_MOOD:
                view = vi.inflate(R.layout.yes_no_mood_layout, linearLayout, false);
                String message = mContext.getString(R.string.delete_medication_message);
                // The content type serves as the opaque yes/no tag, and the prompt title is the
                // selected item's answer text. showContent has already refused DELETE_MOOD when no
                // item is selected.
                YesNoViewManager.initialize(MoodDialogContentType.DELETE_MOOD, view, message,
                        mSelectedMoodDateItem.getAnswer().getAnswer_text(), this);
                break;
        }

        return view;
    }

    @Override
    public void closeButtonPressed() {
        mContext.getString(R.string.analytics_ms_mood_close);
        dismiss();
    }

    /**
     * Neutral has no detailed grid, so it picks the neutral answer and jumps to text input.
     * Negative and positive open their detailed grid. Coming from EDIT_MOOD_SELECTION selects the
     * EDIT_ variant of the next step. Without a neutral answer, a neutral tap does nothing.
     */
    @Override
    public void onMoodSelected(MoodType moodType, MoodDialogContentType contentType) {

        if (moodType == MoodType.MOOD_NEUTRAL) {
            // Select the neutral answer.
            int neutralIndex = MoodsHelper.getNeutralIndex(mSortedAnswers);
            if (neutralIndex != -1) {
                mSelectedAnswer = mSortedAnswers.get(neutralIndex);
                showContent(contentType == MoodDialogContentType.EDIT_MOOD_SELECTION ? MoodDialogContentType.EDIT_TEXT_INPUT : MoodDialogContentType.TEXT_INPUT);
            }
        } else if (moodType == MoodType.MOOD_NEGATIVE) {
            showContent(contentType == MoodDialogContentType.EDIT_MOOD_SELECTION ?
                    MoodDialogContentType.EDIT_DETAILED_MOOD_SELECTION_NEGATIVE :
                    MoodDialogContentType.DETAILED_MOOD_SELECTION_NEGATIVE);
        } else {
            showContent(contentType == MoodDialogContentType.EDIT_MOOD_SELECTION ?
                    MoodDialogContentType.EDIT_DETAILED_MOOD_SELECTION_POSITIVE :
                    MoodDialogContentType.DETAILED_MOOD_SELECTION_POSITIVE);
        }
    }

    @Override
    public void onBackButtonPressed() {
        showPreviousContent();
    }

    @Override
    public void onCancelButtonPressed() {
        dismiss();
    }

    /**
     * TEXT_INPUT creates a new daily response, and EDIT_TEXT_INPUT updates the selected item's
     * entries. Every type then closes the dialog, including when no item was selected.
     */
    @Override
    public void onSaveButtonPressed(String textInput, MoodDialogContentType type) {
        if (type == MoodDialogContentType.TEXT_INPUT) {
            saveResponse(textInput);
        } else if (type == MoodDialogContentType.EDIT_TEXT_INPUT) {
            if (mSelectedMoodDateItem != null) {
                Entry newEntry = null;
                Entry entryToUpdate = null;
                Entry moodEntryToUpdate = null;
                // Compares by reference: when editTextButtonPressed set mSelectedAnswer from this
                // same item, the mood entry is left untouched, while a different answer object
                // yields an updated mood entry.
                if (mSelectedMoodDateItem.getAnswer() != mSelectedAnswer) {
                    moodEntryToUpdate = MoodsHelper.updateMoodEntry(mSelectedMoodDateItem.getMultipleChoiceEntry(),
                            mSelectedAnswer);
                }
                // A null text leaves the note alone. With no existing note, a non-empty text
                // creates one on the mood entry's response and an empty text creates nothing. An
                // existing note is rewritten only when the text differs; an unchanged note is
                // dropped from the update, and an empty text is written as an empty string rather
                // than removing the note.
                if (textInput != null) {
                    entryToUpdate = mSelectedMoodDateItem.getTextEntry();
                    if (entryToUpdate == null) {
                        if (!textInput.isEmpty()) {
                            // Create new entry.
                            Entry moodEntry = mSelectedMoodDateItem.getMultipleChoiceEntry();
                            if (moodEntry != null) {
                                newEntry = createNewEntryForResponse(moodEntry.getResponse_id(),
                                        moodEntry.getResponse_remote_id(), mTextObjective.getRemote_id(),
                                        textInput);
                            }
                        }
                    } else {
                        if (!entryToUpdate.getText().equals(textInput)) {
                            entryToUpdate.setText(textInput);
                        } else {
                            // Same entry. no need to update.
                            entryToUpdate = null;
                        }
                    }
                }
                // Either slot may be null when that part did not change. The NEW_ENTRY note goes
                // in separately from the edited entries.
                Entry[] entriesToUpdate = {moodEntryToUpdate, entryToUpdate};
                EntrySyncHelper.updateEntry(mContext, newEntry, entriesToUpdate);

                mContext.getString(R.string.analytics_ms_edit_entry_mood);
            }
        }
        dismiss();
    }

    /**
     * Builds a text note bound to an existing response by both its local and remote ids, under the
     * text objective, flagged NEW_ENTRY.
     */
    private static Entry createNewEntryForResponse(long response_id, long response_remote_id, long objective_remote_id, String text) {
        TextEntry textEntry = new TextEntry();
        textEntry.setResponse_id(response_id);
        textEntry.setResponse_remote_id(response_remote_id);
        textEntry.setObjective_remote_id(objective_remote_id);
        textEntry.setText(text);
        textEntry.setStatus(TableEntry.STATUS.NEW_ENTRY);
        return textEntry;
    }

    /**
     * Keeps a non-empty draft so that the text step shows it again when revisited; empty text
     * clears the draft to null.
     */
    @Override
    public void onBackButtonPressed(String textInput, MoodDialogContentType type) {
        if (textInput != null && !textInput.isEmpty()) {
            mTextInput = textInput;
        } else {
            mTextInput = null;
        }
        showPreviousContent();
    }

    /**
     * Ignores positions outside the list, for example position 3 with three items. Otherwise it
     * remembers that item and opens its option page.
     */
    @Override
    public void optionButtonPressed(int position) {
        if (mMoodViewDataItems == null || mMoodViewDataItems.isEmpty() ||
                position >= mMoodViewDataItems.size() || position < 0) {
            return;
        }
        mContext.getString(R.string.analytics_ms_date_detail_option_mood);
        mSelectedMoodDateItem = mMoodViewDataItems.get(position);
        showContent(MoodDialogContentType.MOOD_OPTION);
    }

    @Override
    public void addButtonPressed() {
        showContent(MoodDialogContentType.MOOD_SELECTION);
    }

    /**
     * Resolves the tapped id to an answer, then goes to the text step, staying in the edit flow if
     * the grid was an EDIT_ variant. An unknown id leaves mSelectedAnswer null, and showContent
     * then refuses TEXT_INPUT.
     */
    @Override
    public void onDetailedMoodSelected(Long remoteId, MoodDialogContentType type) {
        mSelectedAnswer = getAnswerById(remoteId);
        if (type == MoodDialogContentType.EDIT_DETAILED_MOOD_SELECTION_POSITIVE
            || type == MoodDialogContentType.EDIT_DETAILED_MOOD_SELECTION_NEGATIVE) {
            showContent(MoodDialogContentType.EDIT_TEXT_INPUT);
        } else {
            showContent(MoodDialogContentType.TEXT_INPUT);
        }
    }

    @Override
    public void backButtonPressed() {
        showPreviousContent();
    }

    @Override
    public void editButtonPressed() {
        showContent(MoodDialogContentType.EDIT_MOOD_SELECTION);
    }

    @Override
    public void deleteButtonPressed() {
        showContent(MoodDialogContentType.DELETE_MOOD);
    }

    /**
     * Edits only the note while keeping the item's current answer, so the save's reference
     * comparison leaves the mood entry as is.
     */
    @Override
    public void editTextButtonPressed() {
        mSelectedAnswer = mSelectedMoodDateItem.getAnswer();
        showContent(MoodDialogContentType.EDIT_TEXT_INPUT);
    }

    /**
     * A yes deletes the selected item's entries and closes the dialog without looking at the tag.
     */
    @Override
    public void yesButtonPressed(Object type) {
        mContext.getString(R.string.analytics_ms_delete_entry_mood);
        deleteMood(mSelectedMoodDateItem);
        dismiss();
    }

    /**
     * A no closes the whole dialog rather than returning to the option page.
     */
    @Override
    public void noButtonPressed(Object type) {
        dismiss();
    }

    /**
     * Builds the mood entry from the selected answer, plus a text entry only for non-empty text.
     * It wraps both in a daily response for mDateString under the multiple-choice objective's
     * quest and hands that to the sync helper.
     */
    private void saveResponse(String textInput) {
        MultipleChoiceEntry entry = MoodsHelper.getMoodEntry(mSelectedAnswer);
        TextEntry textEntry = null;
        if (textInput != null && !textInput.isEmpty()) {
            textEntry = MoodsHelper.getTextEntry(textInput, mTextObjective);
        }
        mContext.getString(R.string.analytics_ms_mood_add);
        Response response = ResponseSyncHelper.createDailyResponse(mMultipleChoiceObjective.getQuest_remote_id(),
                mDateString, entry, textEntry);
        ResponseSyncHelper.handleResponse(getContext(), response);
    }

    /**
     * Deletes the note and the mood entry together; the note slot may be null when the item has no
     * text.
     */
    private void deleteMood(MoodViewDataItem moodViewDataItem) {
        if (moodViewDataItem == null) {
            return;
        }

        Entry entriesToDelete[] = {moodViewDataItem.getTextEntry(), moodViewDataItem.getMultipleChoiceEntry()};
        EntrySyncHelper.deleteEntry(mContext, entriesToDelete);
    }

    /**
     * Maps the answer's mood bucket to its icon; returns null when no bucket can be found, for
     * example without a neutral answer.
     */
    private static Drawable getIconDrawable(Context context, Answer answer, List<Answer> sortedAnswers) {
        MoodType moodType = getMoodType(answer, sortedAnswers);
        if (moodType != null) {
            if (moodType == MoodType.MOOD_POSITIVE) {
                return ContextCompat.getDrawable(context, R.drawable.positive_mood_no_shadow);
            } else if (moodType == MoodType.MOOD_NEUTRAL) {
                return ContextCompat.getDrawable(context, R.drawable.neutral_mood_no_shadow);
            } else {
                return ContextCompat.getDrawable(context, R.drawable.negative_mood_no_shadow);
            }
        }
        return null;
    }

    /**
     * Linear scan of mSortedAnswers by remote id; returns null when none matches.
     */
    private Answer getAnswerById(Long remoteId) {

        for (Answer answer: mSortedAnswers) {
            if (answer.getRemote_id() == remoteId) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Buckets by the answer's order field relative to the neutral answer's, not by list index.
     * With neutral order 3, order 1 is positive, 5 is negative and 3 is neutral. Returns null for
     * missing input or when no neutral answer exists.
     */
    private static MoodType getMoodType(Answer text, List<Answer> sortedAnswers) {
        if (sortedAnswers == null || sortedAnswers.isEmpty() || text == null) {
            return null;
        }
        // In the case of mood, expectation is that the first few answers are positive.
        // The answers are ordered by the order.

        int neutralIndex = MoodsHelper.getNeutralIndex(sortedAnswers);
        if (neutralIndex == -1) {
            return null;
        }

        Answer neutralAnswer = sortedAnswers.get(neutralIndex);
        int neutralAnswerOrder = neutralAnswer.getOrder();
        int answerOrder = text.getOrder();

        if (answerOrder < neutralAnswerOrder) {
            return MoodType.MOOD_POSITIVE;
        } else if (answerOrder > neutralAnswerOrder) {
            return MoodType.MOOD_NEGATIVE;
        } else {
            return MoodType.MOOD_NEUTRAL;
        }
    }

    /**
     * Fills the detailed grid with the positive or negative answers and sets the matching icon.
     * With no such answers it returns before adding options or setting the icon.
     */
    private void initDetailedMoodSelectionView(View view, Context context, MoodDialogContentType contentType) {
        View imageBackground = view.findViewById(R.id.mood_icon);
        boolean positive = contentType == MoodDialogContentType.DETAILED_MOOD_SELECTION_POSITIVE ||
                contentType == MoodDialogContentType.EDIT_DETAILED_MOOD_SELECTION_POSITIVE;
        List<Answer> answers;
        if (positive) {
             answers = MoodsHelper.getPositiveMoods(mSortedAnswers, false);
        } else {
            answers = MoodsHelper.getNegativeMoods(mSortedAnswers, false);
        }

        if (answers == null || answers.isEmpty()) {
            return;
        }
        // Parallel arrays: index i holds the text and remote id of answers.get(i), and a null
        // answer leaves both slots null.
        String[] options = new String[answers.size()];
        Long[] optionRemoteIds = new Long[answers.size()];

        for (int index = 0; index < options.length; index++) {
            Answer answer = answers.get(index);
            if (answer != null) {
                optionRemoteIds[index] = answer.getRemote_id();
                options[index] = answer.getAnswer_text();
            }
        }
        // Both branches add the same grid with the same selector; only the icon differs.
        if (positive) {
            DialogHelper.addGridResponseView(view, context, optionRemoteIds, options, R.drawable.dialog_mood_grid_item_selector);
            imageBackground.setBackgroundResource(R.drawable.positive_mood_no_shadow);
        } else {
            DialogHelper.addGridResponseView(view, context, optionRemoteIds, options, R.drawable.dialog_mood_grid_item_selector);
            imageBackground.setBackgroundResource(R.drawable.negative_mood_no_shadow);
        }
    }
}
