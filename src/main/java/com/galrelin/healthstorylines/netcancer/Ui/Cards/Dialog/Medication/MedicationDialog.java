package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.EntrySyncHelper;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.ResponseSyncHelper;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views.StorylinesMedicationObjectiveGroup;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views.StorylinesMedicationTimeGroup;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.DialogHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialog;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogListListener;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogListManager;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogOptionListener;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogOptionViewManager;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesHeaderDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Header dialog for one medication objective on one date. It steps through add, missed-reason,
 * free-text, list, option, edit and delete views. Each step replaces the content view, and back
 * returns to the previous one.
 */
public class MedicationDialog extends StorylinesHeaderDialog implements 
        AddMedicationViewManagerListener,
        YesNoViewListener,
        MissedMedicationViewListener,
        TextEntryMedicationViewListener,
        StorylinesDialogListListener,
        StorylinesDialogOptionListener
{

    public enum MedicationDialogContentType {
        ADD_MEDICATION,
        NON_DAILY_MEDICATION,
        MISSED_MEDICATION,
        TEXT_ENTRY_MEDICATION,
        MEDICATION_LIST,
        MEDICATION_OPTION,
        EDIT_MEDICATION,
        EDIT_MISSED_MEDICATION,
        EDIT_TEXT_ENTRY_MEDICATION,
        DELETE_MEDICATION,
    }

    private StorylinesMedicationObjectiveGroup mStorylinesMedicationObjectiveGroup;
    private String mDateString;
    private String mReminderTimeDateString;
    private Context mContext;
    private List<MedicationEntry> mMedicationEntries;
    private MedicationEntry mSelectedMedicationEntry = null;

    /**
     * An archived dialog uses the archived header background and darker title and date colours.
     */
    public MedicationDialog(Context context, boolean isArchive) {
        super(context);
        this.mContext = context;
        if (isArchive) {
            setHeaderBackground(R.drawable.storylines_archived_medication_header);
            int headerTitleColor = ContextCompat.getColor(context, R.color.text_dark);
            int headerDateColor = ContextCompat.getColor(context, R.color.text_medium);
            setHeaderColor(headerTitleColor);
            setDateColor(headerDateColor);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous content instead of closing the dialog.
        showPreviousContent();
    }

    public void setContent(StorylinesMedicationObjectiveGroup storylinesMedicationObjectiveGroup, String dateString, String reminderTime) {
        setContent(storylinesMedicationObjectiveGroup, dateString, reminderTime, null);
    }

    /**
     * Must run before showContent, which shows nothing while the group is null or the date is
     * empty. The header uses the raw reminder time, while saved entries use the converted string.
     */
    public void setContent(StorylinesMedicationObjectiveGroup storylinesMedicationObjectiveGroup, String dateString, String reminderTime, List<MedicationEntry> medicationEntries) {
        mStorylinesMedicationObjectiveGroup = storylinesMedicationObjectiveGroup;
        mDateString = dateString;
        mReminderTimeDateString = CardsHelper.getReminderDateString(reminderTime);
        mMedicationEntries = medicationEntries;
        setDate(dateString, mContext);
        setHeader(StorylinesMedicationTimeGroup.getHeader(reminderTime));
    }

    public void showContent(MedicationDialogContentType type) {
        // A null list counts as empty.
        boolean listIsEmpty = (mMedicationEntries != null && !mMedicationEntries.isEmpty()) ? false : true;
        boolean dateIsEmpty = (mDateString != null && !mDateString.isEmpty()) ? false : true;

        // An empty list is never shown, and the current content stays on screen.
        if (listIsEmpty && type == MedicationDialogContentType.MEDICATION_LIST) {
            return;
        }

        // These steps act on the selected entry. They are ignored until optionButtonPressed has
        // picked one.
        if(mSelectedMedicationEntry == null && (
                type == MedicationDialogContentType.EDIT_MEDICATION ||
                type == MedicationDialogContentType.MEDICATION_OPTION ||
                type == MedicationDialogContentType.DELETE_MEDICATION))
        {
            return;
        }


        // Every view reads the group's name and saving uses the date, so without both nothing
        // changes.
        if (mStorylinesMedicationObjectiveGroup != null && !dateIsEmpty) {
            View contentView = getViewByType(type);
            showContent(contentView);
        }
    }

    private View getViewByType(MedicationDialogContentType type) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup rootView = findViewById(R.id.storylines_dialog_main_container);

        View contentView = null;
        String name = mStorylinesMedicationObjectiveGroup.getDisplayName();
        // This is null when no entry is selected, so the add step shows no status icon.
        Drawable activeDrawable = MedicationDialogListItem.getMedicationDrawable(mContext, mSelectedMedicationEntry);

        switch (type) {
            case ADD_MEDICATION:
            case EDIT_MEDICATION:
                contentView =  inflater.inflate(R.layout.add_medication, rootView, false);
                AddMedicationViewManager.initialize(type, activeDrawable, contentView, name, this);
                break;
            case MISSED_MEDICATION:
            case EDIT_MISSED_MEDICATION:
                contentView = inflater.inflate(R.layout.missed_medication, rootView, false);
                addMissedMedicationGrid(contentView, mContext);
                MissedMedicationViewManager.initialize(type, contentView, name, this);
                break;
            // A non-daily medication first asks a yes/no question. Yes leads on to ADD_MEDICATION.
            case NON_DAILY_MEDICATION:
                contentView =  inflater.inflate(R.layout.yes_no_layout, rootView, false);
                String nonDailyMessage = mContext.getString(R.string.non_daily_medication_message);
                YesNoViewManager.initialize(MedicationDialogContentType.NON_DAILY_MEDICATION, contentView, nonDailyMessage, name, this);
                break;
            case TEXT_ENTRY_MEDICATION:
            case EDIT_TEXT_ENTRY_MEDICATION:
                String text = null;
                if(mSelectedMedicationEntry != null){
                    text = mSelectedMedicationEntry.getText();
                }
                contentView =  inflater.inflate(R.layout.text_entry_medication, rootView, false);
                TextEntryMedicationViewManager.initialize(type, contentView, name, text, this);
                break;
            case MEDICATION_LIST:
                contentView = inflater.inflate(R.layout.storylines_medication_dialog_list, rootView, false);
                List<MedicationDialogListDataItem> listItemData = getDataList(mMedicationEntries);
                // The first argument is true only for today's date with no reminder time.
                StorylinesDialogListManager.initializeListWithTitle(StorylinesDialog.isToday(mDateString) && mReminderTimeDateString == null, name, mContext, contentView, this, listItemData);
                break;
            case MEDICATION_OPTION:
                contentView = inflater.inflate(R.layout.storylines_medication_dialog_option, rootView, false);
                StorylinesDialogOptionViewManager.initialize(contentView,activeDrawable, name, this);
                break;
            case DELETE_MEDICATION:
                contentView =  inflater.inflate(R.layout.yes_no_layout, rootView, false);
                String deleteMessage = mContext.getString(R.string.delete_medication_message);
                YesNoViewManager.initialize(MedicationDialogContentType.DELETE_MEDICATION, contentView, deleteMessage, name, this);
                break;
        }

        return contentView;
    }

    @Override
    protected int getHeaderBackground() {
        return R.drawable.dialog_add_medication_header_background;
    }

    @Override
    public void missButtonClicked(MedicationDialogContentType type) {
        // ADD goes to MISSED and EDIT goes to EDIT_MISSED. Any other type is ignored, so the two
        // flows never cross.
        if(type == MedicationDialogContentType.ADD_MEDICATION){
            showContent(MedicationDialogContentType.MISSED_MEDICATION);
        } else if(type == MedicationDialogContentType.EDIT_MEDICATION){
            showContent(MedicationDialogContentType.EDIT_MISSED_MEDICATION);
        }
    }

    @Override
    public void takenButtonClicked(MedicationDialogContentType type) {
        // Adding creates a new TAKEN entry. Editing rewrites the selected entry as TAKEN and
        // clears its text. The dialog closes either way.
        if(type == MedicationDialogContentType.ADD_MEDICATION){
            saveResponse(MedicationEntry.MedicationEntryStatus.TAKEN, null);
        } else if(type == MedicationDialogContentType.EDIT_MEDICATION){
            editEntry(mSelectedMedicationEntry, MedicationEntry.MedicationEntryStatus.TAKEN, null);
        }
        dismiss();
    }

    @Override
    public void closeButtonPressed() {
        String action = mContext.getString(R.string.analytics_ms_medication_close);
        dismiss();
    }

    @Override
    public void yesButtonPressed(Object parameters) {
        // The parameters are the content type handed to YesNoViewManager, which tells which
        // question was answered.
        if (parameters instanceof MedicationDialogContentType) {
            switch((MedicationDialogContentType) parameters){
                case NON_DAILY_MEDICATION:
                    showContent(MedicationDialogContentType.ADD_MEDICATION);
                    break;
                case DELETE_MEDICATION:
                    String action = mContext.getString(R.string.analytics_ms_delete_entry_medication);
                    deleteEntry(mSelectedMedicationEntry);
                    dismiss();
                    break;
            }
        }
    }

    @Override
    public void noButtonPressed(Object parameters) {
        // Every "no" closes the dialog, including the non-daily question.
        dismiss();
    }

    @Override
    public void backButtonPressed() {
        showPreviousContent();
    }

    @Override
    public void editButtonPressed() {
        showContent(MedicationDialogContentType.EDIT_MEDICATION);
    }

    @Override
    public void deleteButtonPressed() {
        showContent(MedicationDialogContentType.DELETE_MEDICATION);
    }

    @Override
    public void cancelButtonPressed() {
        dismiss();
    }

    @Override
    public void optionButtonPressed(int position) {
        // Rejects positions outside the list, such as -1 from a row that is no longer in its
        // adapter.
        if (mMedicationEntries == null || mMedicationEntries.isEmpty() || position >= mMedicationEntries.size() || position < 0){
            return;
        }
        String action = mContext.getString(R.string.analytics_ms_date_detail_option_medication);

        // The entry stays selected for the later edit or delete steps.
        mSelectedMedicationEntry = mMedicationEntries.get(position);
        showContent(MedicationDialogContentType.MEDICATION_OPTION);

    }

    @Override
    public void addButtonPressed() {
        showContent(MedicationDialogContentType.ADD_MEDICATION);
    }

    @Override
    public void textEntered(MedicationDialogContentType type, Editable editable) {
        // A null Editable saves nothing, but the dialog still closes.
        if (editable != null) {
            String enteredText = editable.toString();
            // Empty input is stored as the "other" label, so the entry still carries a reason.
            // Both types are saved as SKIPPED.
            if (enteredText.isEmpty()) {
                enteredText = getContext().getResources().getString(R.string.dialog_my_storylines_response_other);

                if (type == MedicationDialogContentType.TEXT_ENTRY_MEDICATION) {
                    saveResponse(MedicationEntry.MedicationEntryStatus.SKIPPED, enteredText);
                } else if (type == MedicationDialogContentType.EDIT_TEXT_ENTRY_MEDICATION) {
                    editEntry(mSelectedMedicationEntry, MedicationEntry.MedicationEntryStatus.SKIPPED, enteredText);
                }
            } else {
                if (type == MedicationDialogContentType.TEXT_ENTRY_MEDICATION) {
                    saveResponse(MedicationEntry.MedicationEntryStatus.SKIPPED, enteredText);
                } else if (type == MedicationDialogContentType.EDIT_TEXT_ENTRY_MEDICATION) {
                    editEntry(mSelectedMedicationEntry, MedicationEntry.MedicationEntryStatus.SKIPPED, enteredText);
                }
            }
        }
        dismiss();
    }

    @Override
    public void missedReasonSelected(MedicationDialogContentType type, String missedReason) {
        String otherReason = getContext().getResources().getString(R.string.dialog_my_storylines_response_other);
        // The "other" label, matched case-insensitively, opens the free-text step instead of
        // saving. A null reason comes from the skip button and is saved as SKIPPED with no text.
        if (missedReason != null && missedReason.equalsIgnoreCase(otherReason)) {
            if (type == MedicationDialogContentType.MISSED_MEDICATION) {
                showContent(MedicationDialogContentType.TEXT_ENTRY_MEDICATION);
            } else if (type == MedicationDialogContentType.EDIT_MISSED_MEDICATION) {
                showContent(MedicationDialogContentType.EDIT_TEXT_ENTRY_MEDICATION);
            }
            return;
        }

        if (type == MedicationDialogContentType.MISSED_MEDICATION) {
            saveResponse(MedicationEntry.MedicationEntryStatus.SKIPPED, missedReason);
        } else if (type == MedicationDialogContentType.EDIT_MISSED_MEDICATION) {
            editEntry(mSelectedMedicationEntry, MedicationEntry.MedicationEntryStatus.SKIPPED, missedReason);
        }
        dismiss();
    }

    /**
     * Builds a new entry with the reminder string from setContent and saves it as a daily response
     * for the quest on mDateString.
     */
    private void saveResponse(MedicationEntry.MedicationEntryStatus status, String skippedReason) {
        String action = mContext.getString(R.string.analytics_ms_medication_add);

        Long objectiveId = mStorylinesMedicationObjectiveGroup.getObjectiveRemoteId();
        Long questId = mStorylinesMedicationObjectiveGroup.getQuestRemoteId();
        MedicationEntry entry = new MedicationEntry(objectiveId, status, skippedReason, mReminderTimeDateString);
        ResponseSyncHelper.saveDailyResponse(mContext, questId, entry, mDateString);
    }

    /**
     * Changes the given entry in place before syncing. Text is always overwritten, so a null
     * reason clears an earlier one. The entry must be non-null.
     */
    private void editEntry(MedicationEntry entry, MedicationEntry.MedicationEntryStatus status, String skippedReason){
        String action = mContext.getString(R.string.analytics_ms_edit_entry_medication);

        entry.setStatus(status);
        entry.setText(skippedReason);
        EntrySyncHelper.updateEntry(mContext, entry);
    }

    private void deleteEntry(MedicationEntry entry) {
        // Does nothing when no entry is selected.
        if(entry == null){
            return;
        }

        EntrySyncHelper.deleteEntry(mContext, entry);
    }

    private void addMissedMedicationGrid(View contentView, Context context) {
        Resources res = context.getResources();
        String[] gridItemText = res.getStringArray(R.array.medication_skip_options);
        // Tags equal the shown text, so a tap returns the label itself. missedReasonSelected
        // compares that label with "other".
        String[] gridItemTags = gridItemText;

        DialogHelper.addGridResponseView(contentView, context, gridItemText, gridItemTags, R.drawable.dialog_medication_grid_item_selector);

    }

    private List<MedicationDialogListDataItem> getDataList(List<MedicationEntry> medicationEntries) {

        // Returns null rather than an empty list. showContent never asks for the list view when
        // there are no entries.
        if (medicationEntries == null || medicationEntries.isEmpty()) {
            return null;
        }

        List<MedicationDialogListDataItem> listItems = new ArrayList<>();
        for (MedicationEntry entry : medicationEntries) {
            listItems.add(new MedicationDialogListDataItem(entry));
        }

        return listItems;

    }


}
