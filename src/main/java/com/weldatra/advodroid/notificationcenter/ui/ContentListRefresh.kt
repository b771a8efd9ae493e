/*
 * Sets the view model's isRefreshing flag to true, then asks it to refresh notifications; nothing
 * here resets the flag.
 */
package com.weldatra.advodroid.notificationcenter.ui

import com.weldatra.advodroid.notificationcenter.NotificationCenterViewModel

internal class ContentListRefresh(
    private val viewModel: NotificationCenterViewModel
) {
    fun refreshWithLoading() {
        viewModel.isRefreshing.value = true
        viewModel.refreshNotifications()
    }
}
