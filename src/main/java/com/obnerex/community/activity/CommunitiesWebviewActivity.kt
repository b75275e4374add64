/*
 * Hosts a CommunityWebView as the whole screen and loads the community URL when created. Its
 * WebViewClient passes each main-frame HTTP error to an InternalServerErrorManager through
 * onDomLoading. When a page finishes, it hands onDomReady's result to
 * InternalServerErrorAlert.showAlertOnError, which decides whether to show the alert. The activity
 * is its own main-thread coroutine scope: it runs the dev-dialog gesture support and logout, and
 * it is cancelled in onDestroy.
 */
package com.obnerex.community.activity

import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.obnerex.community.R
import com.obnerex.community.app.GlobalServices
import com.obnerex.community.sdk.addDevDialogGestureSupport
import com.obnerex.community.sessionrefresh.SessionRefreshManager
import com.obnerex.community.webview.CommunityWebView
import com.obnerex.community.webview.InternalServerErrorAlert
import com.obnerex.community.webview.InternalServerErrorManager
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Shows the community site, with a full-screen alert for its server errors. */
class CommunitiesWebviewActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    /**
     * Set once in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var webView: CommunityWebView
        private set
    lateinit var errorAlert: InternalServerErrorAlert
        private set
    /**
     * Reads the string resource again on every access.
     */
    private val communityUrl get() = getString(R.string.community_url)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val errorManager = InternalServerErrorManager(this, GlobalServices.markerScope)
        errorAlert = InternalServerErrorAlert(this, SessionRefreshManager(communityUrl))
        webView = CommunityWebView(this)
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?,
            ) {
                // A null request counts as not main-frame, so only the page's own document is
                // reported.
                if (request?.isForMainFrame == true) errorManager.onDomLoading(errorResponse)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                errorAlert.showAlertOnError(errorManager.onDomReady(view))
            }
        }
        setContentView(webView)
        reloadCommunity()
        launch { addDevDialogGestureSupport() }
    }

    fun reloadCommunity() = webView.loadUrl(communityUrl)

    /** Ends the web session by removing the community's cookies, then loads the community again. */
    suspend fun logout() {
        // Resumes from removeAllCookies's callback, so the reload below starts only once the
        // cookies are gone.
        suspendCoroutine<Boolean> { CookieManager.getInstance().removeAllCookies(it::resume) }
        reloadCommunity()
    }

    override fun onDestroy() {
        // Cancelling first stops the gesture coroutine launched in onCreate.
        cancel()
        super.onDestroy()
    }
}
