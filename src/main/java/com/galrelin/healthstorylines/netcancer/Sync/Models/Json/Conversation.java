package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One conversation of the conversations list. Only the unread count is kept.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Conversation {
    public int unread_count;

    public int getUnread_count() {
        return unread_count;
    }
}
