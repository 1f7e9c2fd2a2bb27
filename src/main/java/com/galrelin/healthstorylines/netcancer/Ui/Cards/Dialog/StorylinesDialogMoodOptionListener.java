/*
 * Mood option callbacks: the shared ones plus an edit-text action.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog;

public interface StorylinesDialogMoodOptionListener extends StorylinesDialogOptionListener {
    void editTextButtonPressed();
}
