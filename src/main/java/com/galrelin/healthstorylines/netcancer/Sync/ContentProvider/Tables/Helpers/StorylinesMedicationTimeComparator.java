/*
 * Orders strings shorter first, then lexically among equal lengths, with null before everything.
 * So "9:00" sorts before "10:00", where plain compareTo would put "10:00" first.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Helpers;

import java.util.Comparator;

public class StorylinesMedicationTimeComparator implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        if (lhs == null && rhs == null) {
            return 0;
        } else if (lhs == null) {
            return -1;
        } else if (rhs == null) {
            return 1;
        } else {
            int lhsLength = lhs.length();
            int rhsLength = rhs.length();

            if (lhsLength < rhsLength) {
                return -1;
            } else if (lhsLength > rhsLength) {
                return 1;
            } else {
                return lhs.compareTo(rhs);
            }
        }
    }
}
