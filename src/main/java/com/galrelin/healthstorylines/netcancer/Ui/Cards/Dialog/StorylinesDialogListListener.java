/*
 * Callbacks for the dialog list's add, per-row option and close actions.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog;

public interface StorylinesDialogListListener {
    void addButtonPressed();
    void optionButtonPressed(int position);
    void closeButtonPressed();
}
