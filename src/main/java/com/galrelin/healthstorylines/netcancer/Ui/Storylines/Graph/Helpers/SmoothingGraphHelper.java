/*
 * Builds a chart LineSet that spreads a list of entries across a fixed grid of points, four per
 * screen column, with every value converted to one unit and scaled into the range 0 to 1000.
 * getLineSet first derives the vertical bounds from getUpperLimit and getLowerLimit, then walks
 * every slot. A slot that getCalculatedPosition maps onto a non-null entry gets a labelled point.
 * A slot between entries is linearly interpolated using getNextValue and getPositionRange, and a
 * slot after the last entry repeats getLastValue; both of these kinds get an empty label. The
 * remaining helpers report whether entry or mood lists hold any non-null item.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph.Helpers;

import android.content.Context;

import com.db.chart.model.LineSet;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPIUnitTools;
import com.galrelin.healthstorylines.netcancer.Ui.CalendarEntryFragment;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.MoodViewDataItem;

import java.util.List;

public class SmoothingGraphHelper {
    public static final int LOWER_LIMIT = 0;
    public static final int UPPER_LIMIT = 1000;
    /**
     * Span of the projected scale; with UPPER_LIMIT at 1000, a value lying within the computed
     * bounds projects into 0 to 1000.
     */
    public static final int LIMIT_RANGE = Math.abs(UPPER_LIMIT);
    /**
     * Label given to interpolated and trailing points, which stand for no entry of their own.
     */
    public static final String INVISIBLE_DOT = "";

    /**
     * Slots per column: slots with i%4 of 1, 2 and 3 map to three consecutive entries, and slots
     * with i%4 of 0 are in-between slots that repeat the previous position.
     */
    private static final int POINTS_PER_COLUMNS = 4;

    /**
     * Unit-enum overload; a null unit becomes a null string, so the main overload returns null.
     */
    public static LineSet getLineSet(final Context context, final List<Entry> entries, final HSAPIUnitTools.UNITS unit) {
        String val = null;
        if (unit != null) {
            val = unit.getValue();
        }
        return getLineSet(context, entries, val);
    }

    public static LineSet getLineSet(final Context context, final List<Entry> entries, final String unit) {
        // Any missing input yields no LineSet at all rather than an empty one.
        if (context == null || entries == null || entries.isEmpty() || unit == null) {
            return null;
        }
        final int columns = CalendarEntryFragment.calculateNumberOfColumns(context);

        final float upper = getUpperLimit(entries, unit);
        final float lower = getLowerLimit(entries, unit);
        final float valueRange = upper - lower;

        // One slot more than four per column. The last slot, index 4×columns, maps to position
        // 3×columns−1, so entries is read at positions 0 through 3×columns−1 and is expected to
        // hold that many items, nulls allowed.
        final int size = columns * POINTS_PER_COLUMNS + 1;
        String[] labels = new String[size];
        float[] values = new float[size];

        double value;
        float currentValue;
        int currentPosition;
        // Seeds the interpolation with the first non-null value. Slot 0 (position −1) and any
        // leading null slots therefore stay flat at that value, because currentValue equals
        // nextValue.
        float nextValue = getNextValue(0, entries, unit);
        currentValue = nextValue;
        int index = 0;
        for (int i = 0; i < size; i++) {
            currentPosition = getCalculatedPosition(i);

            if (isAtEntry(i) && entries.get(currentPosition) != null) {
                // Unrounded here so the point sits at its exact value; the label rounds
                // separately.
                value = convertUnit(entries.get(currentPosition), unit, false);
                currentValue = (float) value;
                labels[i] = getLabel(unit, value, currentValue);
                values[i] = getProjectedValue(lower, valueRange, currentValue);
                // The next interpolation target is the first non-null entry after this one, and
                // index remembers the slot the line starts from.
                nextValue = getNextValue(currentPosition + 1, entries, unit);
                index = i;
            } else if (hasNextPoint(i, entries)) {
                // Straight line from the last drawn entry to the next one. Example: entry 10 at
                // slot 1, a null at slot 2 and entry 16 at slot 3 give a range of 2, so slot 2
                // gets (16−10)/2×1+10 = 13.
                float projectedValue = (nextValue - currentValue) / getPositionRange(index, entries) * (i - index) + currentValue;
                labels[i] = INVISIBLE_DOT;
                values[i] = getProjectedValue(lower, valueRange, projectedValue);
            } else {
                labels[i] = INVISIBLE_DOT;
                // Past the last non-null entry, the line stays flat at that entry's value.
                values[i] = getProjectedValue(lower, valueRange, (float) getLastValue(entries, unit));
            }
        }
        return new LineSet(labels, values);
    }

    /**
     * True for the three slots in each group of four that correspond to an entry; multiples of
     * four are in-between slots.
     */
    private static boolean isAtEntry(int i) {
        return i % POINTS_PER_COLUMNS == 1 || i % POINTS_PER_COLUMNS == 2 || i % POINTS_PER_COLUMNS == 3;
    }

    /**
     * Feet are shown as feet and inches. For example, 5.96 gives 5 feet and round(11.52) = 12
     * inches, which rolls over to 6' with no inches part. Other units show the rounded value.
     */
    private static String getLabel(String unit, double value, float currentValue) {
        if (unit.equalsIgnoreCase(HSAPIUnitTools.UNITS.FT.getDisplayValue())) {
            int feet = (int) currentValue;
            int inches = Math.round(12 * (currentValue - feet));
            if (inches == 12) {
                feet++;
                inches = 0;
            }
            if (inches != 0) {
                return feet + "'" + inches + "\"";
            } else {
                return feet + "'";
            }
        } else {
            return Double.toString(HSAPIUnitTools.round(value));
        }
    }

    /**
     * Counts slots from index up to, but not including, the next entry slot that holds a non-null
     * entry; this count is the interpolation divisor. If no such slot follows, it counts to the
     * end of the list.
     */
    public static int getPositionRange(int index, List<Entry> entries) {
        if (entries == null) {
            return 0;
        }
        int range = 0;
        for (int i = index; getCalculatedPosition(i) < entries.size(); i++) {
            int currentPosition = getCalculatedPosition(i);
            if (isAtEntry(i) && i != index && entries.get(currentPosition) != null) return range;
            range++;
        }
        return range;
    }

    /**
     * Scans the slots after index for an entry slot whose entry is non-null; entries must not be
     * null here.
     */
    public static boolean hasNextPoint(int index, List<Entry> entries) {
        int i = index + 1;
        while (getCalculatedPosition(i) < entries.size()) {
            if (isAtEntry(i) && entries.get(getCalculatedPosition(i)) != null) {
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Maps a slot index to a list position by subtracting one per completed group of four: 0→−1,
     * 1→0, 3→2, 4→2, 5→3.
     */
    public static int getCalculatedPosition(int i) {
        return i - i / POINTS_PER_COLUMNS - 1;
    }

    /**
     * True when at least one entry is non-null.
     */
    public static boolean hasValues(List<Entry> entries) {
        if (entries == null) {
            return false;
        }
        for (Entry entry : entries) {
            if (entry != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any inner group contains a non-null item.
     */
    public static boolean hasContent(List<List<MoodViewDataItem>> moodEntries) {
        if (moodEntries == null) {
            return false;
        }
        for (List<MoodViewDataItem> entryGroup : moodEntries) {
            for (MoodViewDataItem entry : entryGroup) {
                if (entry != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the latest entry converted to the desired unit
     *
     * @param entries the entries to be searched on
     * @param unit    a unit to be used for the converted returning value
     * @return the converted value or 0 if no value is found
     */
    public static double getLastValue(List<Entry> entries, String unit) {
        // Scans from the end so trailing nulls are skipped; the two-argument convertUnit rounds
        // the result.
        if (entries == null || unit == null) {
            return 0;
        }
        Entry entry;
        for (int i = entries.size() - 1; i >= 0; i--) {
            entry = entries.get(i);
            if (entry != null) {
                return convertUnit(entry, unit);
            }
        }
        return 0;
    }

    /**
     * Scales value into 0 to 1000 relative to lower. Example: lower 9 and upper 22 give a range of
     * 13, so 10 maps to 1/13×1000 ≈ 76.9. A zero range, as when every value is zero, maps
     * everything to 0.
     */
    public static float getProjectedValue(float lower, float valueRange, float value) {
        if (valueRange == 0) {
            return 0;
        }
        return (value - lower) / valueRange * LIMIT_RANGE;
    }

    /**
     * index is a list position, not a slot. Returns the first non-null entry from there, rounded,
     * or 0 when none remains.
     */
    public static float getNextValue(int index, List<Entry> entries, String unit) {
        if (entries == null || unit == null) {
            return 0;
        }
        int size = entries.size();
        for (int i = index; i < size; i++) {
            Entry entry = entries.get(i);
            if (entry != null) {
                return (float) convertUnit(entry, unit);
            }
        }
        return 0;
    }

    public static float getUpperLimit(List<Entry> entries, HSAPIUnitTools.UNITS unit) {
        String val = null;
        if (unit != null) {
            val = unit.getValue();
        }
        return getUpperLimit(entries, val);
    }

    /**
     * Falls back to 1000 when there is nothing to measure.
     */
    public static float getUpperLimit(List<Entry> entries, String unit) {
        if (entries == null || unit == null) {
            return UPPER_LIMIT;
        }
        Double value = null;
        for (Entry entry : entries) {
            if (entry != null) {
                double val = convertUnit(entry, unit);
                if (value == null || val > value) {
                    value = val;
                }
            }
        }
        if (value == null) {
            return UPPER_LIMIT;
        }
        // Example: a maximum of 20 gives 22, and a maximum of −10 gives −9; a maximum of 0 stays
        // 0.
        float floatValue = value.floatValue();
        // Making sure that the max is bigger than the highest value
        return floatValue * (floatValue < 0 ? 0.9f : 1.1f);
    }

    public static float getLowerLimit(List<Entry> entries, HSAPIUnitTools.UNITS unit) {
        String val = null;
        if (unit != null) {
            val = unit.getValue();
        }
        return getLowerLimit(entries, val);
    }

    /**
     * Falls back to 0 when there is nothing to measure.
     */
    public static float getLowerLimit(List<Entry> entries, String unit) {
        if (entries == null || unit == null) {
            return LOWER_LIMIT;
        }
        Double value = null;
        for (Entry entry : entries) {
            if (entry != null) {
                double val = convertUnit(entry, unit);
                if (value == null || val < value) {
                    value = val;
                }
            }
        }
        if (value == null) {
            return LOWER_LIMIT;
        }
        // Example: a minimum of 10 gives 9, and a minimum of −10 gives −11.
        float floatValue = value.floatValue();
        // Making sure that the lower is smaller than the smallest value
        return floatValue * (floatValue > 0 ? 0.9f : 1.1f);
    }

    /**
     * Returns null for a null entry; otherwise passes the entry's own unit and value to
     * HSAPIUnitTools for a string form.
     */
    public static String convertInString(Entry entry, String desiredUnit) {
        if (entry == null) {
            return null;
        }
        return HSAPIUnitTools.convertInString(entry.getUnit(), desiredUnit, entry.getValue());
    }

    @Deprecated
    public static double convertUnit(Entry entry, String desiredUnit) {
        // Always rounds the result.
        return convertUnit(entry, desiredUnit, true);
    }

    public static double convertUnit(Entry entry, String desiredUnit, boolean round) {
        if (entry == null) {
            return 0;
        }
        String unit = entry.getUnit();
        double value = entry.getValue();
        // Matching units, ignoring case, skip conversion entirely; otherwise HSAPIUnitTools
        // converts from the entry's unit to desiredUnit.
        if (desiredUnit != null && desiredUnit.equalsIgnoreCase(unit)) {
            if (round) {
                return HSAPIUnitTools.round(value);
            } else {
                return value;
            }
        }
        double convertedValue = HSAPIUnitTools.convertInDouble(unit, desiredUnit, value, round);
        return convertedValue;
    }
}
