/*
 * Medication calendar view that turns each day's entry into a calendar item. A taken status shows
 * a green checkmark with a positive annotation, a skipped status shows a red cross with a negative
 * annotation, and a missing entry shows an empty item with an add annotation. createEntryItem and
 * generateEntryItem override DailyCalendar hooks: the first maps a real entry through getItem, and
 * the second builds a random taken or skipped item without any entry.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph.Medication;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph.CalendarEntryItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph.DailyCalendar;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph.EntryItem;

import java.util.Random;

public class MedicationDailyCalendar extends DailyCalendar {
    public MedicationDailyCalendar(Context context) {
        super(context);
    }

    public MedicationDailyCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes every entry, null included, straight to getItem.
     */
    @Override
    protected EntryItem createEntryItem(Entry entry) {
        return getItem(entry);
    }

    @Override
    protected EntryItem generateEntryItem() {
        // Picks taken or skipped with equal odds from a fresh Random, independent of any stored
        // entry.
        Random random = new Random();
        CalendarEntryItem item = new CalendarEntryItem();
        if (random.nextBoolean()) {
            item.drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_checkmark_green);
            item.label = getContext().getString(R.string.storylines_taken);
            item.annotation = EntryItem.Annotation.POSITIVE;
        } else {
            item.drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_cross_red);
            item.label = getContext().getString(R.string.storylines_skipped);
            item.annotation = EntryItem.Annotation.NEGATIVE;
        }
        return item;
    }

    /**
     * Compares the entry's numeric value exactly against the TAKEN and SKIPPED status values.
     */
    private EntryItem getItem(Entry item) {
        CalendarEntryItem entryItem = new CalendarEntryItem();
        // A null entry means nothing is recorded: it gets an empty label, the none icon and the
        // ADD annotation.
        if (item == null) {
            entryItem.label = "";
            entryItem.drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_none);
            entryItem.annotation = EntryItem.Annotation.ADD;
        } else {
            double value = item.getValue();
            // A value matching neither status leaves the item's drawable, label and annotation
            // unset.
            if (value == MedicationEntry.MedicationEntryStatus.TAKEN.getValue()) {
                entryItem.drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_checkmark_green);
                entryItem.label = getContext().getString(R.string.storylines_taken);
                entryItem.annotation = EntryItem.Annotation.POSITIVE;
            } else if (value == MedicationEntry.MedicationEntryStatus.SKIPPED.getValue()) {
                entryItem.drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_cross_red);
                entryItem.label = getContext().getString(R.string.storylines_skipped);
                entryItem.annotation = EntryItem.Annotation.NEGATIVE;
            }
        }
        return entryItem;
    }
}
