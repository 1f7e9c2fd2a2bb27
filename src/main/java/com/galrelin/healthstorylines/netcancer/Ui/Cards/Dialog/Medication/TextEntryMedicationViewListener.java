package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication;

import android.text.Editable;

/**
 * Callbacks from the free-text step. The dialog saves nothing for a null Editable.
 */
public interface TextEntryMedicationViewListener {
    void textEntered(MedicationDialog.MedicationDialogContentType type, Editable missedReason);
    void backButtonPressed();
    void cancelButtonPressed();
}
