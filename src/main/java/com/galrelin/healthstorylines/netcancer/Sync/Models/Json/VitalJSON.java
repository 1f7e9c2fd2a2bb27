/*
 * Public-field holder for a vital's id, names, storage unit and an array of units.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

public class VitalJSON {

    public int id;
    public String name;
    public String display_name;
    public String storage_unit;
    public String[] units;
}
