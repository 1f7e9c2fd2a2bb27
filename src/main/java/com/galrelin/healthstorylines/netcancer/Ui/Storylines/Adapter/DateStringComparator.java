/*
 * Orders date strings newest first, with null strings and strings that CardsHelper.parseDateString
 * turns into null placed after all parsed dates.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter;

import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardsHelper;

import java.util.Calendar;
import java.util.Comparator;

public class DateStringComparator implements Comparator<String> {

    public DateStringComparator() {

    }

    @Override
    public int compare(String s1, String s2) {
        if (s1 != null && s2 == null) return -1;
        if (s1 == null && s2 != null) return 1;
        if (s1 == null && s2 == null) return 0;
        Calendar c1 = CardsHelper.parseDateString(s1);
        Calendar c2 = CardsHelper.parseDateString(s2);

        if (c1 != null && c2 == null) return -1;
        if (c1 == null && c2 != null) return 1;
        if (c1 == null && c2 == null) return 0;

        // A later calendar returns -1, so sorting with this comparator reverses the natural
        // ascending order of Calendar.
        if (c1.after(c2)) {
            return -1;
        }
        if (c1.before(c2)) {
            return 1;
        }
        return 0;
    }
}
