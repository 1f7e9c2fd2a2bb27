package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication;

/**
 * Callbacks from the add/edit step. The type passed back is the one the view was initialized with.
 */
public interface AddMedicationViewManagerListener {
    void missButtonClicked(MedicationDialog.MedicationDialogContentType type);

    void takenButtonClicked(MedicationDialog.MedicationDialogContentType type);

    void closeButtonPressed();
}
