/*
 * Typed list of Long values read from a JSON number array.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class LongListJSON extends ArrayList<Long> {
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		// Every element must be non-null, since toString is called on each; the values 3 and 7
		// print as "3, 7, ".
		for (Long moment_quest : this) {
			str.append(moment_quest.toString())
					.append(", ");
		}
		return str.toString();
	}

}
