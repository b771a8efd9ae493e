/*
 * Keeps the application context from init, so that getUserId can read the session preferences
 * anywhere without a context argument.
 */
package com.weldatra.advodroid

import android.content.Context

/**
 * Sign-in stand-in: the real sign-in service is outside this code. The signed-in user is the one
 * user id stored under "user_id" in the "session" preferences; none is stored until sign-in writes it.
 */
object StateManager {
    const val PREFERENCES = "session"
    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * Throws if init has not run, since the context is lateinit.
     */
    @JvmStatic
    fun getUserId(): String? = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("user_id", null)
}
