@file:Suppress("DEPRECATION_ERROR") // rememberRipple is deprecated at level ERROR since Compose 1.7

package com.weldatra.advodroid.notificationcenter.ui

import android.os.Build
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.SubcomposeAsyncImage
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest
import com.weldatra.advodroid.AssetManager
import com.weldatra.advodroid.R
import com.weldatra.advodroid.notificationcenter.models.NotificationDataModel
import com.weldatra.advodroid.notificationcenter.models.applyEditAction
import com.weldatra.advodroid.ui.common.clickableSingle

/**
 * Shared by both cards. The unread bar and the empty read-state box both use this width, so the
 * avatar keeps its position when the read state changes.
 */
private val indicatorWidth = 8.dp

@Composable
fun NotificationItem(
    item: NotificationDataModel,
    showCheckbox: Boolean,
    checked: Boolean = false,
    onItemSelected: (NotificationDataModel, Boolean) -> Unit,
    onItemClicked: (NotificationDataModel) -> Unit
) {
    val context = LocalContext.current
    // Seeded from item.isRead. The LaunchedEffect below re-copies it when isRead changes, because
    // remember alone would keep the first value for this slot.
    var isRead by remember { mutableStateOf(item.isRead) }
    LaunchedEffect(item.isRead) {
        isRead = item.isRead
    }
    var rowHeightPx by remember { mutableStateOf(0) }

    // Read items get the grey_2 background and unread items stay transparent.
    val backgroundColor = if (isRead) colorResource(R.color.grey_2) else Color.Transparent
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .clickableSingle(
                indication = rememberRipple(bounded = true)
            ) {
                onItemClicked(item)
            }
    ) {
        // Stores the Row's measured height in pixels. The unread bar below uses it for its height,
        // and it stays 0 until the first layout pass, so the bar first composes at zero height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .onGloballyPositioned { layoutCoordinates ->
                    rowHeightPx = layoutCoordinates.size.height
                },
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (showCheckbox) {
                Checkbox(
                    checked = checked,
                    onCheckedChange = {
                        onItemSelected(item, it)
                    }
                )
            }

            // This block and the next take opposite conditions, so at rest exactly one indicator
            // box is shown. During an animation both can be on screen together.
            AnimatedVisibility(visible = !isRead ) {
                Box(
                    modifier = Modifier
                        .width(indicatorWidth)
                        .height(with(LocalDensity.current) { rowHeightPx.toDp() })
                        .background(Color(AssetManager.getBackgroundColor(context)))
                )
            }
            AnimatedVisibility(visible = isRead ) {
                Box(
                    modifier = Modifier
                        .width(indicatorWidth)
                )
            }
            Spacer(modifier = Modifier.width(8.dp))
            val avatarUrl by remember(item.avatar) { mutableStateOf(item.avatar) }

            val avatarImageRequest = ImageRequest.Builder(context)
                .data(avatarUrl?.url)
                .crossfade(250)
                .placeholder(R.color.article_card_overlay)
                .error(R.drawable.ic_launcher)
                .build()

            // ImageDecoderDecoder needs API 28 (P) or later. Older devices use GifDecoder so
            // animated avatars still decode.
            val imageLoader = ImageLoader.Builder(context).components {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
            }.build()

            SubcomposeAsyncImage(
                model = avatarImageRequest,
                contentDescription = null,
                imageLoader = imageLoader,
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape),
                loading = {
                    CircularProgressIndicator()
                },
                contentScale = ContentScale.Crop
            )

            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween) {

                Column(modifier = Modifier
                    .weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start) {

                    // A null title renders as an empty Text, so this card always keeps a title
                    // line. TasksItem skips empty titles instead.
                    Text(
                        text =  item.title ?: "",
                        color = colorResource(R.color.grey_90),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // Read here because colorResource is composable and cannot be called inside
                    // the drawBehind draw scope.
                    val color = colorResource(R.color.grey_10)
                    // Subtitle with a vertical line drawn at its start
                    item.subtitle?.let {subtitle->
                        Text(
                            text = subtitle,
                            color = colorResource(R.color.grey_90),
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier
                                .drawBehind {
                                    // The stroke is centred on x = 0, so half of the 4dp width
                                    // falls outside the text bounds. The 10dp start padding keeps
                                    // the text clear of the line.
                                    val strokeWidth = 4.dp.toPx()
                                    drawLine(
                                        color = color,
                                        start = Offset(x = 0f, y = 0f),
                                        end = Offset(x = 0f, y = size.height),
                                        strokeWidth = strokeWidth
                                    )
                                }
                                .padding(start = 10.dp)
                        )
                    }
                }
                Text(
                    text = item.body ?: "",
                    color = colorResource(R.color.grey_60),
                    style = MaterialTheme.typography.bodySmall
                )
            }

        }
    }
}
/**
 * A null model means the data is still loading, so a loading placeholder is shown. The three known
 * types share TasksItem, and any other type renders nothing.
 */
@Composable
fun ProvideNotificationCenterCard(
    notificationDataModel: NotificationDataModel?,
    showCheckbox: Boolean,
    checked: Boolean = false,
    type: ContentTypes,
    onItemSelected: (NotificationDataModel, Boolean) -> Unit,
    onItemClicked: (NotificationDataModel) -> Unit,
    editAction: Pair<List<String>, EditActionType?>?
) {
    if (notificationDataModel != null) {
        when (type) {
            ContentTypes.MESSAGES -> {
                TasksItem(
                    item = notificationDataModel,
                    showCheckbox = showCheckbox,
                    checked = checked,
                    onItemSelected = onItemSelected,
                    onItemClicked = onItemClicked,
                    editAction = editAction
                )
            }
            ContentTypes.ACTIVITIES -> {
                TasksItem(
                    item = notificationDataModel,
                    showCheckbox = showCheckbox,
                    checked = checked,
                    onItemSelected = onItemSelected,
                    onItemClicked = onItemClicked,
                    editAction = editAction
                )
            }
            ContentTypes.ARCHIVED -> {
                TasksItem(
                    item = notificationDataModel,
                    showCheckbox = showCheckbox,
                    checked = checked,
                    onItemSelected = onItemSelected,
                    onItemClicked = onItemClicked,
                    editAction = editAction
                )
            }
            else -> {
                /* no-op */
            }
        }
    } else {
        NotificationCenterLoadingViews()
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TasksItem(
    item: NotificationDataModel,
    showCheckbox: Boolean,
    checked: Boolean = false,
    onItemSelected: (NotificationDataModel, Boolean) -> Unit,
    onItemClicked: (NotificationDataModel) -> Unit,
    editAction: Pair<List<String>, EditActionType?>?
) {
    val context = LocalContext.current
    var enabled by remember { mutableStateOf(false) }
    // These fields are seeded once from item. The two effects below keep them current, because
    // mutating item itself does not trigger recomposition.
    var isRead by remember { mutableStateOf(item.isRead) }
    var actionLabels by remember {
        mutableStateOf(item.actionLabels)
    }
    var isEnabled by remember { mutableStateOf(item.isEnabled) }
    // Keep state in sync with the latest model from the list
    LaunchedEffect(item) {
        isRead = item.isRead
        actionLabels = item.actionLabels
        isEnabled = item.isEnabled
    }

    // Apply the pending visual edit for this specific item, if any
    LaunchedEffect(editAction) {
        if (editAction != null &&
            (item.id in editAction.first )
        ) {
            applyEditAction(item, editAction.second)

            isRead = item.isRead
            actionLabels = item.actionLabels
            isEnabled = item.isEnabled
        }

        // CLEAR_LABELS also matches on item.key and refreshes only the labels. If both the id and
        // the key are in the list, applyEditAction runs twice for this item.
        if (editAction?.second == EditActionType.CLEAR_LABELS &&
            (item.key in editAction.first)
        ) {
            applyEditAction(item, editAction.second)
            actionLabels = item.actionLabels
        }
    }
    // Holds the text column's height in pixels, set at its onGloballyPositioned. It sizes the
    // unread bar and is 0 before the first layout pass.
    var textColumnHeightPx by remember {
        mutableStateOf(0)
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickableSingle(
                indication = rememberRipple(bounded = true)
            ) {
                // In selection mode, tapping anywhere on the card toggles the checkbox by sending
                // the inverse of checked. Otherwise the tap opens the item.
                if (showCheckbox) {
                    onItemSelected(item, checked.not())
                } else {
                    onItemClicked(item)
                }
            }
    ) {
        val backgroundColor = if (isRead) colorResource(R.color.grey_2) else Color.Transparent
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(backgroundColor),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (showCheckbox) {
                Checkbox(
                    checked = checked,
                    onCheckedChange = {
                        onItemSelected(item, it)
                    }
                )
            }

            AnimatedVisibility(visible = !isRead ) {
                Box(
                    modifier = Modifier
                        .width(indicatorWidth)
                        .height(with(LocalDensity.current) { textColumnHeightPx.toDp() })
                        .background(Color(AssetManager.getBackgroundColor(context)))
                )
            }

            AnimatedVisibility(visible = isRead ) {
                Box(
                    modifier = Modifier
                        .width(indicatorWidth)
                )
            }

            // Kept in sync with item.avatar so a recycled slot does not keep showing the previous
            // item's avatar.
            var avatarUrl by remember { mutableStateOf(item.avatar) }
            LaunchedEffect(item.avatar) {
                avatarUrl = item.avatar
            }

            Spacer(modifier = Modifier.width(8.dp))
            // When enabled is true, a checkmark icon replaces the avatar at the same 48dp, so the
            // text column does not move.
            if (enabled.not()) {
                val avatarImageRequest = ImageRequest.Builder(context)
                    .data(avatarUrl?.url)
                    .crossfade(250)
                    .placeholder(R.color.article_card_overlay)
                    .error(R.drawable.default_avatar)
                    .build()

                val imageLoader = ImageLoader.Builder(context).components {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        add(ImageDecoderDecoder.Factory())
                    } else {
                        add(GifDecoder.Factory())
                    }
                }.build()

                SubcomposeAsyncImage(
                    model = avatarImageRequest,
                    contentDescription = avatarUrl?.name,
                    imageLoader = imageLoader,
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape),
                    loading = {
                        CircularProgressIndicator()
                    },
                    contentScale = ContentScale.Crop
                )
            } else {
                Icon(
                    painter = painterResource(R.drawable.ic_checkmark_circle),
                    contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    tint = Color(android.graphics.Color.parseColor("#1890FF"))
                )
            }

            // The 80dp minimum keeps the text from collapsing when the checkbox, indicator and
            // avatar share the row. onGloballyPositioned sits before padding, so the reported size
            // includes the 16dp and 12dp padding.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .widthIn(min = 80.dp)
                    .onGloballyPositioned {
                        textColumnHeightPx = it.size.height
                    }
                    .padding(vertical = 16.dp, horizontal = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Column(
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Null or empty titles emit nothing, so spacedBy(8.dp) does not leave a
                        // gap for them. The same applies to subtitle and caption below.
                        item.title?.let {
                            if (it.isNotEmpty()) {
                                Text(
                                    text = it,
                                    color = colorResource(R.color.grey_90),
                                    fontWeight = if (!isRead)  FontWeight.Bold else FontWeight.Normal,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                    style = MaterialTheme.typography.bodyMedium
                                )

                            }
                        }
                        item.subtitle?.let {
                            if (it.isNotEmpty()) {
                                Text(
                                    text = it,
                                    color = colorResource(R.color.grey_90),
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                        }
                        item.caption?.let {
                            if (it.isNotEmpty()) {
                                // Read outside drawBehind for the same reason as the subtitle line
                                // colour, since colorResource cannot run in a draw scope.
                                val color = colorResource(R.color.grey_10)
                                Text(
                                    text = it,
                                    color = colorResource(R.color.grey_90),
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                    modifier =
                                    Modifier
                                        .drawBehind {
                                            val strokeWidth = 4.dp.toPx()
                                            drawLine(
                                                color = color,
                                                start = Offset(x = 0f, y = 0f),
                                                end = Offset(x = 0f, y = size.height),
                                                strokeWidth = strokeWidth
                                            )
                                        }
                                        .padding(start = 10.dp),
                                    style = MaterialTheme.typography.bodyMedium

                                )
                            }

                        }
                    }

                    Text(
                        text = item.body ?: "",
                        color = colorResource(R.color.grey_60),
                        fontWeight = if (!isRead) FontWeight.Bold else FontWeight.Normal,
                        style = MaterialTheme.typography.bodySmall

                    )
                }

                // Content keeps composing while the exit animation runs, even after the map has
                // become empty. The takeIf below then renders nothing inside.
                AnimatedVisibility(visible = actionLabels.isNotEmpty() ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        actionLabels.takeIf { it.isNotEmpty() }?.let {
                            // This spacer plus the column's spacedBy(8.dp) puts 16dp above the
                            // first label row.
                            Spacer(modifier = Modifier.height(8.dp))
                            // One row per key, in the map's iteration order.
                            for (key in it.keys) {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth(),
                                    verticalAlignment = Alignment.Bottom,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    // The first label in each group decides the pill colour, the
                                    // icon and the icon tint. Every list in the map must be
                                    // non-empty, because get(0) throws on an empty list.
                                    val pillColor =
                                        colorResource(it[key]?.get(0)?.textColorRes ?: R.color.grey_90)
                                    FlowRow(
                                        modifier = Modifier
                                            .padding(end = 8.dp),
                                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                                        verticalArrangement = Arrangement.spacedBy(6.dp)
                                    ) {
                                        it[key]?.forEach { label ->
                                            val labelTextColor =
                                                colorResource(R.color.grey_90)
                                            // The label text itself is always grey_90.
                                            // textColorRes is used as the pill's fill, not as the
                                            // text colour.
                                            Text(
                                                text = label.text,
                                                color = labelTextColor,
                                                style = MaterialTheme.typography.bodySmall,
                                                modifier = Modifier
                                                    .drawBehind {
                                                        // A corner radius of half the height gives fully
                                                        // rounded ends. For example, a pill 20px tall gets a
                                                        // 10px radius.
                                                        drawRoundRect(
                                                            color = pillColor,
                                                            cornerRadius = CornerRadius(
                                                                size.height / 2,
                                                                size.height / 2
                                                            )
                                                        )
                                                    }
                                                    .padding(horizontal = 6.dp, vertical = 2.dp)
                                            )
                                        }
                                    }
                                    // The icon is drawn only when the group's first label has an
                                    // iconRes. Otherwise the row holds just the labels.
                                    it[key]?.get(0)?.iconRes?.let { drawableRes ->
                                        Icon(
                                            painter = painterResource(drawableRes),
                                            contentDescription = null,
                                            modifier = Modifier.size(20.dp),
                                            tint = colorResource(
                                                it[key]?.get(0)?.iconColorRes ?: R.color.grey_90
                                            )
                                        )
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }

}
