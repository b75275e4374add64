/*
 * Shows a full-screen alert dialog for server error codes in 500..600, sized to the activity
 * window's visible display frame. showAlertOnError launches display on the activity's scope.
 * display switches to the main thread, records a marker, builds and shows the dialog, then resizes
 * its root and wires the reload and logout buttons. Reload refreshes the session before reloading
 * the community, and logout hands off to the activity.
 */
package com.obnerex.community.webview

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.obnerex.community.R
import com.obnerex.community.activity.CommunitiesWebviewActivity
import com.obnerex.community.app.GlobalServices
import com.obnerex.community.marker.GlobalMarker
import com.obnerex.community.marker.MarkerScope
import com.obnerex.community.marker.mark
import com.obnerex.community.sessionrefresh.SessionRefreshManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InternalServerErrorAlert(
    private val activity: CommunitiesWebviewActivity,
    private val refreshManager: SessionRefreshManager,
) : MarkerScope<GlobalMarker> by GlobalServices.markerScope {

    fun showAlertOnError(errorCode: Int?) {
        // A null errorCode is not in the range, so no alert is shown.
        if (errorCode in 500..600) {
            activity.launch {
                display()
            }
        }
    }

    suspend fun display(showReload: Boolean = false) {
        // View work needs the main thread; withContext lets display be called from any dispatcher.
        withContext(Dispatchers.Main) {
            mark(GlobalMarker.InternalServerErrorAlertDisplayed)
            val windowVisibleDisplayFrame = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame)

            val builder = AlertDialog.Builder(activity, R.style.Community_Safe_AlertDialogFullScreen)
            builder.setView(R.layout.internal_server_error_alert)
            val dialog: AlertDialog = builder.show()

            // The visible frame captured above, e.g. 1080x2200, becomes the root's width and
            // height; if the root is not found, nothing is resized.
            dialog.findViewById<ViewGroup>(R.id.ise_alert_root)?.apply {
                layoutParams = layoutParams.apply {
                    height = windowVisibleDisplayFrame.height()
                    width = windowVisibleDisplayFrame.width()
                }
            }

            dialog.findViewById<Button>(R.id.ise_alert_reload_button)?.apply {
                setOnClickListener {
                    // Refresh the session before reloading the community.
                    activity.launch {
                        mark(GlobalMarker.SessionRefreshMayStart)
                        refreshManager.refreshIfNeeded(true)
                        activity.reloadCommunity()
                    }
                    // The dialog closes at once while the refresh and reload go on in the launched
                    // coroutine.
                    dialog.dismiss()
                }
                // Hidden unless showReload is true, so alerts from showAlertOnError never offer
                // reload.
                visibility = if (showReload) View.VISIBLE else View.GONE
            }

            dialog.findViewById<Button>(R.id.ise_alert_logout_button)?.setOnClickListener {
                activity.launch { activity.logout() }
                dialog.dismiss()
            }
        }
    }
}
