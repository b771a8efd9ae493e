/*
 * Runs a tap handler at most once per SINGLE_CLICK_INTERVAL_MS, counted from the last tap it
 * accepted. Each use site keeps its own last-click time in composition state, so separate cards
 * never block each other.
 */
package com.weldatra.advodroid.ui.common

import android.os.SystemClock
import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/** Taps closer together than this count as one, so a double tap opens a card only once. */
const val SINGLE_CLICK_INTERVAL_MS = 500L

/** Like clickable, but a repeat within [SINGLE_CLICK_INTERVAL_MS] of the last accepted click is ignored. */
fun Modifier.clickableSingle(indication: Indication?, onClick: () -> Unit): Modifier = composed {
    // starts one interval back, so that the very first tap always counts
    var lastClickTime by remember { mutableLongStateOf(-SINGLE_CLICK_INTERVAL_MS) }
    clickable(interactionSource = remember { MutableInteractionSource() }, indication = indication) {
        val now = SystemClock.uptimeMillis()
        // A refused tap leaves lastClickTime alone. With taps at 0, 300 and 600 ms, the 300 ms tap
        // is refused and the 600 ms tap is accepted, because it is 600 past the last accepted one.
        if (now - lastClickTime >= SINGLE_CLICK_INTERVAL_MS) {
            lastClickTime = now
            onClick()
        }
    }
}
