/*
 * Serializable holder for a medication's id, names and ingredient list, whose element type is
 * Serializable too.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import java.io.Serializable;
import java.util.List;

public class MedicationJSON implements Serializable{
    public int id;
    public String name;
    public String display_name;
    public List<MedicationIngredientJSON> medication_ingredients;
}
