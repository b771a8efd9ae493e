/*
 * Holds the values of one feed card event: its name is fixed when it is built, and the other
 * values can be changed through setters until CommonTrackingUtil reads each through its getter.
 * Values never set stay null.
 */
package com.weldatra.advodroid.analytics.tracking;

/** An analytics event about a feed card, with the card's values; CommonTrackingUtil sends it. */
public class FeedTrackEvent {
    private String source;
    /**
     * The only final field, so an event is always sent under the name it was built with.
     */
    private final String eventName;
    private String profileId;
    private String contentId;
    private String snackStackContentId;
    /**
     * Text, like the other values, because each one is handed to the analytics service as a
     * string.
     */
    private String position;
    private String contentChannelId;
    private String contentChannelName;
    /**
     * Boxed, so an event whose flag was never set sends no value rather than false.
     */
    private Boolean isFeatured;

    public FeedTrackEvent(String source, String eventName, String profileId) {
        this.source = source;
        this.eventName = eventName;
        this.profileId = profileId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getSnackStackContentId() {
        return snackStackContentId;
    }

    public void setSnackStackContentId(String snackStackContentId) {
        this.snackStackContentId = snackStackContentId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getContentChannelId() {
        return contentChannelId;
    }

    public void setContentChannelId(String contentChannelId) {
        this.contentChannelId = contentChannelId;
    }

    public String getContentChannelName() {
        return contentChannelName;
    }

    public void setContentChannelName(String contentChannelName) {
        this.contentChannelName = contentChannelName;
    }

    /**
     * The getter's name gives Kotlin callers the property is_featured.
     */
    public Boolean getIs_featured() {
        return isFeatured;
    }

    /**
     * Takes a primitive, so once set the flag cannot go back to null.
     */
    public void setIs_featured(boolean isFeatured) {
        this.isFeatured = isFeatured;
    }
}
