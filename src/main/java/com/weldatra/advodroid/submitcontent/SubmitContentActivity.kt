/*
 * Starts this activity for a post from any context, passing the post's ids as extras rather than
 * the Feed object.
 */
package com.weldatra.advodroid.submitcontent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.weldatra.advodroid.api.model.feed.Feed
import com.weldatra.advodroid.util.ui.showIntentExtras

/** Submitting content for a post; the editor itself is outside this code, so it shows the post it was handed. */
class SubmitContentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showIntentExtras("Submit content")
    }

    companion object {
        /**
         * JvmStatic, so Java callers can call it on the class.
         */
        @JvmStatic
        fun startActivity(context: Context, feed: Feed) {
            // Three string extras: feed_id, feed_item_id and attributes_id, the last null when the
            // post has no attributes.
            context.startActivity(
                Intent(context, SubmitContentActivity::class.java)
                    .putExtra("feed_id", feed.id)
                    .putExtra("feed_item_id", feed.feedItemId)
                    .putExtra("attributes_id", feed.attributes?.id)
            )
        }
    }
}
