/*
 * Draws the archive part of the notification toolbar as a row of 24dp icons spaced 21dp apart. The
 * caller builds the class with the UI state and enable flags, then invokes it during composition.
 * Each click only passes an ActionToolbarClickEventsForAction value to onClick. The first icon
 * depends on the state, and an optional second icon is always unarchive.
 */
@file:Suppress("DEPRECATION_ERROR") // rememberRipple is deprecated at level ERROR since Compose 1.7

package com.weldatra.advodroid.notificationcenter.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.weldatra.advodroid.R

/**
 * All inputs are read-only vals, so showing a changed flag takes a new instance that is invoked
 * again.
 */
internal class ActionsToolbarArchiveIcons(
    private val states: UiStates,
    private val unarchiveEnabled: Boolean,
    private val archiveEnabled: Boolean,
    private val showUnarchiveIcon: Boolean,
    private val onClick: (ActionToolbarClickEventsForAction) -> Unit
) {
    /**
     * The invoke operator lets callers render the toolbar as instance(). It must run in a
     * composable scope because it reads resources and remembers interaction state.
     */
    @Composable
    operator fun invoke() {
        Row(
            horizontalArrangement = Arrangement.spacedBy(21.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // In ARCHIVED the first icon offers unarchive, gated by unarchiveEnabled; any other
            // state offers archive, gated by archiveEnabled. For example, a non-archived state
            // with archiveEnabled false gives a grey_30 archive icon with no click handler.
            if (states == UiStates.ARCHIVED) {
                Icon(
                    painter = painterResource(R.drawable.ic_unarchive),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .then(
                            if (unarchiveEnabled) Modifier.composed {
                                // composed lets remember run inside the modifier chain. When the
                                // flag is false, a plain Modifier is used instead, so a disabled
                                // icon has no ripple or click handling and never calls onClick.
                                Modifier.clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = rememberRipple(bounded = true, radius = Dp.Unspecified),
                                    onClick = { onClick(ActionToolbarClickEventsForAction.UNARCHIVE) }
                                )
                            } else Modifier
                        ),
                    tint = colorResource(if (unarchiveEnabled) R.color.grey_60 else R.color.grey_30)
                )
            } else {
                Icon(
                    painter = painterResource(R.drawable.ic_archive),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .then(
                            if (archiveEnabled) Modifier.composed {
                                Modifier.clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = rememberRipple(bounded = true, radius = Dp.Unspecified),
                                    onClick = { onClick(ActionToolbarClickEventsForAction.ARCHIVE) }
                                )
                            } else Modifier
                        ),
                    tint = colorResource(if (archiveEnabled) R.color.grey_60 else R.color.grey_30)
                )
            }

            // This icon depends only on showUnarchiveIcon, not on states. With states ARCHIVED and
            // the flag true, the row shows two unarchive icons that share the same enable flag and
            // event.
            if (showUnarchiveIcon) Icon(
                painter = painterResource(R.drawable.ic_unarchive),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .then(
                        if (unarchiveEnabled) Modifier.composed {
                            Modifier.clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = rememberRipple(bounded = true, radius = Dp.Unspecified),
                                onClick = { onClick(ActionToolbarClickEventsForAction.UNARCHIVE) }
                            )
                        } else Modifier
                    ),
                tint = colorResource(if (unarchiveEnabled) R.color.grey_60 else R.color.grey_30)
            )
        }
    }
}
