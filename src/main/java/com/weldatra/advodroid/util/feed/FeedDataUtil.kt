/*
 * Returns a post's like count, treating missing attributes or a null count as 0.
 */
package com.weldatra.advodroid.util.feed

import com.weldatra.advodroid.api.model.feed.Feed

/** Reads a post's values that its attributes may lack. */
object FeedDataUtil {
    @JvmStatic
    fun getLikeCount(feed: Feed): Int = feed.attributes?.likeCount ?: 0
}
