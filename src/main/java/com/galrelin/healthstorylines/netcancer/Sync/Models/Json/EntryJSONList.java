/*
 * Typed list, so a JSON array of entries binds to EntryJSON elements.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class EntryJSONList extends ArrayList<EntryJSON> {
}
