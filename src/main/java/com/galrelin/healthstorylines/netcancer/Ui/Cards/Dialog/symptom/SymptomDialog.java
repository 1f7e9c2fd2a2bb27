/*
 * Shows one symptom for one date in a header dialog that swaps between five content views: a list
 * of entries, an option view for a chosen entry, a slider for adding or editing a value, and a
 * yes/no delete prompt. setContent must run first, because it stores the objective, name, date and
 * optional entries that every view reads. showContent checks the preconditions for the requested
 * view, and getViewByType builds that view. Callbacks from the slider, list, option and yes/no
 * managers move the dialog list → option → edit or delete by way of mSelectedEntry. They then
 * save, update or delete through the sync helpers and dismiss the dialog.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.symptom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.EntrySyncHelper;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.ResponseSyncHelper;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.SymptomEntry;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication.YesNoViewListener;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication.YesNoViewManager;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialog;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogListListener;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogListManager;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogOptionListener;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogOptionViewManager;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesHeaderDialog;
import com.galrelin.healthstorylines.netcancer.Ui.SymptomDialogSliderListener;
import com.galrelin.healthstorylines.netcancer.Ui.SymptomsSliderManager;

import java.util.ArrayList;
import java.util.List;

public class SymptomDialog extends StorylinesHeaderDialog
        implements SymptomDialogSliderListener,
            StorylinesDialogListListener,
            View.OnClickListener,
            StorylinesDialogOptionListener,
            YesNoViewListener {

    private String mDateString;
    private Objective mSymptomObjective;
    private String mSymptomName;
    private final Context mContext;
    /**
     * Set only by optionButtonPressed; SYMPTOM_OPTION, EDIT_SYMPTOM and DELETE_SYMPTOM refuse to
     * show while it is null.
     */
    private Entry mSelectedEntry;
    /**
     * Null when the three-argument setContent was used, and then SYMPTOM_LIST shows nothing.
     */
    private List<Entry> mEntries;

    public SymptomDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The back key steps back through the base class's content history instead of using the
     * platform's default handling.
     */
    @Override
    public void onBackPressed() {
        showPreviousContent();
    }

    public void setContent(final Objective objective, final String symptomName, final String dateString) {
        // Passes no entries, so of the five views only ADD_SYMPTOM can be shown afterwards.
        setContent(objective, symptomName, dateString, null);
    }

    /**
     * Stores the fields that showContent and the callbacks read, then fills the header date and
     * title from the stored date.
     */
    public void setContent(final Objective objective, final String symptomName, final String dateString, final List<Entry> entries) {
        mSymptomName = symptomName;
        mDateString = dateString;
        mSymptomObjective = objective;
        mEntries = entries;

        setDate(dateString, mContext);
        setHeader(mContext.getString(R.string.storylines_daily_symptoms_header));
    }

    /**
     * Returns without changing the view if a list is requested with no entries, if an entry view
     * is requested with no selected entry, or if the objective or date is missing. For example,
     * EDIT_SYMPTOM before any option press shows nothing.
     */
    public void showContent(final SymptomDialogContentType symptomDialogContentType) {
        boolean isEntriesEmpty = mEntries == null || mEntries.isEmpty();
        boolean isDateEmpty = mDateString == null || mDateString.isEmpty();

        if (symptomDialogContentType == SymptomDialogContentType.SYMPTOM_LIST && isEntriesEmpty) {
            return;
        }
        boolean isEntryValid = mSelectedEntry != null;
        if (!isEntryValid
                && (symptomDialogContentType == SymptomDialogContentType.SYMPTOM_OPTION
                || symptomDialogContentType == SymptomDialogContentType.EDIT_SYMPTOM
                || symptomDialogContentType == SymptomDialogContentType.DELETE_SYMPTOM)) {
            return;
        }

        // ADD_SYMPTOM needs only this check, because it reads neither the entries nor the selected
        // entry.
        if (mSymptomObjective != null && !isDateEmpty) {
            showContent(getViewByType(symptomDialogContentType));
        }
    }

    private View getViewByType(final SymptomDialogContentType symptomDialogContentType) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The container is used only for layout parameters, since each inflate passes false for
        // attachToRoot; the base showContent(View) places the returned view.
        ViewGroup container = findViewById(R.id.storylines_dialog_main_container);

        switch (symptomDialogContentType) {
            case ADD_SYMPTOM:
            case EDIT_SYMPTOM:
                view = inflater.inflate(R.layout.dialog_add_symptom, container, false);
                // Add and edit share one slider layout; the content type is handed over and comes
                // back in onSymptomValueSelected to choose between saving and updating.
                SymptomsSliderManager.manageStorylinesDialogSlider(view, mContext, mSymptomName, this, this, symptomDialogContentType);
                break;
            case SYMPTOM_LIST:
                view = inflater.inflate(R.layout.storylines_symptom_dialog_list, container, false);
                List<SymptomDialogListDataItem> dataItems = getSymptomData(mEntries, mSymptomName);
                StorylinesDialogListManager.initializeListWithTitle(StorylinesDialog.isToday(mDateString), mSymptomName, mContext, view, this, dataItems);
                break;
            case SYMPTOM_OPTION:
                view = inflater.inflate(R.layout.storylines_symptom_dialog_option, container, false);
                // The stored value is truncated, not rounded, so 6.8 becomes 6 and is drawn orange
                // with the label 6.
                int mValue = (int) mSelectedEntry.getValue();
                Drawable mDrawable = getDrawable(mValue, mContext);
                StorylinesDialogOptionViewManager.initializeWithValue(view, mDrawable, mSymptomName, this, String.valueOf(mValue));
                break;
            case DELETE_SYMPTOM:
                view = inflater.inflate(R.layout.yes_no_symptom_layout, container, false);
                String deleteString = mContext.getString(R.string.delete_medication_message);
                // The content type itself is the data object, which yesButtonPressed tests with
                // instanceof before deleting.
                YesNoViewManager.initialize(SymptomDialogContentType.DELETE_SYMPTOM,
                        view,
                        deleteString,
                        mSymptomName,
                        this);
                break;
        }

        return view;
    }

    /**
     * Buckets the value: 3 or less gives green, 4 to 6 gives orange, and anything above 6 gives
     * red. For example, 5 fails value <= 3, passes value <= 6 and gives orange; negative values
     * fall in green.
     */
    private static Drawable getDrawable(final int value, final Context context) {
        Drawable mDrawable;
        if (value <= 3) {
            mDrawable = ContextCompat.getDrawable(context, R.drawable.circle_green_filled);
        } else if (value <= 6) {
            mDrawable = ContextCompat.getDrawable(context, R.drawable.circle_orange_filled);
        } else {
            mDrawable = ContextCompat.getDrawable(context, R.drawable.circle_red_filled);
        }
        return mDrawable;
    }

    @Override
    public void onSymptomValueSelected(final SymptomDialogContentType contentType, final int selectedValue) {
        if (contentType == SymptomDialogContentType.ADD_SYMPTOM) {
            String analyticsEvent = mContext.getString(R.string.analytics_ms_symptom_add);
            SymptomEntry symptomEntry = new SymptomEntry(mSymptomObjective, selectedValue);
            ResponseSyncHelper.saveDailyResponse(mContext, mSymptomObjective, symptomEntry, mDateString);
        } else if (contentType == SymptomDialogContentType.EDIT_SYMPTOM) {
            String analyticsEvent = mContext.getString(R.string.analytics_ms_edit_entry_symptom);
            editEntry(mSelectedEntry, selectedValue);
        }
        dismiss();
    }

    private void editEntry(Entry entry, int value) {
        // Changes the Entry object in place before syncing, so the same instance in mEntries also
        // holds the new value.
        entry.setValue(value);

        EntrySyncHelper.updateEntry(mContext, entry);
    }

    @Override
    public void closeButtonPressed() {
        String analyticsEvent = mContext.getString(R.string.analytics_ms_symptom_close);
        dismiss();
    }

    @Override
    public void optionButtonPressed(final int position) {
        // The position comes from the row's adapter position and is rejected when it falls outside
        // mEntries; with two entries, position 2 returns.
        if (mEntries == null || mEntries.isEmpty() || (position >= mEntries.size()) || (position < 0)) {
            return;
        }
        String eventString = mContext.getString(R.string.analytics_ms_date_detail_option_symptom);
        mSelectedEntry = mEntries.get(position);
        showContent(SymptomDialogContentType.SYMPTOM_OPTION);
    }

    @Override
    public void addButtonPressed() {
        // Reached from the list view; the slider then works without any selected entry.
        showContent(SymptomDialogContentType.ADD_SYMPTOM);
    }

    @Override
    protected int getHeaderBackground() {
        return R.drawable.dialog_symptom_header_background;
    }

    public enum SymptomDialogContentType {
        ADD_SYMPTOM,
        EDIT_SYMPTOM,
        SYMPTOM_OPTION,
        SYMPTOM_LIST,
        DELETE_SYMPTOM
    }

    @Override
    public void onClick(final View v) {
        String analyticsEvent = mContext.getString(R.string.analytics_ms_symptom_close);
        dismiss();
    }

    @Override
    public void backButtonPressed() {
        showPreviousContent();
    }

    @Override
    public void editButtonPressed() {
        showContent(SymptomDialogContentType.EDIT_SYMPTOM);
    }

    @Override
    public void deleteButtonPressed() {
        showContent(SymptomDialogContentType.DELETE_SYMPTOM);
    }

    @Override
    public void yesButtonPressed(final Object dataObject) {
        if (dataObject instanceof SymptomDialogContentType) {
            String analyticsEvent = mContext.getString(R.string.analytics_ms_delete_entry_symptom);
            deleteEntry(mSelectedEntry);
        }
        dismiss();
    }

    @Override
    public void noButtonPressed(final Object dataObject) {
        dismiss();
    }

    private void deleteEntry(Entry entry) {
        // Guards the sync call when no entry was ever selected.
        if (entry == null) {
            return;
        }

        EntrySyncHelper.deleteEntry(mContext, entry);
    }

    /**
     * Returns null for no entries, skips null elements, and gives every item the same symptom
     * name.
     */
    private List<SymptomDialogListDataItem> getSymptomData(List<Entry> entries, String mSymptomName) {
        if (entries == null || entries.isEmpty()) {
            return null;
        }
        List<SymptomDialogListDataItem> dataItems = new ArrayList<>();
        for (Entry entry : entries) {
            if (entry != null) {
                dataItems.add(new SymptomDialogListDataItem(entry, mSymptomName));
            }
        }

        return dataItems;
    }
}
