/*
 * Ties the tabs, toolbar clicks and server edits together; an edit reaches the server as its
 * constant name, so renaming one changes the request.
 */
package com.weldatra.advodroid.notificationcenter.ui

import androidx.annotation.StringRes
import com.weldatra.advodroid.R

/** The notification center's tabs; apiName is the server's type filter. */
enum class ContentTypes(val apiName: String, @StringRes val titleRes: Int) {
    /**
     * Declaration order is the tab order, and each ordinal is its tab index.
     */
    MESSAGES("messages", R.string.notification_center_tab_messages),
    ACTIVITIES("activities", R.string.notification_center_tab_activities),
    ARCHIVED("archived", R.string.notification_center_tab_archived)
}

/** An edit that the server applied; the cards show it through applyEditAction. */
enum class EditActionType { READ, MUST, ARCHIVE, UNARCHIVE, CLEAR_LABELS }

/** The screen's tab state as the actions toolbar sees it. */
enum class UiStates { DEFAULT, ARCHIVED }

/** A click on the actions toolbar, with the edit it asks for. */
enum class ActionToolbarClickEventsForAction(val editAction: EditActionType) {
    /**
     * Each click asks for the edit of the same name; no click asks for CLEAR_LABELS.
     */
    READ(EditActionType.READ),
    MUST(EditActionType.MUST),
    ARCHIVE(EditActionType.ARCHIVE),
    UNARCHIVE(EditActionType.UNARCHIVE)
}
