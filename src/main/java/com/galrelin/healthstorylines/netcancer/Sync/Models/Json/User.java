package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The signed-in user of a session. A missing image_id binds as 0, which means the user has no
 * profile image.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
    public long id;
    public String first_name;
    public long image_id;

    public long getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public long getImage_id() {
        return image_id;
    }
}
