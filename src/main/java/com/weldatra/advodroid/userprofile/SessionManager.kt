/*
 * Reads the session's last feed id, position and profile id as strings from the app's private
 * StateManager.PREFERENCES file.
 */
package com.weldatra.advodroid.userprofile

import android.content.Context
import com.weldatra.advodroid.StateManager

/** The feed position that the session last showed, read from the session preferences. */
object SessionManager {
    @JvmStatic
    fun getFeedId(context: Context?): String? = read(context, "feed_id")

    @JvmStatic
    fun getPosition(context: Context?): String? = read(context, "position")

    @JvmStatic
    fun getProfileId(context: Context?): String? = read(context, "profile_id")

    /**
     * A null context or a missing key gives null.
     */
    private fun read(context: Context?, key: String) =
        context?.getSharedPreferences(StateManager.PREFERENCES, Context.MODE_PRIVATE)?.getString(key, null)
}
