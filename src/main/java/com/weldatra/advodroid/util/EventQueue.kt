/*
 * Debounces screen-opening taps per event type, storing when each type was last accepted on the
 * elapsed-realtime clock. The instance Hilt builds registers itself in the companion, so code
 * without injection reaches the same queue through getInstance.
 */
package com.weldatra.advodroid.util

import android.os.SystemClock
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Guards taps that open screens: of two taps of one kind within INTERVAL_MS, the second is refused,
 * so a double tap opens one screen.
 */
@Singleton
class EventQueue @Inject constructor() {
    private val lastEventTimes = HashMap<String, Long>()

    init {
        instance = this
    }

    /** True, and the tap is taken, when no tap of this kind was taken within the interval. */
    @Synchronized
    fun isEventQueueReady(eventType: String): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastEventTimes[eventType]
        // For example, menu taps at 1000, 1800 and 2000 ms: the first is accepted, the second is
        // refused and leaves 1000 stored, and the third is accepted.
        if (last != null && now - last < INTERVAL_MS) return false
        lastEventTimes[eventType] = now
        return true
    }

    companion object {
        const val MENU_EVENT = "menu_event"
        const val LIKES_EVENT = "likes_event"
        const val INTERVAL_MS = 1000L

        // the app's singleton once Hilt has made it; each new app process starts a new queue
        @Volatile
        private var instance: EventQueue? = null

        @JvmStatic
        fun getInstance(): EventQueue = instance ?: EventQueue()
    }
}
