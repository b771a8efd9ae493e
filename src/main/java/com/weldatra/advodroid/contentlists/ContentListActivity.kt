/*
 * Carries a post's ids, the list kind, a count and the user id to the list screen as intent
 * extras.
 */
package com.weldatra.advodroid.contentlists

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.weldatra.advodroid.ApplicationConstants
import com.weldatra.advodroid.util.ui.showIntentExtras

/** A list of a post's content, such as its likes; the list itself is outside this code, so it shows what it was handed. */
class ContentListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showIntentExtras("Content list")
    }

    companion object {
        /**
         * Builds and returns the intent only; starting it is the caller's step. The list kind goes
         * as its enum name and the count as text, so the screen reads both as strings.
         */
        @JvmStatic
        fun startActivity(
            context: Context?,
            feedItemId: String?,
            contentId: String?,
            type: ApplicationConstants.ContentListType,
            count: String,
            userId: String?
        ): Intent = Intent(context, ContentListActivity::class.java)
            .putExtra("feed_item_id", feedItemId)
            .putExtra("content_id", contentId)
            .putExtra("type", type.name)
            .putExtra("count", count)
            .putExtra("user_id", userId)
    }
}
