/*
 * Masks password and passphrase query values in a URL's text, replacing each value with a fixed
 * marker; a null URL yields null.
 */
package com.dortedex.lib.vapix3.internal.cgi

import java.net.URL
import java.util.regex.Pattern

internal object PasswordRedactor {

    internal const val KEY_PASSWORD = "password"
    internal const val KEY_PASSPHRASE = "passphrase"
    internal const val VALUE_REDACTED = "<redacted>"

    /**
     * Group 1 keeps the ? or & separator so it survives, and the value runs up to the next & or
     * the end.
     */
    private const val regex = "([?&])($KEY_PASSWORD|$KEY_PASSPHRASE)=[^&]*"
    private val pattern = Pattern.compile(regex)

    fun redact(url: URL?): String? {
        var urlString = url?.toString() ?: return null
        val matcher = pattern.matcher(urlString)
        while (matcher.find()) {
            val original = matcher.group(0)
            val prefix = matcher.group(1)
            val paramName = matcher.group(2)
            // The matched text is used literally, so any regex characters in the value are escaped
            val escapedOriginal = Regex.escape(original!!)
            val escapedPrefix = prefix!!.replace("\\?".toRegex(), "\\\\?")
            val replacement = escapedPrefix + paramName + "=" + VALUE_REDACTED
            // Every copy of that exact text is replaced, so ?password=abc&x=1 becomes
            // ?password=<redacted>&x=1, while the matcher keeps scanning the unchanged string.
            urlString = escapedOriginal.toRegex().replace(urlString, replacement)
        }
        return urlString
    }
}
