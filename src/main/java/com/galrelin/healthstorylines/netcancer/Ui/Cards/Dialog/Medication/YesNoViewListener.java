/*
 * Callbacks for a yes/no prompt, each echoing back the caller-supplied type.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication;

public interface YesNoViewListener {
    public void yesButtonPressed(Object type);
    public void noButtonPressed(Object type);
}
