/*
 * Keeps the overflow sheet's state for one post and fills it from the API. init seeds a fresh
 * state with the like count. fetchChannels and fetchReactions each launch a request in
 * viewModelScope and merge their list into the current state with update, so whichever answers
 * second keeps the other's data. reportFeed reports through callbacks and leaves the state
 * untouched, and reset returns the sheet to its defaults.
 */
package com.weldatra.advodroid.ui.common.overflowmenu.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldatra.advodroid.api.ApiService
import com.weldatra.advodroid.api.model.feed.Feed
import com.weldatra.advodroid.ui.common.overflowmenu.fragments.ui.FeedInfoBottomSheetState
import com.weldatra.advodroid.util.feed.FeedDataUtil
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

/** The overflow sheet's data for one post: its channels, its likes, and flagging it. */
@HiltViewModel
class PostDetailViewModel @Inject constructor(private val api: ApiService) : ViewModel() {

    /**
     * This is the one mutable state; callers get it read-only through getUserInterfaceState.
     */
    private val userInterfaceState = MutableStateFlow(FeedInfoBottomSheetState())

    fun getUserInterfaceState(): StateFlow<FeedInfoBottomSheetState> = userInterfaceState

    /**
     * Starts the sheet for a post. The session's feed id, position and profile id come along with
     * it; the sheet shows nothing of them.
     */
    @Suppress("UNUSED_PARAMETER")
    fun init(feed: Feed, sessionFeedId: String?, sessionPosition: String?, sessionProfileId: String?) {
        // Replaces any earlier post's lists, so a new sheet starts with reactions null and shows
        // no likes section until they are fetched.
        userInterfaceState.value = FeedInfoBottomSheetState(likeCount = FeedDataUtil.getLikeCount(feed))
    }

    @Suppress("UNUSED_PARAMETER")
    fun fetchChannels(feedId: String, feed: Feed) = load {
        val channels = api.getChannels(feedId).data
        userInterfaceState.update { it.copy(channels = channels) }
    }

    /** The first page of likes; only the post's author is shown them. */
    fun fetchReactions(feedId: String) = load {
        // Only page 1 is requested, and the response's paging data is dropped.
        val reactions = api.getReactions(feedId, 1).data
        userInterfaceState.update { it.copy(reactions = reactions) }
    }

    fun reset() {
        userInterfaceState.value = FeedInfoBottomSheetState()
    }

    /** Flags the post: a 2xx answer is success, 409 means it was flagged already, all else is an error. */
    fun reportFeed(id: String, onSuccess: () -> Unit, onAlreadyFlagged: () -> Unit, onError: () -> Unit) {
        viewModelScope.launch {
            val code = try {
                // An IOException becomes code 0, which falls through to onError; other exceptions
                // are not caught here.
                api.flagFeed(id).code()
            } catch (e: IOException) {
                0
            }
            when {
                code in 200..299 -> onSuccess()
                code == 409 -> onAlreadyFlagged()
                else -> onError()
            }
        }
    }

    // a failed fetch leaves that part of the sheet empty
    private fun load(block: suspend () -> Unit) {
        // The block runs in viewModelScope, so it is cancelled with the view model; only
        // IOException and HttpException are swallowed.
        viewModelScope.launch {
            try {
                block()
            } catch (e: IOException) {
            } catch (e: HttpException) {
            }
        }
    }
}
