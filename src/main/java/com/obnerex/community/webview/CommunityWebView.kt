/*
 * Wraps WebView.evaluateJavascript in a suspending call that resumes once the page returns its
 * JSON-encoded result.
 */
package com.obnerex.community.webview

import android.content.Context
import android.webkit.WebView
import com.fasterxml.jackson.databind.ObjectMapper
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class CommunityWebView(context: Context) : WebView(context) {

    /**
     * Null stands for a JSON null; Object holds every other value as text.
     */
    sealed interface EvaluationResult {
        sealed interface JavaScript : EvaluationResult {
            data class Object(val data: String) : JavaScript
            object Null : JavaScript
        }
    }

    /** Runs [script] in the page and returns its value, read from the JSON that the page hands back. */
    suspend fun evaluateJavaScript(script: String): EvaluationResult =
        suspendCancellableCoroutine { continuation ->
            evaluateJavascript(script) { json ->
                val value = ObjectMapper().readTree(json)
                // The result is parsed as JSON: the JSON string "abc" becomes Object("abc")
                // without quotes, the number 5 becomes Object("5"), and an object keeps its JSON
                // text.
                continuation.resume(
                    when {
                        value.isNull -> EvaluationResult.JavaScript.Null
                        value.isTextual -> EvaluationResult.JavaScript.Object(value.textValue())
                        else -> EvaluationResult.JavaScript.Object(value.toString())
                    }
                )
            }
        }
}
