/*
 * Holds one process-wide Cache whose feedMap lets screens pass posts to each other by feed item
 * id.
 */
package com.weldatra.advodroid.util

import com.weldatra.advodroid.api.model.feed.Feed

/** In-memory data shared by screens: the feed cards put each shown post here by its feed item id. */
class Cache private constructor() {
    /**
     * A ConcurrentHashMap allows reads and writes from several threads at once.
     */
    val feedMap: MutableMap<String, Feed> = java.util.concurrent.ConcurrentHashMap()

    companion object {
        private val instance = Cache()

        @JvmStatic
        fun getInstance() = instance
    }
}
