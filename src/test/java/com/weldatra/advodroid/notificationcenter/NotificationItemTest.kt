/*
 * Tests NotificationItem alone in a bare ComponentActivity host. It covers how read and unread
 * cards render, the checkbox and tap callbacks, the single-click rule, and which avatar a card
 * fetches. The callbacks append to the selections and clicks lists, so assertions compare the
 * recorded calls in order. The avatar test serves images from a local HttpServer that records each
 * requested path.
 */
package com.weldatra.advodroid.notificationcenter

import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.unit.height
import androidx.compose.ui.unit.width
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.weldatra.advodroid.notificationcenter.models.NotificationDataModel
import com.weldatra.advodroid.notificationcenter.ui.NotificationItem
import com.sun.net.httpserver.HttpServer
import com.weldatra.advodroid.ui.common.SINGLE_CLICK_INTERVAL_MS
import com.weldatra.advodroid.waitFor
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** NotificationItem as a caller uses it, and the single-click rule of its cards. */
@RunWith(RobolectricTestRunner::class)
class NotificationItemTest {
    // createComposeRule hosts the content in ComponentActivity, which the app's manifest doesn't declare
    private val host = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .addActivityIfNotPresent(ComponentName(RuntimeEnvironment.getApplication(), ComponentActivity::class.java))

    /**
     * host is a field initialized before the rule runs, so the activity is registered before the
     * rule starts it.
     */
    @get:Rule
    val compose = createComposeRule()

    private val selections = mutableListOf<Pair<String, Boolean>>()
    private val clicks = mutableListOf<String>()

    /**
     * Each pair holds an item and whether it shows a checkbox. selections records the id and
     * selected flag; clicks records the id.
     */
    private fun show(vararg items: Pair<NotificationDataModel, Boolean>) = compose.setContent {
        Column {
            items.forEach { (item, showCheckbox) ->
                NotificationItem(item, showCheckbox, false, { i, selected -> selections += i.id to selected }, { clicks += it.id })
            }
        }
    }

    @Test
    fun rendersReadAndUnreadItemsWithCheckboxAndClick() {
        show(
            NotificationDataModel("1", title = "Read one", subtitle = "From Ana", isRead = true) to true,
            NotificationDataModel("2", title = "Unread one", body = "2h") to false
        )
        compose.onNodeWithText("From Ana").assertExists()
        compose.onNodeWithText("2h").assertExists()
        // Only the first item was given a checkbox.
        compose.onAllNodes(isToggleable()).assertCountEquals(1)
        compose.onNode(isToggleable()).performClick()
        // Tapping item 1's unchecked box reports it as selected: true.
        assertEquals(listOf("1" to true), selections)
        compose.onNodeWithText("Unread one").getBoundsInRoot().let { assertTrue(it.height < it.width / 2) }
        compose.onNodeWithText("Unread one").performClick()
        assertEquals(listOf("2"), clicks)
    }

    @Test
    fun aRepeatTapWithinTheIntervalIsIgnored() {
        show(NotificationDataModel("1", title = "Tap me") to false)
        compose.onNodeWithText("Tap me").performClick()
        // The second tap comes at the same clock time, so the card refuses it.
        compose.onNodeWithText("Tap me").performClick()
        assertEquals(listOf("1"), clicks)
        // Advancing by exactly the interval makes the gap equal to it, which the >= check accepts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SINGLE_CLICK_INTERVAL_MS))
        compose.onNodeWithText("Tap me").performClick()
        assertEquals(listOf("1", "1"), clicks)
    }

    @Test
    fun aCardLoadsTheAvatarOfItsCurrentItem() {
        val requested = ConcurrentLinkedQueue<String>()
        // Port 0 lets the system pick a free port, which the test reads back from images.address.
        val images = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            // Every request gets a 404 with no body; only the requested path matters.
            createContext("/") { requested += it.requestURI.path; it.sendResponseHeaders(404, -1); it.close() }
            start()
        }
        fun item(avatar: String) = NotificationDataModel("1", title = "Ana", avatar = NotificationDataModel.Avatar(
            "http://localhost:${images.address.port}/$avatar.png", avatar))
        // Kept in Compose state, so assigning a new item recomposes the same card.
        var current by mutableStateOf(item("first"))
        compose.setContent { NotificationItem(current, false, false, { _, _ -> }, {}) }
        compose.waitFor { "/first.png" in requested }
        current = item("second") // the slot now holds another notification
        // Passes only if the card requests the new avatar instead of keeping the first one.
        compose.waitFor { "/second.png" in requested }
        images.stop(0)
    }
}
