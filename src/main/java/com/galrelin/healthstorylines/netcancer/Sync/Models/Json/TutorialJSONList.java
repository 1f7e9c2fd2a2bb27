/*
 * Typed list of TutorialJSON items; the annotation makes Jackson ignore unknown properties when
 * reading it.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TutorialJSONList extends ArrayList<TutorialJSON>
{
}
