/*
 * Holds the dev-support switch and shows an info dialog with the app's build details over a given
 * activity.
 */
package com.obnerex.community.sdk

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.obnerex.community.BuildConfig
import com.obnerex.community.R

/** A request for the dev dialog. */
object DevDialogRequest

class CommunitySDKManager {
    /**
     * On by default only in debug builds, and it can be changed at runtime.
     */
    var isDevSupportEnabled = BuildConfig.DEBUG

    fun showDevSupportDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.dev_support_title)
            .setMessage(
                activity.getString(
                    R.string.dev_support_info,
                    BuildConfig.APPLICATION_ID,
                    BuildConfig.VERSION_NAME,
                    BuildConfig.VERSION_CODE,
                    BuildConfig.BUILD_TYPE,
                    BuildConfig.COMMIT,
                )
            )
            .show()
    }
}
