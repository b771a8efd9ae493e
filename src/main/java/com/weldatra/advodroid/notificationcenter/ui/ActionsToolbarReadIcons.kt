/*
 * Draws the read-status part of the toolbar as a row of two 24dp icons, 21dp apart: one to mark
 * read and one for the must action. Each icon is clickable with a bounded ripple only when its
 * flag is true, and a click then sends READ or MUST to onClick. Otherwise the icon is a plain
 * grey_30 icon. The class keeps no state of its own and is rendered by invoking it from a
 * composable.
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
 * Both flags are fixed at construction and enable the icons independently, so either, both or
 * neither may respond.
 */
internal class ActionsToolbarReadIcons(
    private val readEnabled: Boolean,
    private val mustEnabled: Boolean,
    private val onClick: (ActionToolbarClickEventsForAction) -> Unit
) {
    @Composable
    operator fun invoke() {
        Row(
            horizontalArrangement = Arrangement.spacedBy(21.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With readEnabled true this icon is tinted grey_60 and a click sends READ. With it
            // false, the icon is grey_30 and ignores taps.
            Icon(
                painter = painterResource(R.drawable.ic_message_read),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .then(
                        if (readEnabled) Modifier.composed {
                            // composed lets remember create a separate interaction source for this
                            // icon inside the modifier. The source is kept across recompositions
                            // while the icon stays enabled.
                            Modifier.clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = rememberRipple(bounded = true, radius = Dp.Unspecified),
                                onClick = { onClick(ActionToolbarClickEventsForAction.READ) }
                            )
                        } else Modifier
                    ),
                tint = colorResource(if (readEnabled) R.color.grey_60 else R.color.grey_30)
            )
            // The must icon follows the same rule, keyed on mustEnabled, and sends MUST.
            Icon(
                painter = painterResource(R.drawable.ic_action_must),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .then(
                        if (mustEnabled) Modifier.composed {
                            Modifier.clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = rememberRipple(bounded = true, radius = Dp.Unspecified),
                                onClick = { onClick(ActionToolbarClickEventsForAction.MUST) }
                            )
                        } else Modifier
                    ),
                tint = colorResource(if (mustEnabled) R.color.grey_60 else R.color.grey_30)
            )
        }
    }
}
