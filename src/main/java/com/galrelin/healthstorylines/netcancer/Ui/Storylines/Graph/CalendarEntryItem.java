package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph;

import android.graphics.drawable.Drawable;

/**
 * Extends an {@link EntryItem} to include a {@link Drawable}.
 */
public class CalendarEntryItem extends EntryItem {
    /**
     * Null means the cell shows no image.
     */
    public Drawable drawable;
    /**
     * Above 1 divides the image height by this value; at or below 1 the width is divided by it
     * instead.
     */
    public float drawableRatio = 1.0f;
}
