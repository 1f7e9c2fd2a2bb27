/*
 * Typed list, so a JSON array of messages binds to HSMessage elements.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class HSMessageList extends ArrayList<HSMessage> {
    private String pubNubChannel;

}
