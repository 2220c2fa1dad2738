package com.dortedex.avhs.privacy

import java.net.URL

/**
 * Masks credentials, tokens and addresses before requests and responses are logged.
 */
object SensitiveInformationHelper {
    private const val REDACTED = "<redacted>"
    private const val SENSITIVE_NAMES = "password|passwd|token|value|email|username|user|url"

    private val jsonValueRegex = "\"($SENSITIVE_NAMES)\"\\s*:\\s*\"(\\\\.|[^\"\\\\])*\"".toRegex(RegexOption.IGNORE_CASE)
    private val queryValueRegex = "([?&][^=&]*($SENSITIVE_NAMES)[^=&]*=)[^&]*".toRegex(RegexOption.IGNORE_CASE)

    fun redactToString(url: URL): String {
        val text = url.userInfo?.let { url.toString().replaceFirst("$it@", "$REDACTED@") } ?: url.toString()
        return text.replace(queryValueRegex, "$1$REDACTED")
    }

    fun redactJSONString(json: String?): String =
            json.orEmpty().replace(jsonValueRegex) { "\"${it.groupValues[1]}\":\"$REDACTED\"" }
}
