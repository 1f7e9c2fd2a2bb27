/*
 * Serializable holder for a condition's name, id and diagnosis date string.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import java.io.Serializable;

public class ConditionJSON implements Serializable{
    public String name;
    public int id;
    public String date_of_diagnosis;
}
