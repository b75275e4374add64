package com.obnerex.community.sdk

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.hardware.SensorManager
import android.os.Build
import android.view.KeyEvent
import com.obnerex.community.app.GlobalServices
import com.squareup.seismic.ShakeDetector
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter

/**
 * Forwards dev menu requests from the Activity to the dev dialog, like this.
 *
 * ```
 * override fun onCreate(savedInstanceState: Bundle?) {
 *     super.onCreate(savedInstanceState)
 *     lifecycleScope.launch {
 *         addDevDialogGestureSupport()
 *     }
 * }
 * ```
 *
 * This uses the Shake gesture to attempt to display the dev dialog while the Activity has window focus.
 */
suspend fun Activity.addDevDialogGestureSupport() {
    // Emits a request only after 250 ms without a further one, so one shake burst opens the dialog
    // once.
    detect(this, GlobalServices.sdkManager).debounce(250).filter {
        hasWindowFocus()
    }.collect {
        GlobalServices.sdkManager.showDevSupportDialog(this)
    }
}

@Deprecated("Shake gesture detection is not supported after Android 12.")
private fun detect(
    context: Context,
    sdkManager: CommunitySDKManager,
    dialog: Dialog? = null
): Flow<DevDialogRequest> {
    // On Android 12 and later the flow is empty, so collection ends at once.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // shake gestures are not available.
        emptyFlow()
    } else {
        callbackFlow<DevDialogRequest> {
            val detector = ShakeDetector {
                // Checked on every shake, so toggling dev support takes effect without restarting
                // collection.
                if (sdkManager.isDevSupportEnabled) {
                    // Callbacks cannot suspend, so offer is used; a request is dropped if the
                    // channel cannot take it.
                    offer(DevDialogRequest)
                }
            }
            dialog?.setOnKeyListener { _, _, event ->
                if (sdkManager.isDevSupportEnabled) {
                    if (event.keyCode == KeyEvent.KEYCODE_MENU) {
                        offer(DevDialogRequest)
                        return@setOnKeyListener true
                    }
                }
                return@setOnKeyListener false
            }
            detector.start(context.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
            // Keeps the flow open until the collector is cancelled, then stops the detector so its
            // sensor listener is released.
            awaitClose { detector.stop() }
        }
    }
}
