package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Element of TutorialJSONList. No code reads a tutorial's fields, so none are declared.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TutorialJSON {
}
