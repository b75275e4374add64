/*
 * Carries the error response from the start of a DOM load to its ready point and reports it there.
 * onDomLoading stores the response, and onDomReady reads it, clears it and returns its status
 * code.
 */
package com.obnerex.community.webview

import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.obnerex.community.activity.CommunitiesWebviewActivity
import com.obnerex.community.marker.GlobalMarker
import com.obnerex.community.marker.MarkerScope
import com.obnerex.community.marker.mark
import com.obnerex.community.marker.setAttributes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class InternalServerErrorManager(
    private val activity: CommunitiesWebviewActivity,
    private val markerScope: MarkerScope<GlobalMarker>,
) : CoroutineScope by activity,
    MarkerScope<GlobalMarker> by markerScope {

    private var lastErrorResponse: WebResourceResponse? = null

    fun onDomLoading(errorResponse: WebResourceResponse?) {
        lastErrorResponse = errorResponse
    }

    fun onDomReady(view: WebView?): Int? {
        val lastError = lastErrorResponse
        if (view is CommunityWebView && lastError != null) {
            // Parsing runs in a coroutine, so the status code is returned before the marker is
            // recorded; a status outside 500..600 gives a null result and an empty gackId.
            launch {
                val data = parseInternalServerError(view, lastError.statusCode)
                mark(GlobalMarker.InternalServerErrorDisplayed) {
                    setAttributes("gackId" to (data?.gackId ?: ""))
                }
            }
        }
        lastErrorResponse = null
        return lastError?.statusCode
    }
}
