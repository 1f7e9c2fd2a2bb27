/*
 * Callbacks for the back, edit and delete buttons of an entry's option view.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog;

public interface StorylinesDialogOptionListener {
    void backButtonPressed();
    void editButtonPressed();
    void deleteButtonPressed();
}
