/*
 * Drives the notification center on MainActivity's screen against the stub server. It covers
 * listing and paging by tab, tapping cards, select mode with its read, must and archive actions,
 * search, and pull to refresh. Each UI test waits for texts from the stub data, acts through the
 * semantics tree, then checks both the screen and the server's stored record. Cards ignore a
 * repeat tap within SINGLE_CLICK_INTERVAL_MS, so a test that taps one card twice first advances
 * the looper clock by that interval.
 */
package com.weldatra.advodroid.notificationcenter

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.unit.height
import androidx.compose.ui.unit.width
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagingSource
import com.weldatra.advodroid.MainActivity
import com.weldatra.advodroid.api.NetModule
import com.weldatra.advodroid.notificationcenter.ui.ContentTypes
import com.weldatra.advodroid.shows
import com.weldatra.advodroid.startStubServer
import com.weldatra.advodroid.stubs.StubServer
import com.weldatra.advodroid.ui.common.SINGLE_CLICK_INTERVAL_MS
import com.weldatra.advodroid.waitFor
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The notification center's jobs on MainActivity's screen, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class NotificationCenterTest {
    init {
        startStubServer() // before the rule below launches the activity
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    // TasksItem draws the titles of unread cards bold
    private fun isShownRead(title: String): Boolean {
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the list with the node's current layout, whose style carries
        // the font weight actually drawn.
        compose.onNodeWithText(title).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        return layouts.first().layoutInput.style.fontWeight != FontWeight.Bold
    }

    /**
     * Reads the server's stored copy, so it reflects what the app sent rather than what the screen
     * shows.
     */
    private fun serverRecord(id: String, field: String) = StubServer.notification(id)[field].asBoolean

    /**
     * Advancing the paused main looper also moves SystemClock.uptimeMillis, which clickableSingle
     * compares against.
     */
    private fun waitOutRepeatInterval() =
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SINGLE_CLICK_INTERVAL_MS))

    /**
     * Enters select mode, then taps the card, which selects it instead of opening it.
     */
    private fun startSelecting(title: String) {
        compose.waitFor { compose.shows(title) }
        compose.onNodeWithText("Select").performClick()
        compose.onNodeWithText(title).performClick()
    }

    @Test
    fun tabsListTheirNotificationsPagedWithReadState() {
        compose.waitFor { compose.shows("Quarterly report") }
        assertFalse(isShownRead("Quarterly report"))
        assertTrue(compose.shows("Approval") && compose.shows("Finance"))
        // the unread bar is as tall as the card's text, so a card stays far shorter than wide
        compose.onNodeWithText("Quarterly report").getBoundsInRoot().let { assertTrue(it.height < it.width / 2) }
        // 13 messages: the second page holds the last three
        compose.waitFor { runCatching { compose.onNodeWithTag("notifications").performScrollToIndex(12) }.isSuccess }
        compose.waitFor { compose.shows("Holiday rota") }
        compose.onNodeWithText("Activities").performClick()
        compose.waitFor { compose.shows("Your post was featured") && !compose.shows("Holiday rota") }
        assertFalse(isShownRead("New comment on your post"))
        assertTrue(isShownRead("Your post was featured"))
    }

    @Test
    fun pagingEndsAtTheLastPage() = runBlocking {
        val api = NetModule.provideApiService(RuntimeEnvironment.getApplication())
        val source = NotificationPagingSource(api, ContentTypes.MESSAGES, "", {})
        // A refresh with a null key loads page 1; its nextKey of 2 shows that more pages follow.
        val first = source.load(PagingSource.LoadParams.Refresh(null, 10, false)) as PagingSource.LoadResult.Page
        assertEquals(10, first.data.size)
        assertEquals(2, first.nextKey)
        // Appending page 2 with size 10 returns the remaining 3 of the 13 messages, and the null
        // nextKey ends paging.
        val last = source.load(PagingSource.LoadParams.Append(2, 10, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("m11", "m12", "m13"), last.data.map { it.id })
        assertNull(last.nextKey)
    }

    @Test
    fun tappingACardMarksItReadAndOpensItsLink() {
        compose.waitFor { compose.shows("Team offsite") }
        compose.onNodeWithText("Team offsite").performClick()
        // The test waits for the title to lose its bold before checking the server record.
        compose.waitFor { isShownRead("Team offsite") }
        assertTrue(serverRecord("m2", "is_read"))
        // Robolectric records started activities instead of launching them; the card's link points
        // back into MainActivity.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        assertEquals("advodroid://app/messages/m2", opened.dataString)
    }

    @Test
    fun selectModeShowsCheckboxesAndTapsToggleCards() {
        compose.waitFor { compose.shows("Quarterly report") }
        compose.onAllNodes(isToggleable()).assertCountEquals(0)
        startSelecting("Quarterly report")
        compose.onAllNodes(isToggleable()).onFirst().assertIsOn()
        // Without this wait, the second tap would fall inside the single-click interval and be
        // ignored, leaving the checkbox on.
        waitOutRepeatInterval()
        compose.onNodeWithText("Quarterly report").performClick()
        compose.onAllNodes(isToggleable()).onFirst().assertIsOff()
        assertFalse(serverRecord("m1", "is_read"))
        compose.onNodeWithText("Done").performClick()
        compose.onAllNodes(isToggleable()).assertCountEquals(0)
    }

    @Test
    fun readAndMustApplyToTheSelectedCards() {
        startSelecting("Quarterly report")
        // only enabled icons click: an unread selection offers Read alone, then a read one Must alone
        val readIcons = compose.onNodeWithTag("read_icons").onChildren()
        readIcons.assertCountEquals(1)
        readIcons.onFirst().performClick()
        compose.waitFor { isShownRead("Quarterly report") }
        assertTrue(serverRecord("m1", "is_read"))
        // After marking read, the group again holds one icon, now Must, which marks the card
        // unread.
        readIcons.assertCountEquals(1)
        readIcons.onFirst().performClick()
        compose.waitFor { !isShownRead("Quarterly report") }
        assertFalse(serverRecord("m1", "is_read"))
    }

    @Test
    fun archiveMovesSelectedCardsToArchivedAndUnarchiveBack() {
        startSelecting("Quarterly report")
        compose.onNodeWithTag("archive_icons").onChildren().onFirst().performClick()
        compose.waitFor { !compose.shows("Quarterly report") }
        assertTrue(serverRecord("m1", "archived"))
        compose.onNodeWithText("Archived").performClick()
        compose.waitFor { compose.shows("Quarterly report") }
        // Waits out the interval since the last tap on this title, so this tap is accepted and
        // selects the card in the Archived tab.
        waitOutRepeatInterval()
        compose.onNodeWithText("Quarterly report").performClick()
        // With the archived card selected, the same first archive icon now unarchives it.
        compose.onNodeWithTag("archive_icons").onChildren().onFirst().performClick()
        compose.waitFor { !compose.shows("Quarterly report") }
        assertFalse(serverRecord("m1", "archived"))
    }

    @Test
    fun searchFiltersOnTheServerAndClearRestoresTheList() {
        compose.waitFor { compose.shows("Quarterly report") }
        // The server does the filtering, so the wait covers a new request that returns only
        // matches.
        compose.onNodeWithTag("search").performTextInput("budget")
        compose.waitFor { compose.shows("Budget update") && !compose.shows("Quarterly report") }
        compose.onNodeWithText("Clear").performClick()
        compose.waitFor { compose.shows("Quarterly report") }
    }

    @Test
    fun pullToRefreshReloadsAndLowersTheIndicator() {
        compose.waitFor { compose.shows("Quarterly report") }
        // Only the server's record changes here, so the card can show as read only after a reload
        // fetches it.
        StubServer.notification("m1").addProperty("is_read", true)
        val viewModel = ViewModelProvider(compose.activity)[NotificationCenterViewModel::class.java]
        compose.onNodeWithTag("notifications").performTouchInput { swipeDown() }
        // only the pull's refreshWithLoading reloads here, and it raised the flag before the load
        compose.waitFor { isShownRead("Quarterly report") }
        // The refresh flag must fall back to false once the reload ends.
        compose.waitFor { !viewModel.isRefreshing.value }
    }
}
