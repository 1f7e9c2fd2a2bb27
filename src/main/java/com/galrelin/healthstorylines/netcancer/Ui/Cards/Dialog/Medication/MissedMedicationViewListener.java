package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication;

/**
 * Callbacks from the missed-reason step. missedReason is null when skip is pressed.
 */
public interface MissedMedicationViewListener {
    void missedReasonSelected(MedicationDialog.MedicationDialogContentType type, String missedReason);
    void backButtonPressed();
    void cancelButtonPressed();
}
