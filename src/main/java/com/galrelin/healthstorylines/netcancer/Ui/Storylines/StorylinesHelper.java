package com.galrelin.healthstorylines.netcancer.Ui.Storylines;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPIUnitTools;

import java.util.List;

public class StorylinesHelper {

    /**
     * Returns average value of entries.
     * @param   entries     List of entries to take from.
     * @return  Average value.
     */
    public static double getAverageValue(List<Entry> entries) {
        return getAverageValue(entries, null);
    }

    /**
     * Null entries are skipped in both the sum and the count, so values 2, null, 4 give 3. A null
     * or empty list gives 0. A list of only nulls gives NaN, since 0.0 / 0 is NaN.
     */
    public static double getAverageValue(List<Entry> entries, String unit) {
        double sumValue = 0;

        if(entries!=null && !entries.isEmpty()) {
            int count = 0;
            String originalUnit = null;
            for(Entry e: entries) {
                if(e!=null) {
                    count++;
                    sumValue += e.getValue();
                    if(count==1) {
                        originalUnit = e.getUnit();
                    }
                }
            }
            sumValue = sumValue / count;

            // The first non-null entry's unit is taken as the unit of the whole average.
            if(unit!=null && !unit.isEmpty()) {
                // Convert unit. All entries should be already in the same unit.

                return HSAPIUnitTools.convertInDouble(originalUnit, unit, sumValue);
            }
        }
        return sumValue;
    }

    /**
     * Returns the shadowless icons rather than those MoodView draws. Empty maps to neutral.
     */
    public static Drawable getDrawable(MoodView.Mood mood, Context context) {
        switch (mood) {
            case positive:
                return ContextCompat.getDrawable(context, R.drawable.positive_mood_no_shadow);
            case negative:
                return ContextCompat.getDrawable(context, R.drawable.negative_mood_no_shadow);
            default:
                return ContextCompat.getDrawable(context, R.drawable.neutral_mood_no_shadow);
        }
    }
}
