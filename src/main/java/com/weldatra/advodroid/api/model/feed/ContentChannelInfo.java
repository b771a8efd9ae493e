/*
 * Holds a channel's id and name, read-only to the app; Gson fills the fields from the channels
 * response.
 */
package com.weldatra.advodroid.api.model.feed;

/** A content channel that a post is in, as the channels API sends it. */
public class ContentChannelInfo {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
