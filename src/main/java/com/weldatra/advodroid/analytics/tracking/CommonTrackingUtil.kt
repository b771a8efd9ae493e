/*
 * Turns a FeedTrackEvent into one analytics event on the shared BehaviorAnalytics, sent under the
 * event's name.
 */
package com.weldatra.advodroid.analytics.tracking

import com.weldatra.advodroid.analytics.BehaviorAnalytics

/** Sends feed card events, with each of their values, to the analytics service. */
object CommonTrackingUtil {
    @JvmStatic
    fun trackEvent(event: FeedTrackEvent) {
        // Every key is added even when its value is null; is_featured stays null until its setter
        // runs, then goes out as "true" or "false".
        BehaviorAnalytics.getInstance()
            .addKeyValue("source", event.source)
            .addKeyValue("profile_id", event.profileId)
            .addKeyValue("content_id", event.contentId)
            .addKeyValue("snack_stack_content_id", event.snackStackContentId)
            .addKeyValue("position", event.position)
            .addKeyValue("content_channel_id", event.contentChannelId)
            .addKeyValue("content_channel_name", event.contentChannelName)
            .addKeyValue("is_featured", event.is_featured?.toString())
            .build(event.eventName)
    }
}
