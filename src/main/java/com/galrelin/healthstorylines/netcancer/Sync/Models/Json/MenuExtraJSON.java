/*
 * Holds one extra menu item's id, icon string and title.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

public class MenuExtraJSON {
    public int id;
    public String icon;
    public String title;
}
