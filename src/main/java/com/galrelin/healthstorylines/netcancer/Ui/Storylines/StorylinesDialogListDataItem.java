/*
 * Base for storyline dialog list rows; the view type is the ordinal of the row's Type.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines;

public abstract class StorylinesDialogListDataItem {
    public enum Type {
        mood, medication, symptom, vital, add
    }

    public abstract Type getType();

    public int getItemViewType() {
        return getType().ordinal();
    }
}
