package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;

import java.util.LinkedList;
import java.util.List;

/**
 * A base class for a calendar view.
 * <p>
 * At a high level, call {@link #setEntries(java.util.List)} to display a set of {@link Entry}'s. The sub-classes
 * must implement {@link #createEntryItem(com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry)} to create a
 * {@link EntryItem}.
 * </p>
 * <p>
 * Also, call {@link #generateEntries(int)} to fill the view with generated entries. These
 * generated entries are derived by calling {@link #generateEntryItem()}.
 */
public abstract class DailyView extends View {

    /**
     * Replaced by setEntryItems, never changed in place.
     */
    private List<EntryItem> entryItems;

    public DailyView(Context context) {
        super(context);
        entryItems = new LinkedList<>();
        init();
    }

    public DailyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        entryItems = new LinkedList<>();
        init();
    }

    private void init() {
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
    }

    /**
     * One item per entry, in the same order; a null list throws NullPointerException.
     */
    public void setEntries(List<Entry> entries) {
        List<EntryItem> entryItems = new LinkedList<>();
        for (Entry entry : entries) {
            EntryItem entryItem = createEntryItem(entry);
            entryItems.add(entryItem);
        }
        setEntryItems(entryItems);
    }

    /**
     * The list is stored as given, not copied, so the caller's later changes show on the next
     * draw.
     */
    public void setEntryItems(List<EntryItem> entryItems) {
        this.entryItems = entryItems;
        setupContentDescription();
        invalidate();
    }

    protected List<EntryItem> getEntryItems() {
        return entryItems;
    }

    protected abstract EntryItem createEntryItem(Entry entry);

    /**
     * A numItems of 0 or less gives an empty list, which DailyCalendar draws as nothing.
     */
    public void generateEntries(int numItems) {
        // generate entries through the sub-class
        List<EntryItem> entryItems = new LinkedList<>();
        for (int idx = 0; idx < numItems; idx++) {
            EntryItem dailyEntryItem = generateEntryItem();
            entryItems.add(dailyEntryItem);
        }
        setEntryItems(entryItems);
    }

    protected abstract EntryItem generateEntryItem();

    public void setupContentDescription() {
        // Each label is followed by a space, e.g. "Mon Tue ". A null item adds only the space, and
        // a null label appends "null".
        StringBuilder sb = new StringBuilder();
        for (EntryItem entryItem : entryItems) {
            sb.append(entryItem != null ? entryItem.label : "");
            sb.append(" ");
        }
        setContentDescription(sb.toString());
    }

    /**
     * Blocking set {@link android.view.View.OnClickListener}
     */
    @Override
    public final void setOnClickListener(OnClickListener l) {
        // Always throws, after the superclass has already stored the listener.
        super.setOnClickListener(l);
        throw new UnsupportedOperationException("OnClickListener not supported for DailyView.");
    }

}
