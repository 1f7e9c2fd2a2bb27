/*
 * Typed list of quests whose toString joins the quests' own text.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class HealthyMomentQuestJSONList extends ArrayList<HealthyMomentQuestJSON> {
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		// Each item is followed by ", ", so two items print as "a, b, " and an empty list prints
		// as an empty string.
		for (HealthyMomentQuestJSON moment_quest : this) {
			str.append(moment_quest.toString())
					.append(", ");
		}
		return str.toString();
	}
}
