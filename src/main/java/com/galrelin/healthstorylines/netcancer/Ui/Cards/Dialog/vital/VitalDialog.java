/*
 * Dialog that shows, adds, edits and deletes a day's readings for one vital objective by swapping
 * content views inside a header dialog. setContent must run first: it stores the objective, date
 * and entries and resolves the display and storage units, and showContent builds nothing without
 * an objective and storage unit. From the list, an entry's option button records it as
 * mSelectedEntry, which the option, edit and delete screens and their callbacks act on. Saves and
 * deletes go through the sync helpers, and the save, close, yes and no buttons all dismiss the
 * dialog.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.vital;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelin.healthstorylines.netcancer.EntrySyncHelper;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.ResponseSyncHelper;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Helpers.DailyVitalsEntry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPIUnitTools;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication.YesNoViewListener;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication.YesNoViewManager;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialog;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogListListener;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogListManager;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogOptionListener;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogOptionViewManager;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesHeaderDialog;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph.Helpers.SmoothingGraphHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.StorylinesDialogListDataItem;

import java.util.ArrayList;
import java.util.List;

public class VitalDialog extends StorylinesHeaderDialog implements VitalAddViewListener
        , StorylinesDialogListListener, YesNoViewListener, StorylinesDialogOptionListener {

    /**
     * Selects which content view getViewByType builds; add and edit share one form, and the type
     * comes back on save to choose between creating and updating.
     */
    public enum VitalDialogContentType{
        VITAL_EDIT,
        VITAL_ADD,
        VITAL_LIST,
        VITAL_OPTION,
        VITAL_DELETE
    }

    private List<Entry> mEntries;
    private Objective mObjective;
    /**
     * Unit values are shown and typed in; falls back to the storage unit.
     */
    private HSAPIUnitTools.UNITS mSelectedUnit;
    /**
     * Unit typed values are converted into before saving; null if getUnit does not resolve the
     * objective's storage unit, which makes showContent do nothing.
     */
    private HSAPIUnitTools.UNITS mStorageUnit;
    private String mDateString;
    private Context mContext;
    /**
     * Entry chosen from the list through its option button; null until then.
     */
    private Entry mSelectedEntry;

    public VitalDialog(Context context){
        super(context);
        this.mContext = context;
    }

    public void setContent(Objective objective, HSAPIUnitTools.UNITS selectedUnit, String dateString){
        // Without entries the list screen refuses to show.
        setContent(objective, selectedUnit, dateString, null);
    }

    public void setContent(Objective objective, HSAPIUnitTools.UNITS selectedUnit, String dateString
            , List<Entry> entries){
        this.mObjective = objective;
        this.mDateString = dateString;
        this.mEntries = entries;

        // Upper-cased before lookup, matching how the add form parses unit lists.
        String storageUnit = objective.getStorage_unit().toUpperCase();
        // use the provided unit if there is one, else fall back to the objective's storage unit
        if(selectedUnit != null){
            this.mSelectedUnit = selectedUnit;
        }else{
            this.mSelectedUnit = HSAPIUnitTools.UNITS.getUnit(storageUnit);
        }
        this.mStorageUnit = HSAPIUnitTools.UNITS.getUnit(storageUnit);

        setDate(this.mDateString, mContext);
        setHeader(mContext.getString(R.string.storylines_daily_vitals_header));
    }

    /**
     * Silently does nothing when the requested screen lacks data: an empty list, an option or
     * delete screen with no chosen entry, or no objective or storage unit.
     */
    public void showContent(VitalDialogContentType contentType){
        boolean emptyData = (mEntries == null || mEntries.isEmpty());
        if(contentType == VitalDialogContentType.VITAL_LIST && emptyData){
            return;
        }

        if(mSelectedEntry == null && (contentType == VitalDialogContentType.VITAL_OPTION
            || contentType == VitalDialogContentType.VITAL_DELETE)){
            // if selectedEntry is null we cannot show option and delete view
            return;
        }

        if(mObjective == null || mStorageUnit == null)
            return;

        View view = getViewByType(contentType);

        showContent(view);
    }

    /**
     * Inflates the layout for the type without attaching it, using the main container only for
     * layout parameters, and wires its manager with this dialog as listener.
     */
    private View getViewByType(VitalDialogContentType contentType){
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup main = findViewById(R.id.storylines_dialog_main_container);

        String objectiveName = mObjective.getDetail_name();

        switch(contentType){
            case VITAL_ADD:
            case VITAL_EDIT:
                view = inflater.inflate(R.layout.vital_add, main, false);
                VitalAddViewManager.initialize(view, mObjective, mSelectedUnit
                        , mStorageUnit, mContext, this, contentType);
                break;
            case VITAL_LIST:
                view = inflater.inflate(R.layout.storylines_dialog_list, main, false);
                // Every list item carries the display unit so rows format values in it.
                List<StorylinesDialogListDataItem> data = getVitalData(mEntries, mSelectedUnit);
                StorylinesDialogListManager
                        .initializeListWithTitle(StorylinesDialog.isToday(mDateString)
                                , objectiveName, mContext, view, this, data);
                break;
            case VITAL_OPTION:
                String value;
                view = inflater.inflate(R.layout.storylines_vital_dialog_option, main, false);
                // The option screen shows the chosen entry's value in the display unit, or in the
                // storage unit if there is none.
                if(mSelectedUnit != null){
                    value = SmoothingGraphHelper
                            .convertInString(mSelectedEntry, mSelectedUnit.getValue());
                }else{
                    value = SmoothingGraphHelper
                            .convertInString(mSelectedEntry, mStorageUnit.getValue());
                }
                StorylinesDialogOptionViewManager.initializeWithValue(view, null, objectiveName, this
                        , value);
                break;
            case VITAL_DELETE:
                view = inflater.inflate(R.layout.yes_no_vital_layout, main, false);
                String message = mContext.getString(R.string.delete_medication_message);
                // This content type comes back as the argument of yesButtonPressed, which checks
                // for it.
                YesNoViewManager.initialize(VitalDialogContentType.VITAL_DELETE, view
                        , message, objectiveName, this);
                break;
        }

        return view;
    }

    /**
     * Returns null for no entries; null entries are skipped rather than shown as empty rows.
     */
    private static List<StorylinesDialogListDataItem> getVitalData(List<Entry> entries
            , HSAPIUnitTools.UNITS unit){
        if(entries == null || entries.isEmpty())
            return null;

        List<StorylinesDialogListDataItem> data = new ArrayList<>();
        for(Entry entry : entries){
            if(entry != null){
                StorylinesDialogListDataItem item = new VitalDialogListDataItem(entry, unit);
                data.add(item);
            }
        }
        return data;
    }

    /**
     * The value arrives already converted to the storage unit, or as -1 for unusable input, which
     * the positive check skips so the dialog just closes. Add creates a new entry for the dialog's
     * date; edit overwrites the chosen entry's value and records the unit it was typed in.
     */
    @Override
    public void saveButtonPressed(double value, HSAPIUnitTools.UNITS selectedUnit, HSAPIUnitTools.UNITS storageUnit
            , VitalDialogContentType contentType) {
        if(value > 0) {
            if(contentType == VitalDialogContentType.VITAL_ADD) {
                String event = mContext.getString(R.string.analytics_ms_vital_add);
                saveNewEntry(mObjective, value, selectedUnit, storageUnit, mDateString, mContext);
            }else if(contentType == VitalDialogContentType.VITAL_EDIT){
                if(mSelectedUnit != null){
                    String event = mContext.getString(R.string.analytics_ms_edit_entry_vital);
                    mSelectedEntry.setValue(value);
                    // Keeps original_unit non-null by falling back to the storage unit.
                    if(selectedUnit == null) {
                        selectedUnit = storageUnit;
                    }
                    mSelectedEntry.setOriginal_unit(selectedUnit.getValue());
                    EntrySyncHelper.updateEntry(mContext, mSelectedEntry);
                }
            }
        }
        dismiss();
    }

    @Override
    public void closeButtonPressed() {
        dismiss();
    }

    /**
     * The position indexes mEntries and out-of-range positions are ignored: with three entries,
     * positions 0 to 2 open the option screen and 3 does nothing.
     */
    @Override
    public void optionButtonPressed(int position) {
        if(mEntries == null || mEntries.isEmpty()
                || position >= mEntries.size()|| position < 0)
            return;
        String event = mContext.getString(R.string.analytics_ms_date_detail_option_vital);
        mSelectedEntry = mEntries.get(position);
        showContent(VitalDialogContentType.VITAL_OPTION);
    }

    @Override
    public void addButtonPressed() {
        showContent(VitalDialogContentType.VITAL_ADD);
    }

    @Override
    public void backButtonPressed() {
        // Returns to the screen shown before, through the header dialog.
        showPreviousContent();
    }

    @Override
    public void editButtonPressed() {
        showContent(VitalDialogContentType.VITAL_EDIT);
    }

    @Override
    public void deleteButtonPressed() {
        showContent(VitalDialogContentType.VITAL_DELETE);
    }

    @Override
    public void yesButtonPressed(Object object) {
        // Only a delete confirmation with a chosen entry deletes; any yes still closes the dialog.
        if(object instanceof VitalDialogContentType && mSelectedEntry != null){
            String event = mContext.getString(R.string.analytics_ms_delete_entry_vital);
            EntrySyncHelper.deleteEntry(mContext, mSelectedEntry);
        }
        dismiss();
    }

    @Override
    public void noButtonPressed(Object object) {
        dismiss();
    }

    /**
     * Wraps the value with its storage and typed unit strings in a daily vitals entry, builds a
     * daily response for the objective and date, and hands it to the response sync helper. Both
     * units must be non-null here.
     */
    private static void saveNewEntry(Objective objective, double value, HSAPIUnitTools.UNITS selectedUnit
            , HSAPIUnitTools.UNITS storageUnit, String dateString, Context context){
        DailyVitalsEntry dailyVitalsEntry = new DailyVitalsEntry(objective, value
                , storageUnit.getValue()
                , selectedUnit.getValue());
        ResponseSyncHelper.handleResponse(context, ResponseSyncHelper
                .createDailyResponse(objective, dateString, dailyVitalsEntry));
    }

    @Override
    protected int getHeaderBackground() {
        return R.drawable.dialog_vital_header_background;
    }
}
