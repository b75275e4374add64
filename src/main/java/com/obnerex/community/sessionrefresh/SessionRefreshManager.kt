/*
 * Makes sure the community URL carries a session cookie, creating one through the sign-in service.
 */
package com.obnerex.community.sessionrefresh

import android.webkit.CookieManager
import com.obnerex.community.signin.SignInService

const val SESSION_COOKIE = "sid"

/** Keeps the community's session cookie, asking [signIn] for a new session when one is needed. */
class SessionRefreshManager(
    private val communityUrl: String,
    private val signIn: SignInService = SignInService(),
) {
    suspend fun refreshIfNeeded(force: Boolean) {
        val cookies = CookieManager.getInstance()
        // A header such as "a=1; sid=x" is split on semicolons and trimmed; a null header means
        // there is no session.
        val hasSession = cookies.getCookie(communityUrl).orEmpty().split(";")
            .any { it.trim().startsWith("$SESSION_COOKIE=") }
        if (force || !hasSession) {
            cookies.setCookie(communityUrl, "$SESSION_COOKIE=${signIn.newSession()}")
        }
    }
}
