/*
 * Reads a reply's has_new_polls flag; the isHas_new_polls getter maps to that same key, and a
 * missing flag reads as false.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class HasNewPollsJSON {

    public boolean has_new_polls;

    public boolean isHas_new_polls() {
        return has_new_polls;
    }

    public void setHas_new_polls(boolean has_new_polls) {
        this.has_new_polls = has_new_polls;
    }
}
