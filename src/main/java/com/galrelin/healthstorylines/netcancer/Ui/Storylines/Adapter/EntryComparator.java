/*
 * Orders entries by their measured_at strings through DateStringComparator, so later measurements
 * come first.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;

import java.util.Comparator;

public class EntryComparator implements Comparator<Entry> {
    public EntryComparator() {

    }
    @Override
    public int compare(Entry e1, Entry e2) {
        // Unlike the string comparator, a null entry sorts before any non-null entry.
        if (e1 == null && e2 != null) return -1;
        if (e1 != null && e2 == null) return 1;
        if (e1 == null && e2 == null ) return 0;

        String s1 = e1.getMeasured_at();
        String s2 = e2.getMeasured_at();

        return new DateStringComparator().compare(s1, s2);
    }
}
