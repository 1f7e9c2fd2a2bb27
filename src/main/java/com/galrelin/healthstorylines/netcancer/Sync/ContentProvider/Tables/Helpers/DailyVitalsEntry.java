/*
 * Builds an Entry for one vital reading: it copies the objective's remote id, the value and both
 * units, and tags the entry with the VitalEntry type. obj must be non-null because its remote id
 * is read at once.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Helpers;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;

public class DailyVitalsEntry extends Entry {

    public static final String VITAL_ENTRY = "VitalEntry";

    public DailyVitalsEntry(Objective obj, double value, String unit, String originalUnit) {
        setObjective_remote_id(obj.getRemote_id());
        setUnit(unit);
        setOriginal_unit(originalUnit);
        setValue(value);
        setType(VITAL_ENTRY);
    }

}
