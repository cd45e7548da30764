package com.pellanex.modules.masterpass

internal fun normalizeBaseUrl(raw: String): String {
    var trimmed = raw.trim()
    if (trimmed.isEmpty()) return trimmed

    val resourceSuffixRegex = Regex("(https?)$", RegexOption.IGNORE_CASE)
    trimmed = trimmed.replace(resourceSuffixRegex, "")

    if (!trimmed.startsWith("http://", ignoreCase = true) &&
        !trimmed.startsWith("https://", ignoreCase = true)) {
        trimmed = "https://$trimmed"
    }

    return trimmed.trimEnd('/')
}
