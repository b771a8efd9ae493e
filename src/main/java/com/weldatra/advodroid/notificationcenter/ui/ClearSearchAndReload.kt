/*
 * Sets the search query to empty, then reloads notifications, always in that order, through the
 * shared view model.
 */
package com.weldatra.advodroid.notificationcenter.ui

import com.weldatra.advodroid.notificationcenter.NotificationCenterViewModel

internal class ClearSearchAndReload(
    private val viewModel: NotificationCenterViewModel
) {
    fun clearSearchAndReload() {
        viewModel.updateSearchQuery("")
        viewModel.reloadNotifications()
    }
}
