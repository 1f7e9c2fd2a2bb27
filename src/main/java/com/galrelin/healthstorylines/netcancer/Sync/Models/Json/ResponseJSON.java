/*
 * Carries one response, with its nested entries, between JSON and the local Response table,
 * ignoring unknown JSON keys. convertToResponse builds a SYNCED Response from server data, storing
 * the id as the remote id and linking each converted entry to it. fromResponse goes the other way,
 * building a ResponseJSON and EntryJSONList from a local Response. toString prints the main fields
 * and every entry for logs.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.TableEntry;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseJSON {
    public long id;
    public long quest_id;
    public long conversation_id;
    public boolean is_visible;
    public String measured_at;
    public String created_at;
    public long user_id;
    public long healthy_moment_id;
    public EntryJSONList entries;

    public void setId(long id) { this.id = id; }

    public long getId() {return id;}

    public void setEntries(EntryJSONList entries) { this.entries = entries; }

    public EntryJSONList getEntries() { return entries; }

    public void setQuest_id(long quest_id) { this.quest_id = quest_id; }

    public long getQuest_id() { return quest_id; }

    public void setIs_visible(boolean is_visible) { this.is_visible = is_visible; }

    public boolean getIs_visible() { return is_visible; }

    public void setMeasured_at(String measured_at) { this.measured_at = measured_at; }

    public String getMeasured_at() { return measured_at; }

    public String getCreated_at() { return created_at; }

    public void setCreated_at(String created_at) { this.created_at = created_at; }

    public long getConversation_id() { return conversation_id; }

    public void setConversation_id(long conversation_id) { this.conversation_id = conversation_id; }

    public long getUser_id() { return user_id; }

    public void setUser_id(long user_id) { this.user_id = user_id; }

    public long getHealthy_moment_id() { return healthy_moment_id; }

    public void setHealthy_moment_id(long healthy_moment_id) { this.healthy_moment_id = healthy_moment_id; }

    /**
     * Each entry is followed by ", ", so two entries print as "a, b, " with a trailing separator.
     * A null list prints nothing between "entries:" and "measured_at:".
     */
    public String toString() {
        String str = "";
        if (null != entries) {
            for (EntryJSON entry: entries) {
                str += entry + ", ";
            }
        }
        return "Response quest_id: " + quest_id + " is_visible: " + is_visible +
                " entries: " + str + " measured_at: " + measured_at + " healthy_moment_id " + healthy_moment_id;
    }

    /**
     * Builds a new Response marked SYNCED, storing this object's id as the remote id and quest_id
     * as the quest's remote id.
     */
    public Response convertToResponse() {
        Response response = new Response();
        response.setStatus(TableEntry.STATUS.SYNCED);
        response
                .setRemote_id(id)
                .setQuest_remote_id(quest_id)
                .setIs_visible(is_visible)
                .setMeasured_at(measured_at)
                .setCreated_at(created_at)
                .setConversation_id(conversation_id)
                .setUser_id(user_id)
                .setHealthy_moment_id(healthy_moment_id);

        if (null != entries) {
            for (EntryJSON entry : entries) {
                Entry newEntry = entry.convertToEntry();
                // Set after convertToEntry, so each entry points at this response's server id
                // whatever the entry JSON held.
                newEntry.setResponse_remote_id(id);
                response.addEntry(newEntry);
            }
        }

        return response;
    }

    /**
     * The id comes from src.getId(), while conversation_id and user_id are not copied and stay 0.
     * src.getEntries() is iterated directly, so it must not be null; an empty list yields an empty
     * EntryJSONList.
     */
    public static ResponseJSON fromResponse(Response src) {
        ResponseJSON dest = new ResponseJSON();
        dest.setId(src.getId());
        dest.setQuest_id(src.getQuest_remote_id());
        dest.setIs_visible(src.isIs_visible());
        dest.setMeasured_at(src.getMeasured_at());
        dest.setCreated_at(src.getCreated_at());
        dest.setHealthy_moment_id(src.getHealthy_moment_id());

        List<Entry> entries = src.getEntries();
        EntryJSONList entryJSONList = new EntryJSONList();
        for (Entry entry : entries) {
            entryJSONList.add(EntryJSON.fromEntry(entry));
        }

        dest.setEntries(entryJSONList);
        return dest;
    }
}
