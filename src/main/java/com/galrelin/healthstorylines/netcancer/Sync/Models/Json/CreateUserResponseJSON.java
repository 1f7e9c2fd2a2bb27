/*
 * Holds a create-user reply: id, token and cookie lists, medication quest.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import java.util.List;

public class CreateUserResponseJSON {
    public long id;
    public List<String> csrfToken;
    public List<String> cookies;
    public MedicationQuestJSON medication_quest;
}
