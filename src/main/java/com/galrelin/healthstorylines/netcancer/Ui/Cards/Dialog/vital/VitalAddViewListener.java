/*
 * Callbacks from the vital add/edit form: a save carrying the value in storage units, or a close.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.vital;

import com.galrelin.healthstorylines.netcancer.Sync.HSAPIUnitTools;

public interface VitalAddViewListener {
    void saveButtonPressed(double value, HSAPIUnitTools.UNITS selectedUnit, HSAPIUnitTools.UNITS storageUnit
            , VitalDialog.VitalDialogContentType contentType);

    void closeButtonPressed();
}
