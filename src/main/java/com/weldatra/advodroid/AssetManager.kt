package com.weldatra.advodroid

import android.content.Context
import androidx.core.content.ContextCompat

/** The app's brand assets, read from resources so that a build can restyle them. */
object AssetManager {
    /** The brand colour as ARGB, used for the unread bar of notification cards. */
    @JvmStatic
    fun getBackgroundColor(context: Context): Int = ContextCompat.getColor(context, R.color.brand)
}
