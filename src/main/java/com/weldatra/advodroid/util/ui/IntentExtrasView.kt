/*
 * Replaces an activity's content with one padded TextView: the title, then each intent extra as
 * key: value.
 */
package com.weldatra.advodroid.util.ui

import android.app.Activity
import android.widget.TextView

/** The plainest screen: the title and each value that the activity was handed, a line each. */
fun Activity.showIntentExtras(title: String) {
    val extras = intent.extras
    // Sorted keys keep the order stable; with no extras, only the title shows.
    val lines = extras?.keySet()?.sorted()?.map { "$it: ${extras.getString(it)}" }.orEmpty()
    setContentView(TextView(this).apply {
        text = (listOf(title) + lines).joinToString("\n")
        setPadding(48, 48, 48, 48)
    })
}
