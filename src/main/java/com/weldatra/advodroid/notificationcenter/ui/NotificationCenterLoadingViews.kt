/*
 * Lays out a grey_10 placeholder in a row padded by 16dp on every side and centred vertically.
 */
package com.weldatra.advodroid.notificationcenter.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.weldatra.advodroid.R

/** The placeholder of a card that has not loaded yet: an avatar circle and a text bar. */
@Composable
fun NotificationCenterLoadingViews() {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 48dp circle: clip comes before background, so the colour is cut to the circle.
        Spacer(modifier = Modifier.size(48.dp).clip(CircleShape).background(colorResource(R.color.grey_10)))
        Spacer(modifier = Modifier.width(12.dp))
        // weight 1f gives the bar whatever width is left after the circle and the 12dp gap; for
        // example, a 360dp row leaves 360 - 32 - 48 - 12 = 268dp.
        Spacer(modifier = Modifier.weight(1f).height(16.dp).background(colorResource(R.color.grey_10)))
    }
}
