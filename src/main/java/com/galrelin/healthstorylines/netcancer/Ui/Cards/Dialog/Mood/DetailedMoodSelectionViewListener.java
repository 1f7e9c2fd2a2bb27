/*
 * Callbacks from the detailed mood grid: chosen answer id plus content type, cancel, back.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Mood;

public interface DetailedMoodSelectionViewListener {
    public void onDetailedMoodSelected(Long remoteId, MoodDialog.MoodDialogContentType contentType);
    public void onCancelButtonPressed();
    public void onBackButtonPressed();
}
