/*
 * Defines the overflow sheet's state and draws it as one Material column of tappable text rows.
 * The state decides which sections appear: channels only when that list is non-empty, and likes
 * only when reactions is non-null. The submit and report rows always come last. Each row is a
 * SheetRow that forwards its tap to one of the caller's callbacks, passing along the channel or
 * reaction it stands for.
 */
package com.weldatra.advodroid.ui.common.overflowmenu.fragments.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldatra.advodroid.R
import com.weldatra.advodroid.api.model.ReactionsResponse
import com.weldatra.advodroid.api.model.feed.ContentChannelInfo

/** What the overflow sheet shows; reactions stay null unless fetched for the post's author. */
data class FeedInfoBottomSheetState(
    val channels: List<ContentChannelInfo> = emptyList(),
    val reactions: List<ReactionsResponse.Reaction>? = null,
    val likeCount: Int = 0
)

/** The overflow sheet: the post's channels, its likes for its author, then submit and report. */
@Composable
fun FeedInfoBottomSheetContent(
    bottomSheetState: FeedInfoBottomSheetState,
    onSubmitContentClick: () -> Unit,
    onContentChannelClick: (ContentChannelInfo) -> Unit,
    onLikesProfileItemClick: (ReactionsResponse.Reaction?) -> Unit,
    onLikesListClick: () -> Unit,
    onReportClick: () -> Unit
) {
    MaterialTheme {
        Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            // An empty channel list hides the header as well as the rows.
            if (bottomSheetState.channels.isNotEmpty()) {
                Text(
                    text = stringResource(R.string.feed_card_drawer_channels),
                    color = colorResource(R.color.grey_60),
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
                )
                // A channel without a name is listed by its id.
                bottomSheetState.channels.forEach { channel ->
                    SheetRow(channel.name ?: channel.id) { onContentChannelClick(channel) }
                }
            }
            // A null list hides the whole section, while an empty list still shows the count row.
            // That row shows likeCount, not the number of reactions fetched. Each liker is
            // indented two spaces and falls back to userId.
            bottomSheetState.reactions?.let { reactions ->
                SheetRow(stringResource(R.string.feed_card_drawer_likes, bottomSheetState.likeCount), onLikesListClick)
                reactions.forEach { reaction ->
                    SheetRow("  " + (reaction.name ?: reaction.userId)) { onLikesProfileItemClick(reaction) }
                }
            }
            SheetRow(stringResource(R.string.feed_card_drawer_submit), onSubmitContentClick)
            SheetRow(stringResource(R.string.feed_card_drawer_report), onReportClick)
        }
    }
}

/**
 * The whole full-width row takes taps, because clickable comes before padding in the modifier
 * chain.
 */
@Composable
private fun SheetRow(text: String, onClick: () -> Unit) {
    Text(
        text = text,
        color = colorResource(R.color.grey_90),
        style = MaterialTheme.typography.bodyLarge,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp)
    )
}
