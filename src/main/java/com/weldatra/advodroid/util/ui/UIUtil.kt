/*
 * Defers a block until a Lifecycle reaches STARTED, using a one-shot observer.
 */
package com.weldatra.advodroid.util.ui

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/** Helpers for work that must wait for a screen's lifecycle. */
object UIUtil {
    /** Runs block once the lifecycle is started: at once when it already is, else at its start. */
    @JvmStatic
    fun executeOnVisibleLifeCycle(lifecycle: Lifecycle, block: () -> Unit) {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                // The observer removes itself first, so the block runs on the first start only and
                // not again after a stop and restart.
                lifecycle.removeObserver(this)
                block()
            }
        })
    }
}
