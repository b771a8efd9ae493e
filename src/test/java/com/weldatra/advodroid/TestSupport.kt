/*
 * Shared helpers for the Robolectric tests: starting the stub server, waiting while draining the
 * paused main looper, reading texts from the compose semantics trees, and opening the overflow
 * menu fragment with the state a feed card would set up. Draining matters because, under a paused
 * looper, responses posted from network threads run only when the test idles the looper.
 */
package com.weldatra.advodroid

import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.core.os.bundleOf
import com.weldatra.advodroid.api.model.feed.Feed
import com.weldatra.advodroid.stubs.StubServer
import com.weldatra.advodroid.ui.common.overflowmenu.fragments.BottomSheetOverFlowMenu
import com.weldatra.advodroid.util.Cache
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in where the app's base URL setting points, with fresh data. */
fun startStubServer() = StubServer.start(RuntimeEnvironment.getApplication().getString(R.string.api_base_url))

/**
 * Waits, running what other threads posted to the paused main looper (the HTTP responses that
 * resume view model coroutines), until condition holds.
 */
fun ComposeTestRule.waitFor(condition: () -> Boolean) =
    waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

/**
 * True when at least one node's text matches; with substring set, a partial match counts.
 */
fun ComposeTestRule.shows(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

/** Every text on screen, dialogs included, in the order of the semantics trees. */
fun ComposeTestRule.texts(): List<String> =
    onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

/**
 * Shows a feed card's overflow menu in MainActivity as a card does: the post (when given) cached
 * under feedItemId, signedIn stored as the signed-in user, and the fragment's five arguments.
 */
fun AndroidComposeTestRule<*, MainActivity>.showOverflowMenu(
    feed: Feed?,
    feedItemId: String?,
    signedIn: String
): BottomSheetOverFlowMenu {
    // feedItemId must be non-null whenever a feed is given, or the !! throws.
    feed?.let { Cache.getInstance().feedMap[feedItemId!!] = it }
    // commit writes synchronously, so the user id is stored before the menu is shown.
    activity.getSharedPreferences(StateManager.PREFERENCES, Context.MODE_PRIVATE).edit()
        .putString("user_id", signedIn).commit()
    val menu = BottomSheetOverFlowMenu.newInstance()
    menu.arguments = bundleOf(
        "feed_item_id" to feedItemId, "location" to "channel", "content_channel_id" to "c1",
        "profile_id" to signedIn, "position" to "3"
    )
    // show must run on the UI thread. waitForIdle then lets the fragment transaction and first
    // composition finish before the menu is returned.
    runOnUiThread { menu.show(activity.supportFragmentManager, "overflow") }
    waitForIdle()
    return menu
}
