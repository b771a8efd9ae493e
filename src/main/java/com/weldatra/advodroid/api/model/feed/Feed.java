/*
 * Holds a feed post as fixed values: every field is final and set once by the constructor, and
 * there are no setters. Its attributes are a separate object that SubmitContentActivity reads with
 * a null check when it hands the post on.
 */
package com.weldatra.advodroid.api.model.feed;

/**
 * A post of the feed, as the feed cards hold it in Cache.feedMap: id is its content id,
 * feedItemId its place in the feed. attributes may be missing.
 */
public class Feed {
    private final String id;
    private final String feedItemId;
    /**
     * A primitive, so a post is always either featured or not, never unknown.
     */
    private final boolean isFeatured;
    private final Attributes attributes;

    public Feed(String id, String feedItemId, boolean isFeatured, Attributes attributes) {
        this.id = id;
        this.feedItemId = feedItemId;
        this.isFeatured = isFeatured;
        this.attributes = attributes;
    }

    public String getId() {
        return id;
    }

    public String getFeedItemId() {
        return feedItemId;
    }

    public boolean isFeatured() {
        return isFeatured;
    }

    /**
     * Can return null, so callers check before reading the attributes id.
     */
    public Attributes getAttributes() {
        return attributes;
    }

    /** The post's own data: its attributes id, its author and how many liked it. */
    public static class Attributes {
        private final String id;
        private final String authorId;
        private final int likeCount;

        public Attributes(String id, String authorId, int likeCount) {
            this.id = id;
            this.authorId = authorId;
            this.likeCount = likeCount;
        }

        public String getId() {
            return id;
        }

        public String getAuthorId() {
            return authorId;
        }

        public int getLikeCount() {
            return likeCount;
        }
    }
}
