/*
 * Public-field holder for a theme's navbar color, menu color, color list and id.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

public class ThemeJSON {

    public String navbar_color;
    public String menu_color;
    public String[] colors;
    public int id;
}
