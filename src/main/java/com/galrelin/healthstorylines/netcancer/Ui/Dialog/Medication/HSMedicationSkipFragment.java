package com.galrelin.healthstorylines.netcancer.Ui.Dialog.Medication;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.DialogHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication.MedicationDialog;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication.MissedMedicationViewListener;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication.MissedMedicationViewManager;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication.TextEntryMedicationViewListener;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication.TextEntryMedicationViewManager;

/**
 * Skip-reason screen of HSMedicationDialogActivity, made of the medication dialog's missed-reason
 * views: a grid of the skip options, whose "other" option leads to a free-text reason. The chosen
 * reason is saved on the host's entry as SKIPPED.
 */
public class HSMedicationSkipFragment extends Fragment implements MissedMedicationViewListener,
        TextEntryMedicationViewListener {

    public static final String TAG = "HSMedicationSkipFragment";

    // Holds the reason view shown
    private FrameLayout mContainer;
    // Whether the free-text reason is shown rather than the grid
    private boolean mTextEntryShown;
    // Set once a reason is saved, so a second tap before the screen changes does nothing
    private boolean mSaved;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mContainer = new FrameLayout(inflater.getContext());
        mSaved = false;
        showReasons();
        return mContainer;
    }

    private void showReasons() {
        View view = LayoutInflater.from(mContainer.getContext())
                .inflate(R.layout.missed_medication, mContainer, false);
        // Tags equal the shown text, so the chosen label itself is the reason.
        String[] options = getResources().getStringArray(R.array.medication_skip_options);
        DialogHelper.addGridResponseView(view, getActivity(), options, options,
                R.drawable.dialog_medication_grid_item_selector);
        mTextEntryShown = false;
        MissedMedicationViewManager.initialize(MedicationDialog.MedicationDialogContentType.MISSED_MEDICATION,
                view, getString(R.string.medication_skip_header), this);
        showView(view);
    }

    private void showView(View view) {
        mContainer.removeAllViews();
        mContainer.addView(view);
    }

    /**
     * Saves the entry as SKIPPED with the reason (none when null), then lets the host record it.
     */
    private void saveSkipped(String reason) {
        HSMedicationDialogActivity host = (HSMedicationDialogActivity) getActivity();
        if (mSaved || host == null) {
            return;
        }
        mSaved = true;
        host.setMedicationEntryStatus(MedicationEntry.MedicationEntryStatus.SKIPPED);
        host.setMedicationEntryText(reason);
        host.saveResponse();
        host.showContent(HSMedicationDialogActivity.DialogContents.MEDICATION_SKIP_FOLLOWUP);
    }

    @Override
    public void missedReasonSelected(MedicationDialog.MedicationDialogContentType type, String missedReason) {
        // As in the medication dialog, the "other" label asks for the reason as free text.
        String otherReason = getString(R.string.dialog_my_storylines_response_other);
        if (missedReason != null && missedReason.equalsIgnoreCase(otherReason)) {
            View view = LayoutInflater.from(mContainer.getContext())
                    .inflate(R.layout.text_entry_medication, mContainer, false);
            TextEntryMedicationViewManager.initialize(MedicationDialog.MedicationDialogContentType.TEXT_ENTRY_MEDICATION,
                    view, getString(R.string.medication_skip_header), null, this);
            mTextEntryShown = true;
            showView(view);
        } else {
            saveSkipped(missedReason);
        }
    }

    @Override
    public void textEntered(MedicationDialog.MedicationDialogContentType type, Editable missedReason) {
        // Empty text is saved as the "other" label, so the entry still carries a reason.
        String reason = missedReason == null ? "" : missedReason.toString();
        saveSkipped(reason.isEmpty() ? getString(R.string.dialog_my_storylines_response_other) : reason);
    }

    /**
     * From the free text back to the grid; from the grid back to the previous screen.
     */
    @Override
    public void backButtonPressed() {
        if (mTextEntryShown) {
            showReasons();
        } else {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void cancelButtonPressed() {
        getActivity().finish();
    }

}
