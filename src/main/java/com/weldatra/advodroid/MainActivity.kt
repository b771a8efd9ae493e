/*
 * Shows the notification center as the activity's whole Compose content, inside a Material theme
 * and a surface that supplies the background. Notification links come back to this activity: the
 * view model starts it with the link as the intent's data.
 */
package com.weldatra.advodroid

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import com.weldatra.advodroid.notificationcenter.ui.NotificationCenterScreen
import dagger.hilt.android.AndroidEntryPoint

/**
 * The launcher, and what deep links open: its content is the notification center. Feed cards show
 * their overflow menu (BottomSheetOverFlowMenu) over it.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Surface { NotificationCenterScreen() }
            }
        }
    }
}
