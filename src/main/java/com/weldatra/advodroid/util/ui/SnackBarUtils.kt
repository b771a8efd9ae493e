/*
 * Finds the Activity behind a possibly wrapped Context and shows a Snackbar on its content view.
 */
package com.weldatra.advodroid.util.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import com.google.android.material.snackbar.Snackbar

/** Shows messages as a material Snackbar on the activity that a context belongs to. */
object SnackBarUtils {
    /** duration is a Snackbar length (0 is LENGTH_LONG); nothing shows without an activity. */
    @JvmStatic
    fun showSnackBar(context: Context, text: String, duration: Int) {
        var current: Context? = context
        // Unwraps ContextWrapper layers until an Activity appears. An application context or any
        // other non-activity ends the loop, and the call then shows nothing.
        while (current is ContextWrapper && current !is Activity) current = current.baseContext
        val activity = current as? Activity ?: return
        val content = activity.findViewById<View>(android.R.id.content) ?: return
        Snackbar.make(content, text, duration).show()
    }
}
