package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The current session, {"user": {...}}. A session without a user is not a valid session.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HSSession {
    public User user;

    public User getUser() {
        return user;
    }
}
