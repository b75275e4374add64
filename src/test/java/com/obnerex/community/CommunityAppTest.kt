/*
 * Robolectric tests that drive the real activity. start builds and resumes it, finishPage feeds
 * HTTP errors and page finishes to its WebViewClient, and the checks read the shadow WebView, the
 * latest dialog, the cookie store and the GlobalMarker log lines. Main-looper work runs only when
 * idle is called, so each step that launches a coroutine or shows a dialog is followed by it.
 */
package com.obnerex.community

import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obnerex.community.activity.CommunitiesWebviewActivity
import com.obnerex.community.app.GlobalServices
import com.obnerex.community.sessionrefresh.SessionRefreshManager
import com.obnerex.community.webview.CommunityWebView.EvaluationResult.JavaScript
import com.obnerex.community.webview.getGackId
import java.lang.reflect.Proxy
import java.time.Duration
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CommunityAppTest {
    private val communityUrl = "http://localhost:8080/"
    /**
     * A proxy request whose isForMainFrame answers true, so each status sent by finishPage is
     * treated as the page's own error.
     */
    private val mainFrame = WebResourceRequest::class.java.let {
        Proxy.newProxyInstance(it.classLoader, arrayOf(it)) { _, method, _ -> method.name == "isForMainFrame" }
    } as WebResourceRequest
    private val cookies get() = CookieManager.getInstance()
    private lateinit var controller: ActivityController<CommunitiesWebviewActivity>
    private val activity get() = controller.get()
    private val webView get() = shadowOf(activity.webView)

    private fun start() {
        // setup creates, starts, resumes and shows the activity, and window focus is then given to
        // it.
        controller = Robolectric.buildActivity(CommunitiesWebviewActivity::class.java).setup().windowFocusChanged(true)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun marks() = ShadowLog.getLogsForTag("GlobalMarker").map { it.msg }

    /**
     * A null status stands for a page that loaded without an HTTP error, so only onPageFinished is
     * called.
     */
    private fun finishPage(status: Int?) {
        if (status != null) {
            val response = WebResourceResponse("text/html", "utf-8", status, "Error", null, null)
            webView.webViewClient.onReceivedHttpError(activity.webView, mainFrame, response)
        }
        webView.webViewClient.onPageFinished(activity.webView, communityUrl)
        idle()
    }

    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog?

    /** Clicks [id] in the alert and checks that it closed and loaded the community again. */
    private fun AlertDialog.click(id: Int) {
        // Loading a blank page first lets the URL check below prove that the button reloaded the
        // community.
        activity.webView.loadUrl("about:blank")
        findViewById<Button>(id)!!.performClick()
        idle()
        assertFalse(isShowing)
        assertEquals(communityUrl, webView.lastLoadedUrl)
    }

    @After
    fun turnDevSupportOff() {
        // sdkManager lives in a process-wide object, so its switch is reset after every test.
        GlobalServices.sdkManager.isDevSupportEnabled = false
    }

    @Test
    fun startsAndLoadsTheCommunity() {
        start()
        assertTrue(activity.webView.isAttachedToWindow)
        assertEquals(communityUrl, webView.lastLoadedUrl)
    }

    @Test
    fun recordsTheErrorIdOfEachErrorPage() {
        start()
        finishPage(500)
        assertEquals("document.getElementsByTagName(\"html\")[0].textContent", webView.lastEvaluatedJavascript)
        // The page text comes back JSON-encoded; the first id pattern, 123-456 (-789), is the one
        // expected, not the later 1-2 (3).
        webView.lastEvaluatedJavascriptCallback.onReceiveValue("\"Error\\n123-456 (-789), then 1-2 (3)\"")
        idle()
        finishPage(404)
        finishPage(null)
        // Two markers are expected, in this order: the id read above, then an empty one.
        assertEquals(
            listOf("InternalServerErrorDisplayed {gackId=123-456 (-789)}", "InternalServerErrorDisplayed {gackId=}"),
            marks().filter { it.startsWith("InternalServerErrorDisplayed") })
    }

    @Test
    fun errorIdIsTheFirstMatchOrNull() {
        // A newline may separate the id's parts, and text with no parenthesized part gives null.
        assertEquals("12-34\n(5)", JavaScript.Object("a 12-34\n(5) b 123-456 (-789)").getGackId())
        assertNull(JavaScript.Object("12-34 5, 12 (5)").getGackId())
    }

    @Test
    fun serverErrorOpensTheAlertAndLogoutEndsTheSession() {
        start()
        // None of these statuses, nor the 404 page below, opens an alert.
        listOf(499, 601, null).forEach { activity.errorAlert.showAlertOnError(it) }
        finishPage(404)
        assertNull(alert())

        cookies.setCookie(communityUrl, "sid=old")
        finishPage(503)
        val alert = alert()!!
        // The alert must fill the window's visible display frame.
        val frame = Rect().also { activity.window.decorView.getWindowVisibleDisplayFrame(it) }
        val root = alert.findViewById<View>(R.id.ise_alert_root)!!.layoutParams
        assertEquals(frame.width() to frame.height(), root.width to root.height)
        assertEquals(View.GONE, alert.findViewById<Button>(R.id.ise_alert_reload_button)!!.visibility)
        assertTrue("InternalServerErrorAlertDisplayed {}" in marks())
        alert.click(R.id.ise_alert_logout_button)
        // Logout removed every cookie, so the community has none.
        assertNull(cookies.getCookie(communityUrl))

        // After logout closed the alert, a later error shows it again.
        activity.errorAlert.showAlertOnError(600)
        idle()
        assertTrue(alert()!!.isShowing)
    }

    @Test
    fun reloadRefreshesTheSessionAndReloadsTheCommunity() {
        start()
        cookies.setCookie(communityUrl, "sid=old")
        // display is launched in the activity's scope, and idle lets it run until the dialog is
        // shown.
        activity.launch { activity.errorAlert.display(showReload = true) }
        idle()
        val alert = alert()!!
        assertEquals(View.VISIBLE, alert.findViewById<Button>(R.id.ise_alert_reload_button)!!.visibility)
        alert.click(R.id.ise_alert_reload_button)
        assertTrue("SessionRefreshMayStart {}" in marks())
        // The lookahead rejects the old value, so the reload must have set a new session id.
        assertTrue(cookies.getCookie(communityUrl).matches(Regex("sid=(?!old$)[^;]+")))
    }

    @Test
    fun refreshWithoutForceSetsOnlyAMissingSession() = runBlocking {
        val manager = SessionRefreshManager(communityUrl)
        // With no cookie yet, the first call creates a session; the second finds it and keeps it.
        manager.refreshIfNeeded(false)
        val session = cookies.getCookie(communityUrl)
        assertTrue(session.startsWith("sid="))
        manager.refreshIfNeeded(false)
        assertEquals(session, cookies.getCookie(communityUrl))
    }

    /** Starts the app on [sdk] and shakes it: the dialogs that opened, and whether it listened. */
    private fun shake(sdk: Int, devSupport: Boolean): Pair<Int, Boolean> {
        // Makes the app see API level sdk.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        GlobalServices.sdkManager.isDevSupportEnabled = devSupport
        val sensorManager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))
        val sensor = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build()
        sensorManager.addSensor(sensor)
        start()
        for (i in 1..10) {
            // Ten readings 60 ms apart, each of magnitude about 52 (the root of 3 times 900), far
            // above gravity's 9.8.
            val event = SensorEventBuilder.newBuilder(sensor, floatArrayOf(30f, 30f, 30f)).setTimestamp(i * 60_000_000L)
            sensorManager.sendSensorEventToListeners(event.build())
        }
        // Moves the main looper's clock 300 ms ahead and runs the work that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // A live child job of the activity scope means the gesture coroutine is still running.
        val listening = activity.coroutineContext.job.children.any()
        controller.destroy()
        idle()
        // Destroying the activity cancels its scope, which must unregister the sensor listener.
        assertTrue(sensorManager.listeners.isEmpty())
        return ShadowDialog.getShownDialogs().size to listening
    }

    @Test
    fun shakeOpensTheDevDialogOnce() {
        // Ten shakes open just one dialog.
        assertEquals(1 to true, shake(30, devSupport = true))
        val message = alert()!!.findViewById<TextView>(android.R.id.message)!!.text
        // The dialog text must carry the build's version name and commit.
        assertTrue("9.4" in message && "3fd1533" in message)
    }

    @Test
    fun shakeOpensNothingWithDevSupportOffOrOnAndroid12() {
        assertEquals(0 to true, shake(30, devSupport = false))
        // With dev support off, the gesture coroutine runs but opens nothing; on API 35, it is not
        // running at all.
        assertEquals(0 to false, shake(35, devSupport = true))
    }
}
