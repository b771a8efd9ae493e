/*
 * Routes all analytics through one shared instance whose methods lock on it; an event's values
 * live there from addKeyValue until build logs and empties them.
 */
package com.weldatra.advodroid.analytics

import android.util.Log

/**
 * Analytics stand-in: the analytics service is outside this code, so each event is written to the
 * log (tag "BehaviorAnalytics") as its name and its values. Values are collected with addKeyValue
 * and sent, then cleared, by build.
 */
class BehaviorAnalytics private constructor() {
    /**
     * Keeps insertion order, so the log lists values in the order they were added.
     */
    private val values = LinkedHashMap<String, String?>()

    @Synchronized
    fun addKeyValue(key: String, value: String?): BehaviorAnalytics = apply { values[key] = value }

    @Synchronized
    fun build(eventName: String) {
        Log.i(TAG, "$eventName $values")
        values.clear()
    }

    companion object {
        const val TAG = "BehaviorAnalytics"
        private val instance = BehaviorAnalytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
