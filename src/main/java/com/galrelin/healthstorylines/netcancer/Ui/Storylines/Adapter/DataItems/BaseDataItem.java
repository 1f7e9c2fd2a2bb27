/*
 * Common base for the storyline row items: each subclass names its kind by returning one
 * BaseItemType constant, and getItemViewtype turns that constant into an integer.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems;

public abstract class BaseDataItem {
    public enum BaseItemType {
        otherMedicationHeader,
        archivedMedicationHeader,
        archivedTitle,
        header,
        title,
        mood,
        symptom,
        vital,
        archivedMedication,
        medication,
        view_more,
        invitation
    }

    /**
     * Uses the enum ordinal, so header yields 3 and invitation 11; reordering or inserting
     * constants renumbers every later type.
     */
    public int getItemViewtype() {
        return getBaseItemType().ordinal();
    }

    public abstract BaseItemType getBaseItemType();
}
