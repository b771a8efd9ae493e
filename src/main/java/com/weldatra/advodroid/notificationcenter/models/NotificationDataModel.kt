/*
 * Turns server notifications into card models: from copies the fields, groups the labels by group
 * and picks each label's colours and icon from its status; applyEditAction later updates a model
 * for an edit the server accepted.
 */
package com.weldatra.advodroid.notificationcenter.models

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.weldatra.advodroid.R
import com.weldatra.advodroid.api.NotificationResponse
import com.weldatra.advodroid.notificationcenter.ui.EditActionType

/**
 * One notification card. Mutable: edits (applyEditAction) change it in place, and the cards copy
 * the new values into their state.
 */
class NotificationDataModel(
    var id: String,
    var key: String? = null,
    var title: String? = null,
    var subtitle: String? = null,
    var caption: String? = null,
    var body: String? = null,
    var avatar: Avatar? = null,
    var isRead: Boolean = false,
    var isEnabled: Boolean = true,
    /** label group -> its labels; TasksItem styles a group by its first label */
    var actionLabels: Map<String, List<ActionLabel>> = emptyMap(),
    var link: String? = null
) {
    class Avatar(val url: String?, val name: String?)

    /** textColorRes is the pill's fill under grey_90 text, so every status maps to a light colour. */
    class ActionLabel(
        val text: String,
        @ColorRes val textColorRes: Int?,
        @DrawableRes val iconRes: Int? = null,
        @ColorRes val iconColorRes: Int? = null
    )

    companion object {
        /**
         * groupBy keeps groups in the order they first appear and labels in server order; for
         * example, labels status Done, prio High, status Open give status to Done and Open, then
         * prio to High. No labels give an empty map.
         */
        fun from(response: NotificationResponse) = NotificationDataModel(
            id = response.id,
            key = response.key,
            title = response.title,
            subtitle = response.subtitle,
            caption = response.caption,
            body = response.body,
            avatar = response.avatar,
            isRead = response.isRead,
            actionLabels = response.labels.orEmpty().groupBy({ it.group }, ::actionLabel),
            link = response.link
        )

        /**
         * Only "done" gets an icon; a null or unknown status falls to label_other.
         */
        private fun actionLabel(label: NotificationResponse.Label) = when (label.status) {
            "done" -> ActionLabel(label.text, R.color.label_done, R.drawable.ic_checkmark_circle, R.color.label_done_icon)
            "open" -> ActionLabel(label.text, R.color.label_open)
            else -> ActionLabel(label.text, R.color.label_other)
        }
    }
}

/** Shows an edit on a card: READ and MUST set the read state, ARCHIVE and UNARCHIVE disable it. */
fun applyEditAction(item: NotificationDataModel, type: EditActionType?) {
    // CLEAR_LABELS empties the labels, and a null type, like editAction's starting value, changes
    // nothing.
    when (type) {
        EditActionType.READ -> item.isRead = true
        EditActionType.MUST -> item.isRead = false
        EditActionType.ARCHIVE, EditActionType.UNARCHIVE -> item.isEnabled = false
        EditActionType.CLEAR_LABELS -> item.actionLabels = emptyMap()
        null -> Unit
    }
}
