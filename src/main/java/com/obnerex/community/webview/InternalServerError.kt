package com.obnerex.community.webview

data class InternalServerError(
    val gackId: String?,
)

/**
 * Attempt to parse an [InternalServerError] from the currently displayed webpage.
 *
 * @param view The [CommunityWebView] that may be displaying a 500 error page
 * @param statusCode The HTTP status code.
 * @return The parsed [InternalServerError] object if the input [statusCode] was [500..600].
 */
suspend fun parseInternalServerError(view: CommunityWebView, statusCode: Int): InternalServerError? {
    /**
     * Inclusive range, so 600 also parses; anything else returns null without running JavaScript.
     */
    if (statusCode !in 500..600) return null

    return InternalServerError(gackId = view.gackId())
}

private suspend fun CommunityWebView.gackId(): String? {
    return when (val result = evaluateJavaScript("document.getElementsByTagName(\"html\")[0].textContent")) {
        is CommunityWebView.EvaluationResult.JavaScript.Object -> result.getGackId()
        else -> null
    }
}

/**
 * Returns the first match only; for example "123-456 (-789)" or "12-34 (5)". Null when the page
 * text has none.
 */
fun CommunityWebView.EvaluationResult.JavaScript.Object.getGackId(): String? {
    val regex = """[0-9]+-[0-9]+\s+\(-?[0-9]+\)""".toRegex()
    return regex.find(data)?.value
}
