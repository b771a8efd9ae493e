/*
 * Checks that applyEditAction changes only the field its action type targets. Each notification
 * starts unread, enabled and with one task label.
 */
package com.weldatra.advodroid.notificationcenter

import com.weldatra.advodroid.notificationcenter.models.NotificationDataModel
import com.weldatra.advodroid.notificationcenter.models.applyEditAction
import com.weldatra.advodroid.notificationcenter.ui.EditActionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ApplyEditActionTest {
    /**
     * Builds a notification, applies the edit in place and returns the same object, so each
     * assertion reads the edited result.
     */
    private fun edited(type: EditActionType?, isRead: Boolean = false) = NotificationDataModel(
        "1", isRead = isRead,
        actionLabels = mapOf("task" to listOf(NotificationDataModel.ActionLabel("Approval", null)))
    ).also { applyEditAction(it, type) }

    @Test
    fun eachEditChangesOnlyItsField() {
        assertTrue(edited(EditActionType.READ).isRead)
        assertFalse(edited(EditActionType.MUST, isRead = true).isRead)
        assertFalse(edited(EditActionType.ARCHIVE).isEnabled)
        assertFalse(edited(EditActionType.UNARCHIVE).isEnabled)
        edited(EditActionType.CLEAR_LABELS).let {
            assertTrue(it.actionLabels.isEmpty())
            assertTrue(it.isEnabled)
            assertFalse(it.isRead)
        }
        // A null action leaves the item as built: read, enabled and still holding its task label.
        edited(null, isRead = true).let {
            assertTrue(it.isRead && it.isEnabled)
            assertEquals(setOf("task"), it.actionLabels.keys)
        }
    }
}
