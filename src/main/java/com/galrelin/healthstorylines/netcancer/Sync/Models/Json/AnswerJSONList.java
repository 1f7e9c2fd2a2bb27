/*
 * Typed list, so a JSON array of answers binds to AnswerJSON elements.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnswerJSONList extends ArrayList<AnswerJSON> {

}
