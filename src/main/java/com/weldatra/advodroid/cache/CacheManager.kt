/*
 * One app-wide instance holds the chosen channel id; volatile, so a write on one thread is seen on
 * others.
 */
package com.weldatra.advodroid.cache

import javax.inject.Inject
import javax.inject.Singleton

/** App-wide cached choices; channelCache holds the channel that the feed is showing. */
@Singleton
class CacheManager @Inject constructor() {
    val channelCache = ChannelCache()

    class ChannelCache {
        @Volatile
        var channelSelectedId: String? = null
    }
}
