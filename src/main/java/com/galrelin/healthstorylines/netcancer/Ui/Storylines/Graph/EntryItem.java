package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph;

/**
 * Abstracts an {@link com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry} item for the {@link DailyView}.
 */

public class EntryItem {

    /**
     * DailyCalendar sets colours for POSITIVE, NEGATIVE, NEUTRAL and NONE; the others take its
     * default dark grey.
     */
    public enum Annotation {
        POSITIVE,
        NONE,
        MODERATE,
        NEGATIVE,
        NEUTRAL,
        ADD
    }

    public String label;
    public Annotation annotation;

}
