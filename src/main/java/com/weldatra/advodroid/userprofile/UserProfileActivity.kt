/*
 * Opens a screen for one user. startActivity builds an Intent that carries the id as the user_id
 * extra, and onCreate lists that extra under a title.
 */
package com.weldatra.advodroid.userprofile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.weldatra.advodroid.util.ui.showIntentExtras

/** A user's profile; the profile screen is outside this code, so it shows the user it was handed. */
class UserProfileActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showIntentExtras("User profile")
    }

    companion object {
        /**
         * Only builds the Intent; the caller must still start it.
         */
        @JvmStatic
        fun startActivity(context: Context?, userId: String?): Intent =
            Intent(context, UserProfileActivity::class.java).putExtra("user_id", userId)
    }
}
