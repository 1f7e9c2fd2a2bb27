package com.galrelin.healthstorylines.netcancer.Ui;

import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.symptom.SymptomDialog;

/**
 * Give this to the manager of the storylines symptoms dialog to get callbacks
 */
public interface SymptomDialogSliderListener {
    /**
     * type is passed through unchanged from the dialog that was set up.
     */
    void onSymptomValueSelected(SymptomDialog.SymptomDialogContentType type, int value);
}
