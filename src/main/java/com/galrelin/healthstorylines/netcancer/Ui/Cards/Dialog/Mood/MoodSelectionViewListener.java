/*
 * Callback for the mood selection view: a chosen mood with its content type, or close.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Mood;

public interface MoodSelectionViewListener {

    void onMoodSelected(MoodDialog.MoodType moodType, MoodDialog.MoodDialogContentType moodDialogContentType);

    void closeButtonPressed();
}
