/*
 * Entry subtype whose only behavior is tagging itself with the TextEntry type string.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Native;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;

public class TextEntry extends Entry
{
    public static final String TYPE = "TextEntry";

    public TextEntry()
    {
        setType(TYPE);
    }
}
