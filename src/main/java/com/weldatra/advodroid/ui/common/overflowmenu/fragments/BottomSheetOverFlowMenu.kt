/*
 * Shows a bottom-sheet overflow menu for one feed item, built from string arguments and the feed
 * stored in the in-memory Cache feedMap. When the feed is found, onCreateDialog initialises
 * PostDetailViewModel and fills the dialog with a ComposeView that renders the view model's UI
 * state. When the sheet appears, it expands and asks the view model for channels, and for
 * reactions when the current user is the author. Tap callbacks open other screens, mostly gated by
 * EventQueue readiness, and send tracking events. Reporting goes through a confirmation dialog and
 * the view model's reportFeed callbacks, and onDetach posts a close event and resets the view
 * model.
 */
package com.weldatra.advodroid.ui.common.overflowmenu.fragments

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.snackbar.Snackbar
import com.weldatra.advodroid.ApplicationConstants
import com.weldatra.advodroid.R
import com.weldatra.advodroid.StateManager
import com.weldatra.advodroid.analytics.BehaviorAnalytics
import com.weldatra.advodroid.analytics.tracking.CommonTrackingUtil
import com.weldatra.advodroid.analytics.tracking.FeedTrackEvent
import com.weldatra.advodroid.api.model.ReactionsResponse
import com.weldatra.advodroid.api.model.feed.ContentChannelInfo
import com.weldatra.advodroid.api.model.feed.Feed
import com.weldatra.advodroid.cache.CacheManager
import com.weldatra.advodroid.contentlists.ContentListActivity
import com.weldatra.advodroid.deeplinking.DeeplinkHandler
import com.weldatra.advodroid.deeplinking.router.Route
import com.weldatra.advodroid.deeplinking.router.RouteHelper
import com.weldatra.advodroid.events.ShareDialogEvent
import com.weldatra.advodroid.job.ApiJobManagerHandler
import com.weldatra.advodroid.submitcontent.SubmitContentActivity
import com.weldatra.advodroid.ui.common.overflowmenu.fragments.ui.FeedInfoBottomSheetContent
import com.weldatra.advodroid.userprofile.SessionManager
import com.weldatra.advodroid.userprofile.UserProfileActivity
import com.weldatra.advodroid.util.Cache
import com.weldatra.advodroid.util.EventQueue
import com.weldatra.advodroid.util.feed.FeedDataUtil
import com.weldatra.advodroid.util.ui.SnackBarUtils
import com.weldatra.advodroid.util.ui.UIUtil

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlin.jvm.JvmField

import org.apache.commons.lang3.StringUtils
import org.greenrobot.eventbus.EventBus

@AndroidEntryPoint(BottomSheetDialogFragment::class)
class BottomSheetOverFlowMenu : Hilt_BottomSheetOverFlowMenu() {

    /**
     * These argument values are read in onCreateDialog and stay null when the arguments bundle or
     * a key is missing.
     */
    private var feedItemId: String? = null
    private var location: String? = null
    private var contentChannelId: String? = null
    private var position: String? = null
    private var profileId: String? = null
    /**
     * Holds the cached feed only when the lookup in onCreateDialog finds it; reportPost does
     * nothing while it is null.
     */
    private var feed: Feed? = null

    /**
     * Assigned first thing in onCreateDialog, so it must be set before onDetach calls reset on it.
     */
    lateinit var mViewModel: PostDetailViewModel

    /**
     * Nullable injected field; the readiness checks compare with == true, so a null queue counts
     * as not ready.
     */
    @Inject
    @JvmField
    var eventQueue: EventQueue? = null

    @Inject
    @JvmField
    var apiJobManagerHandler: ApiJobManagerHandler? = null

    /**
     * Read only by shouldTrackChannel; if it or its channel cache is null, the selected channel id
     * is treated as null.
     */
    @Inject
    @JvmField
    var cacheManager: CacheManager? = null

    companion object {
        /**
         * Returns an instance without arguments; the caller must add a bundle with "feed_item_id"
         * and the other keys, or the sheet dismisses itself.
         */
        @JvmStatic
        fun newInstance(): BottomSheetOverFlowMenu {
            return BottomSheetOverFlowMenu()
        }
    }

    override fun getTheme() = R.style.BottomSheetDialogTheme

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mViewModel = ViewModelProvider(this)[PostDetailViewModel::class.java]
        // Each value is cast with as String?, so a non-String stored under one of these keys
        // throws ClassCastException.
        feedItemId = this.arguments?.get("feed_item_id") as String?
        location = this.arguments?.get("location") as String?
        contentChannelId =
            this.arguments?.get("content_channel_id") as String?
        profileId = this.arguments?.get("profile_id") as String?
        position = this.arguments?.get("position") as String?
        trackMenuTap()
        // Copied to a local val so the null check smart-casts the mutable property.
        val feedItemID = feedItemId
        return if (feedItemID != null) {
            // The item must already be in the shared feed cache; the sheet never loads it here.
            val cachedFeed = Cache.getInstance().feedMap[feedItemID]
            feed = cachedFeed
            if (cachedFeed != null) {
                mViewModel.init(
                    cachedFeed,
                    SessionManager.getFeedId(activity),
                    SessionManager.getPosition(activity),
                    SessionManager.getProfileId(activity)
                )
                // This return leaves onCreateDialog directly with the Compose-backed dialog,
                // skipping the outer if expression's value.
                return setupCustomDialog(
                    dialog = super.onCreateDialog(savedInstanceState),
                    feedId = feedItemID,
                    feed = cachedFeed
                )
            } else {
                // Dismissal is handed to UIUtil.executeOnVisibleLifeCycle with this fragment's
                // lifecycle, and a plain dialog is still returned because onCreateDialog must
                // return one.
                UIUtil.executeOnVisibleLifeCycle(lifecycle) {
                    this.dismissAllowingStateLoss()
                }
                super.onCreateDialog(savedInstanceState)
            }
        } else {
            UIUtil.executeOnVisibleLifeCycle(lifecycle) {
                this.dismissAllowingStateLoss()
            }
            super.onCreateDialog(savedInstanceState)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing it after state has been saved
     * does not throw; an IllegalStateException from the transaction is only printed.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val transaction = manager.beginTransaction()
            transaction.add(this, tag)
            transaction.commitAllowingStateLoss()
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }
    }

    /**
     * Posting CLOSE on the default EventBus tells subscribers the sheet has gone before the view
     * model state is cleared.
     */
    override fun onDetach() {
        EventBus.getDefault()
            .post(ShareDialogEvent(ApplicationConstants.ShareDialogEventType.CLOSE))
        mViewModel.reset()
        super.onDetach()
    }

    private fun trackMenuTap() {
        // Sends the menu-tap event only for a cached feed. Example: location "channel" with
        // channel id "c1" records "c1", while location "home" records a null channel.
        feedItemId?.let { feedItemID ->
            val feedTrackEvent = FeedTrackEvent(
                location,
                "ADV:ContentCard:Menu:tap",
                profileId
            )
            // Inside apply, this is the cached Feed, so the fragment's fields are reached through
            // this@BottomSheetOverFlowMenu.
            Cache.getInstance().feedMap[feedItemID]?.apply {
                feedTrackEvent.contentId = this.feedItemId
                feedTrackEvent.snackStackContentId = this.id
                feedTrackEvent.position = this@BottomSheetOverFlowMenu.position
                feedTrackEvent.contentChannelId =
                    if (StringUtils.equals(this@BottomSheetOverFlowMenu.location, "channel")) {
                        this@BottomSheetOverFlowMenu.contentChannelId
                    } else {
                        null
                    }
                CommonTrackingUtil.trackEvent(feedTrackEvent)
            }
        }
    }

    private fun setupCustomDialog(
        dialog: Dialog,
        feedId: String,
        feed: Feed
    ): Dialog {
        val context = requireContext()
        val composeView = ComposeView(context).apply {
            setContent {
                // The composition's context is captured once so every click callback starts
                // activities and snackbars from it.
                val localContext = LocalContext.current
                // collectAsState recomposes the sheet whenever the view model publishes a new UI
                // state.
                FeedInfoBottomSheetContent(
                    bottomSheetState = mViewModel.getUserInterfaceState().collectAsState().value,
                    onSubmitContentClick = { openSubmitContent(feed, localContext) },
                    onContentChannelClick = { contentChannel ->
                        openContentChannel(localContext, contentChannel)
                    },
                    onLikesProfileItemClick = { reaction ->
                        openLikeProfile(reaction, feed, localContext)
                    },
                    onLikesListClick = { openLikesList(feed) },
                    onReportClick = { reportPost(localContext) }
                )
            }
        }
        // The ComposeView becomes the whole content of the dialog created by the superclass.
        dialog.setContentView(composeView)
        dialog.setOnShowListener { dialogInterface ->
            // Expand the sheet to its full height once it is shown
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            // design_bottom_sheet is the Material container that holds the content; its parent's
            // parent is asked to lay out again after the height and state change.
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            // The peek height is the sheet's height at show time, before the channels and likes
            // below have loaded, so the sheet is also expanded to open fully.
            bottomSheetDialog.behavior.peekHeight = bottomSheet.height
            bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheet.parent.parent.requestLayout()
            // Loading starts only once the sheet is shown, so the peek height above is measured
            // before channels or likes arrive.
            mViewModel.fetchChannels(feedId, feed)
            // StringUtils.equals is null-safe, and a null authorId matches a null user id.
            if (feed.attributes != null && StringUtils.equals(
                    feed.attributes.authorId,
                    StateManager.getUserId()
                )
            ) {
                mViewModel.fetchReactions(feedId)
            }
        }
        return dialog
    }

    private fun openSubmitContent(feed: Feed?, context: Context) {
        // The tap is ignored silently unless the feed has attribute ids and the MENU_EVENT queue
        // is ready.
        if (feed != null && feed.attributes?.id != null && eventQueue?.isEventQueueReady(EventQueue.MENU_EVENT) == true) {
            SubmitContentActivity.startActivity(context, feed)
        }
    }

    private fun openContentChannel(context: Context, contentChannel: ContentChannelInfo) {
        if (eventQueue?.isEventQueueReady(EventQueue.MENU_EVENT) == true) {
            val intent = DeeplinkHandler.createMainActivityIntent(context)
            // The deep link is the explore route followed by "/" and the channel id; if
            // constructPath returned P and the id were "42", the data would be "P/42".
            intent.data =
                Uri.parse(
                    RouteHelper.constructPath(Route.RouteType.EXPLORE, null) + "/" + contentChannel.id
                )
            context.startActivity(intent)
            feedItemId?.let { feedItemID ->
                val cachedFeed = Cache.getInstance().feedMap[feedItemID]
                // Position is passed as the third constructor argument, and the profile id is set
                // separately with setProfileId.
                val feedTrackEvent = FeedTrackEvent(
                    location,
                    "ADV:ContentCard:Menu:Channel:tap",
                    position
                )
                feedTrackEvent.setSource(location)
                feedTrackEvent.setContentChannelId(contentChannel.id)
                feedTrackEvent.setContentChannelName(contentChannel.name)
                // The snack-stack id is cleared first, so it is only recorded when the cached feed
                // is still found.
                feedTrackEvent.setSnackStackContentId(null)
                feedTrackEvent.setPosition(position)
                feedTrackEvent.setProfileId(profileId)
                cachedFeed?.let {
                    feedTrackEvent.setContentId(it.feedItemId)
                    feedTrackEvent.setIs_featured(it.isFeatured)
                    feedTrackEvent.setSnackStackContentId(it.id)
                }
                CommonTrackingUtil.trackEvent(feedTrackEvent)
            }
        }
    }

    /**
     * Returns false for location "bookmarks" or "recent_activity", or when contentChannelId equals
     * the cached selected channel id. For example, location "home" with channel "a" while "b" is
     * selected gives true.
     */
    private fun shouldTrackChannel(): Boolean {
        return !(StringUtils.equals(
            location,
            "bookmarks"
        ) || StringUtils.equals(
            location,
            "recent_activity"
        ) || StringUtils.equals(
            contentChannelId,
            cacheManager?.channelCache?.channelSelectedId
        ))
    }

    /**
     * Gated on LIKES_EVENT from the EventQueue singleton rather than the injected queue; the like
     * count is passed as a string built from FeedDataUtil.getLikeCount.
     */
    fun openLikesList(feed: Feed) {
        if (EventQueue.getInstance().isEventQueueReady(EventQueue.LIKES_EVENT)) {
            startActivity(
                ContentListActivity.startActivity(
                    activity,
                    feed.feedItemId,
                    feed.id,
                    ApplicationConstants.ContentListType.LIKE,
                    FeedDataUtil.getLikeCount(feed).toString(),
                    StateManager.getUserId()
                )
            )
            val feedTrackEvent = FeedTrackEvent(
                location,
                "ADV:ContentCard:Likes:seeall",
                profileId
            )
            feedTrackEvent.contentId = feed.feedItemId
            feedTrackEvent.snackStackContentId = feed.id
            feedTrackEvent.position = position
            feedTrackEvent.contentChannelId = if (shouldTrackChannel()) {
                contentChannelId
            } else {
                null
            }
            CommonTrackingUtil.trackEvent(feedTrackEvent)
        }
    }

    private fun openLikeProfile(reaction: ReactionsResponse.Reaction?, feed: Feed, context: Context) {
        // When the queue is not ready, nothing happens at all, not even the snackbar below.
        if (EventQueue.getInstance().isEventQueueReady(EventQueue.LIKES_EVENT)) {
            if (reaction != null) {
                startActivity(
                    UserProfileActivity.startActivity(
                        activity,
                        reaction.userId
                    )
                )
                // This event carries the tapped reaction's user id as its third argument, unlike
                // the likes-list event, which carries profileId.
                val feedTrackEvent = FeedTrackEvent(
                    location,
                    "ADV:ContentCard:Likes:Profile:tap",
                    reaction.userId
                )
                feedTrackEvent.contentId = feed.feedItemId
                feedTrackEvent.snackStackContentId = feed.id
                feedTrackEvent.position = position
                feedTrackEvent.contentChannelId = if (shouldTrackChannel()) {
                    contentChannelId
                } else {
                    null
                }
                CommonTrackingUtil.trackEvent(feedTrackEvent)
            } else {
                // A null reaction is reported to the user with the not-found message instead of
                // opening a profile.
                SnackBarUtils.showSnackBar(
                    context,
                    this.getString(R.string.api_404_error),
                    Snackbar.LENGTH_LONG
                )
            }
        }
    }

    private fun reportPost(context: Context) {
        // The report-tap event is always recorded for a cached feed, but the dialog only opens
        // while an activity is attached.
        feed?.let {
            BehaviorAnalytics.getInstance()
                .addKeyValue("content_id", it.id)
                .addKeyValue("location", location)
                .build("ADV:ContentCard:Menu:Report:tap")
            activity?.let { activity -> showFlagPostDialog(activity, context) }
        }
    }

    private fun showFlagPostDialog(activity: FragmentActivity, context: Context) {
        val builder =
            AlertDialog.Builder(
                activity,
                R.style.AlertDialogTheme
            )
        // The dialog cannot be cancelled from outside, so it closes only through its two buttons.
        builder.setCancelable(false)
        builder.setTitle(activity.getString(R.string.feed_card_drawer_post_title))
        builder.setMessage(activity.getString(R.string.feed_card_drawer_post_message))
        builder.setNegativeButton(R.string.feed_card_drawer_post_cancel_button) { dialog, _ ->
            dialog.dismiss()
        }
        // The success snackbar is shown by the success callback, once the request has succeeded.
        builder.setPositiveButton(R.string.feed_card_drawer_post_flag_button) { _, _ ->
            feed?.let {
                BehaviorAnalytics.getInstance()
                    .addKeyValue("content_id", it.id)
                    .addKeyValue("location", location)
                    .build("ADV:ContentCard:Menu:Report:Confirm:tap")
                // reportFeed takes three callbacks: success, the already-flagged case and any
                // other error. Both error callbacks log the same "Confirm:error" event and differ
                // only in the message shown.
                mViewModel.reportFeed(it.id, {
                    BehaviorAnalytics.getInstance()
                        .addKeyValue("content_id", it.id)
                        .addKeyValue("location", location)
                        .build("ADV:ContentCard:Menu:Report:Confirm:success")
                    SnackBarUtils.showSnackBar(
                        context,
                        getString(R.string.feed_card_drawer_post_success),
                        Snackbar.LENGTH_LONG
                    )
                }, {
                    BehaviorAnalytics.getInstance()
                        .addKeyValue("content_id", it.id)
                        .addKeyValue("location", location)
                        .build("ADV:ContentCard:Menu:Report:Confirm:error")
                    SnackBarUtils.showSnackBar(
                        context,
                        getString(R.string.feed_card_drawer_post_error_already_flagged),
                        Snackbar.LENGTH_LONG
                    )
                }, {
                    BehaviorAnalytics.getInstance()
                        .addKeyValue("content_id", it.id)
                        .addKeyValue("location", location)
                        .build("ADV:ContentCard:Menu:Report:Confirm:error")
                    SnackBarUtils.showSnackBar(
                        context,
                        getString(R.string.feed_card_drawer_post_error),
                        Snackbar.LENGTH_LONG
                    )
                })
            }
        }
        val flagPostDialog: AlertDialog = builder.create()
        flagPostDialog.show()
    }
}
