/*
 * Starts the app; StateManager gets the context here, before any screen can ask it for the user
 * id.
 */
package com.weldatra.advodroid

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

/** The app: Hilt's root component, and the context the sign-in stand-in reads its value from. */
@HiltAndroidApp(Application::class)
class AdvodroidApplication : Hilt_AdvodroidApplication() {
    override fun onCreate() {
        super.onCreate()
        StateManager.init(this)
    }
}
