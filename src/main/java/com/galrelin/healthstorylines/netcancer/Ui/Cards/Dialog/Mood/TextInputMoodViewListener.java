/*
 * Callbacks from the mood text input view; back and save pass the typed text and content type.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Mood;

public interface TextInputMoodViewListener {

    public void onCancelButtonPressed();

    public void onBackButtonPressed(String editString, MoodDialog.MoodDialogContentType type);

    public void onSaveButtonPressed(String editString, MoodDialog.MoodDialogContentType type);

}
