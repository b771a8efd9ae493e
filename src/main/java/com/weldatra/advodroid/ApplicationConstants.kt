/*
 * Holds shared enums; a ContentListType travels to ContentListActivity as its name.
 */
package com.weldatra.advodroid

/** Constants shared by screens and their events. */
object ApplicationConstants {
    enum class ShareDialogEventType { CLOSE }

    /** What a ContentListActivity lists. */
    enum class ContentListType { LIKE }
}
