package com.weldatra.advodroid.events

import com.weldatra.advodroid.ApplicationConstants

/** Posted on EventBus when a share or overflow sheet changes, such as when it closes. */
class ShareDialogEvent(val type: ApplicationConstants.ShareDialogEventType)
