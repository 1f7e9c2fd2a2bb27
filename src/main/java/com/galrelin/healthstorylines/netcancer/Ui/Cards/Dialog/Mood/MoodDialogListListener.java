/*
 * Callback for a mood dialog list whose only event is close.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Mood;

public interface MoodDialogListListener {

    void closeButtonPressed();

}
