/*
 * Wraps a reply whose messages property holds the message list; Jackson fills it through
 * setMessages and skips every other property.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversationWithMessages {
    private HSMessageList messages;

    public void setMessages(HSMessageList messages) {
        this.messages = messages;
    }

    public HSMessageList getMessages() {
        return messages;
    }
}
