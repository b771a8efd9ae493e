/*
 * Returns a plain explicit intent for MainActivity with no data or flags, which each caller adds
 * itself.
 */
package com.weldatra.advodroid.deeplinking

import android.content.Context
import android.content.Intent
import com.weldatra.advodroid.MainActivity

/** Builds the intents that open app links; the caller sets the link as the intent's data. */
object DeeplinkHandler {
    @JvmStatic
    fun createMainActivityIntent(context: Context): Intent = Intent(context, MainActivity::class.java)
}
