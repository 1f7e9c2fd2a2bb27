/*
 * Serializable holder for an ingredient's name, id, and strength with its unit, both strings.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import java.io.Serializable;

public class MedicationIngredientJSON implements Serializable{
    public String name;
    public int id;
    public String strength;
    public String strength_unit;
}
