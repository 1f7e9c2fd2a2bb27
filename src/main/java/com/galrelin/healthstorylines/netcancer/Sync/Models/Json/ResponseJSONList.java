/*
 * A typed ArrayList of ResponseJSON, so a JSON array of responses deserializes straight into it,
 * with unknown keys ignored.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseJSONList extends ArrayList<ResponseJSON> {
}
