package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication;

/**
 * Callbacks for marking an existing entry as taken or missed, or for closing.
 */
public interface EditMedicationViewListener {
    void editTakenPressed();

    void editMissedPressed();

    void closeButtonPressed();
}
