package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A quest's category. Only its name is kept.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryJSON {
    public String name;

    public String getName() {
        return name;
    }
}
