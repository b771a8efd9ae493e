/*
 * Drives the feed card's bottom-sheet overflow menu inside MainActivity under Robolectric and
 * checks what each tap leads to: the intent it starts, the analytics line it logs, the snackbar it
 * shows and, for reports, the flag that StubServer keeps in memory. Each test opens the menu
 * through showMenu, waits for the composed text, clicks nodes, then takes the next started
 * activity from the application shadow or filters the log lines under the analytics tag.
 * EventQueue refuses a second tap of one kind within its interval, so a test that taps again first
 * advances the main looper by EventQueue.INTERVAL_MS. Private menu members that no tap reaches are
 * called by reflection.
 */
package com.weldatra.advodroid.ui.common.overflowmenu

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.weldatra.advodroid.ApplicationConstants
import com.weldatra.advodroid.MainActivity
import com.weldatra.advodroid.analytics.BehaviorAnalytics
import com.weldatra.advodroid.api.model.ReactionsResponse
import com.weldatra.advodroid.api.model.feed.Feed
import com.weldatra.advodroid.cache.CacheManager
import com.weldatra.advodroid.contentlists.ContentListActivity
import com.weldatra.advodroid.events.ShareDialogEvent
import com.weldatra.advodroid.showOverflowMenu
import com.weldatra.advodroid.shows
import com.weldatra.advodroid.startStubServer
import com.weldatra.advodroid.stubs.StubServer
import com.weldatra.advodroid.submitcontent.SubmitContentActivity
import com.weldatra.advodroid.ui.common.overflowmenu.fragments.BottomSheetOverFlowMenu
import com.weldatra.advodroid.ui.common.overflowmenu.fragments.ui.FeedInfoBottomSheetState
import com.weldatra.advodroid.userprofile.UserProfileActivity
import com.weldatra.advodroid.util.EventQueue
import com.weldatra.advodroid.waitFor
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** The feed card's overflow menu, shown in MainActivity as a feed card shows it, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class OverflowMenuTest {
    /**
     * Kotlin runs init blocks and property initializers in source order, so this block must stay
     * above the rule property to run first.
     */
    init {
        startStubServer() // before the rule below launches the activity
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The defaults are the common case: the cached POST, its feed item id and u7, the author id in
     * POST's attributes.
     */
    private fun showMenu(feed: Feed? = POST, feedItemId: String? = "feed-1", signedIn: String = "u7") =
        compose.showOverflowMenu(feed, feedItemId, signedIn)

    /**
     * Each log message is expected to be the event name, a space, then its parameters; the space
     * keeps a name from matching a longer event, so "…:Confirm" would not pick up
     * "…:Confirm:success".
     */
    private fun analytics(event: String) =
        ShadowLog.getLogsForTag(BehaviorAnalytics.TAG).map { it.msg }.filter { it.startsWith("$event ") }

    /**
     * Removes and returns the oldest intent the shadow application recorded, or null when none was
     * started, so each call consumes one launch.
     */
    private fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Moves the paused main looper's clock forward by one throttle interval and runs whatever
     * falls due, so the next tap of an already used kind is accepted.
     */
    private fun waitOutEventInterval() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EventQueue.INTERVAL_MS))

    /**
     * A missing snackbar view gives null here, which compares as false.
     */
    private fun snackbarShows(text: String) = compose.activity.findViewById<TextView>(
        com.google.android.material.R.id.snackbar_text
    )?.text?.toString() == text

    @Test
    fun showsChannelsLikesSubmitAndReportExpandedAndTracksTheTap() {
        val menu = showMenu()
        // Channels, the like count and a liker arrive through separate stub requests, so all three
        // are awaited before anything is asserted.
        compose.waitFor { compose.shows("Engineering") && compose.shows("5 likes") && compose.shows("Ana Lima", true) }
        assertTrue(compose.shows("Company News") && compose.shows("Submit content") && compose.shows("Report post"))
        // The cast holds only while the menu builds a BottomSheetDialog.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, (menu.dialog as BottomSheetDialog).behavior.state)
        assertTrue(analytics("ADV:ContentCard:Menu:tap").single().contains("content_channel_id=c1"))
    }

    @Test
    fun likesAreFetchedOnlyForTheAuthor() {
        // u1 is not POST's author u7, so the likes row must stay hidden; waiting for the channels
        // first keeps the check from passing merely because nothing has loaded yet.
        showMenu(signedIn = "u1")
        compose.waitFor { compose.shows("Engineering") }
        assertFalse(compose.shows("5 likes"))
    }

    @Test
    fun dismissesItselfWithoutAFeedItemIdOrACachedFeed() {
        // Both cases lack a cached feed: feed-404 is an id the stub server does not know, and the
        // second has no id at all.
        for (menu in listOf(showMenu(feed = null, feedItemId = "feed-404"), showMenu(feed = null, feedItemId = null))) {
            compose.waitFor { !menu.isAdded }
        }
    }

    @Test
    fun submitOpensTheEditorWithTheFeed() {
        val menu = showMenu()
        compose.waitFor { compose.shows("Submit content") }
        compose.onNodeWithText("Submit content").performClick()
        val intent = nextStarted()
        assertEquals(SubmitContentActivity::class.java.name, intent.component?.className)
        // The editor gets the post id, post-100, rather than the feed item id feed-1.
        assertEquals("post-100", intent.getStringExtra("feed_id"))
        // a cached post without attributes opens nothing
        compose.runOnUiThread { menu.dismiss() }
        // Waiting out the interval keeps the second Submit tap from being refused as a repeat,
        // which would make the null intent below prove nothing.
        waitOutEventInterval()
        showMenu(feed = Feed("post-300", "feed-9", false, null), feedItemId = "feed-9")
        compose.waitFor { compose.shows("Submit content") }
        compose.onNodeWithText("Submit content").performClick()
        assertNull(nextStarted())
    }

    @Test
    fun aChannelOpensItsExploreLinkAndIsTracked() {
        showMenu()
        compose.waitFor { compose.shows("Engineering") }
        compose.onNodeWithText("Engineering").performClick()
        val intent = nextStarted()
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        // The channel opens an explore link built from its id, c1, which MainActivity itself
        // receives.
        assertEquals("advodroid://app/explore/c1", intent.dataString)
        val event = analytics("ADV:ContentCard:Menu:Channel:tap").single()
        assertTrue(event.contains("content_channel_name=Engineering") && event.contains("is_featured=true"))
    }

    @Test
    fun theLikesRowOpensTheLikesList() {
        showMenu()
        compose.waitFor { compose.shows("5 likes") }
        compose.onNodeWithText("5 likes").performClick()
        val intent = nextStarted()
        assertEquals(ContentListActivity::class.java.name, intent.component?.className)
        // The extras are read in the order type, count, user_id: "5" is POST's like count and "u7"
        // its author.
        assertEquals(listOf("LIKE", "5", "u7"), listOf("type", "count", "user_id").map { intent.getStringExtra(it) })
        assertEquals(1, analytics("ADV:ContentCard:Likes:seeall").size)
    }

    @Test
    fun aLikerOpensTheirProfileAndAMissingOneShowsAnError() {
        val menu = showMenu()
        compose.waitFor { compose.shows("Ana Lima", true) }
        compose.onNodeWithText("Ana Lima", true).performClick()
        val intent = nextStarted()
        assertEquals(UserProfileActivity::class.java.name, intent.component?.className)
        assertEquals("u1", intent.getStringExtra("user_id"))
        assertEquals(1, analytics("ADV:ContentCard:Likes:Profile:tap").size)
        waitOutEventInterval()
        // getDeclaredMethod matches the parameter types exactly, so this lookup fails at run time
        // if openLikeProfile's signature changes; the reaction passed is null.
        BottomSheetOverFlowMenu::class.java.getDeclaredMethod(
            "openLikeProfile", ReactionsResponse.Reaction::class.java, Feed::class.java, Context::class.java
        ).apply { isAccessible = true }.invoke(menu, null, POST, compose.activity)
        compose.waitFor { snackbarShows("That profile could not be found.") }
    }

    @Test
    fun reportConfirmsThenFlagsOnceAndTellsEachAnswer() {
        // Each report reopens the confirm dialog and presses a button on the newest AlertDialog
        // Robolectric recorded.
        fun report(button: Int) {
            compose.onNodeWithText("Report post").performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        }
        val menu = showMenu()
        compose.waitFor { compose.shows("Report post") }
        report(DialogInterface.BUTTON_NEGATIVE)
        // The flag is read straight from the stub server's in-memory record of the post.
        assertFalse(StubServer.feed("post-100")!!["flagged"].asBoolean)
        report(DialogInterface.BUTTON_POSITIVE)
        compose.waitFor { analytics("ADV:ContentCard:Menu:Report:Confirm:success").isNotEmpty() }
        assertTrue(snackbarShows("Thanks, the post was reported.") && StubServer.feed("post-100")!!["flagged"].asBoolean)
        // The post is already flagged, so the stub answers 409 this time.
        report(DialogInterface.BUTTON_POSITIVE)
        compose.waitFor { snackbarShows("This post is already reported.") }
        // A post missing from the stub data makes the flag request answer 404, so the 409 above
        // and this 404 each log one Confirm:error event, giving the count of two.
        compose.runOnUiThread { menu.dismiss() }
        // a post the server doesn't know answers 404
        showMenu(feed = Feed("post-404", "feed-9", false, null), feedItemId = "feed-9")
        compose.waitFor { compose.shows("Report post") }
        report(DialogInterface.BUTTON_POSITIVE)
        compose.waitFor { snackbarShows("The post could not be reported.") }
        assertEquals(2, analytics("ADV:ContentCard:Menu:Report:Confirm:error").size)
    }

    class CloseListener {
        val events = mutableListOf<ShareDialogEvent>()
        @Subscribe fun on(event: ShareDialogEvent) { events += event }
    }

    @Test
    fun closingPostsTheCloseEventAndResetsTheViewModel() {
        // Registered before the menu opens and unregistered in finally, so a failed assertion does
        // not leave it on the default bus for later tests.
        val listener = CloseListener().also { EventBus.getDefault().register(it) }
        try {
            val menu = showMenu()
            compose.waitFor { compose.shows("Engineering") }
            compose.runOnUiThread { menu.dismiss() }
            compose.waitFor { listener.events.isNotEmpty() }
            assertEquals(ApplicationConstants.ShareDialogEventType.CLOSE, listener.events.single().type)
            // Reset means the UI state equals a freshly built FeedInfoBottomSheetState with all
            // its defaults.
            assertEquals(FeedInfoBottomSheetState(), menu.mViewModel.getUserInterfaceState().value)
        } finally {
            EventBus.getDefault().unregister(listener)
        }
    }

    @Test
    fun eventQueueRefusesASecondTapOfOneKindWithinItsInterval() {
        // A fresh queue takes the first MENU_EVENT and refuses one right after it; LIKES_EVENT is
        // counted apart, so it still passes, and after the interval MENU_EVENT is accepted again.
        val queue = EventQueue()
        assertTrue(queue.isEventQueueReady(EventQueue.MENU_EVENT))
        assertFalse(queue.isEventQueueReady(EventQueue.MENU_EVENT))
        assertTrue(queue.isEventQueueReady(EventQueue.LIKES_EVENT))
        waitOutEventInterval()
        assertTrue(queue.isEventQueueReady(EventQueue.MENU_EVENT))
    }

    @Test
    fun channelsAreTrackedOutsideBookmarksRecentActivityAndTheSelectedChannel() {
        fun shouldTrack(location: String?, channel: String?, selected: String?): Boolean {
            // The menu is built but never shown; its private location and contentChannelId fields,
            // and the cache's selected channel, are set by reflection. The field names are plain
            // strings, so renaming either field breaks this helper at run time.
            val menu = BottomSheetOverFlowMenu()
            menu.cacheManager = CacheManager().apply { channelCache.channelSelectedId = selected }
            for ((field, value) in listOf("location" to location, "contentChannelId" to channel)) {
                BottomSheetOverFlowMenu::class.java.getDeclaredField(field).apply { isAccessible = true }.set(menu, value)
            }
            return BottomSheetOverFlowMenu::class.java.getDeclaredMethod("shouldTrackChannel")
                .apply { isAccessible = true }.invoke(menu) as Boolean
        }
        // Only a feed location with another channel selected tracks; bookmarks, recent_activity,
        // the channel already selected and a null channel all return false.
        assertTrue(shouldTrack("feed", "c1", "c2"))
        assertFalse(shouldTrack("bookmarks", "c1", "c2"))
        assertFalse(shouldTrack("recent_activity", "c1", "c2"))
        assertFalse(shouldTrack("feed", "c1", "c1"))
        assertFalse(shouldTrack("feed", null, null))
    }

    companion object {
        // a post of the stub data: its author is u7, and it has five likes
        val POST = Feed("post-100", "feed-1", true, Feed.Attributes("attr-100", "u7", 5))
    }
}
