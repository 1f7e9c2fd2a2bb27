/*
 * Holds one chat message read from JSON: its text, the sender's name and email, a thumbnail image
 * string, a creation time string, and a PubNub channel and conversation id. The fields are
 * private, so Jackson reads and writes them only through the getters and setters, whose names give
 * the JSON keys. Any JSON property without a setter is skipped.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class HSMessage {
    private int id;
    private String message;
    private String from_user_email;
    private String thumbnail_image_data;
    private String created_at;
    private String from_user_name;
    /**
     * Bound under the camel-case key pubNubChannel, unlike the underscore keys above.
     */
    private String pubNubChannel;
    /**
     * Primitive int, so a message with no conversation id reads as 0.
     */
    private int pubNubConversationId;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setFrom_user_email(String from_user_email) {
        this.from_user_email = from_user_email;
    }

    public String getFrom_user_email() {
        return from_user_email;
    }

    public void setThumbnail_image_data(String thumbnail_image_data) {
        this.thumbnail_image_data = thumbnail_image_data;
    }

    public String getThumbnail_image_data() {
        return thumbnail_image_data;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setFrom_user_name(String from_user_name) {
        this.from_user_name = from_user_name;
    }

    public String getFrom_user_name() {
        return from_user_name;
    }

    public void setPubNubChannel(String pubNubChannel) { this.pubNubChannel = pubNubChannel; }

    public String getPubNubChannel() { return pubNubChannel; }

    public void setPubNubConversationId(int pubNubConversationId) {
        this.pubNubConversationId = pubNubConversationId;
    }

    public int getPubNubConversationId() {
        return pubNubConversationId;
    }

    @Override
    public String toString() {
        // Prints every field, including the whole thumbnail string, under a "Conversation" label.
        return "Conversation: id = " + id + " from_user_email = " + from_user_email + " thumbnail_image_data = " + thumbnail_image_data +
                " created_at = " + created_at + " from_user_name = " + from_user_name + " message = " + message + " channel "
                + pubNubChannel + " conversation " + pubNubConversationId;
    }

}
