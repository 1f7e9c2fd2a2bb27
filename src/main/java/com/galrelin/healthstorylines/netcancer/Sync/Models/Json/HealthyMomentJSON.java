/*
 * Holds a healthy moment read from JSON: its id, creation time, a maximum objective count and its
 * list of quests, plus a check that the data is usable.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class HealthyMomentJSON {

	public long id;
	public String created_at;
	public int max_objectives;

	public HealthyMomentQuestJSONList healthy_moments_quests;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public int getMax_objectives() {
		return max_objectives;
	}

	public void setMax_objectives(int max_objectives) {
		this.max_objectives = max_objectives;
	}

	public HealthyMomentQuestJSONList getHealthy_moments_quests() {
		return healthy_moments_quests;
	}

	public void setHealthy_moments_quests(HealthyMomentQuestJSONList healthy_moments_quests) {
		this.healthy_moments_quests = healthy_moments_quests;
	}

	@Override
	public String toString() {
		// Quests print through the list's own toString, or as "null" when the list is absent.
		return "HealthyMoment id " + id + " created_at " + created_at + " max_objective " + max_objectives
				+ " Quests [" + healthy_moments_quests + "]";
	}

	//Convenience method
	public boolean isValid() {
		// Valid only with at least one quest and a nonzero max_objectives: two quests with
		// max_objectives 0 fail, one quest with 3 passes. Null is tested before isEmpty so that a
		// missing list returns false instead of throwing.
		if (this.healthy_moments_quests == null) return false;
		if (this.healthy_moments_quests.isEmpty()) return false;
		if (this.max_objectives == 0) return false;
		return true;
	}
}
