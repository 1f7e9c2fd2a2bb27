/*
 * Entry subtype tagged with the SymptomEntry type. One constructor also links the entry to an
 * objective's remote id and stores a numeric value.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Native;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;

public class SymptomEntry extends Entry
{
    public static final String TYPE = "SymptomEntry";

    public SymptomEntry(Objective objective, int value)
    {
        setType(TYPE);
        // objective must be non-null, because its remote id is read here.
        setObjective_remote_id(objective.getRemote_id());
        setValue(value);
    }

    public SymptomEntry()
    {
        setType(TYPE);
    }
}
