/*
 * Typed list, so a JSON array binds to Conversation elements.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import java.util.ArrayList;

public class ConversationList extends ArrayList<Conversation> {

}
