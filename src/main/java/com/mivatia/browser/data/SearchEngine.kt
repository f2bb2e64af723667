package com.mivatia.browser.data

import java.net.URLEncoder

/**
 * The engines in menu order; the menu row moves to the next one and wraps around.
 */
enum class SearchEngine(val label: String, private val queryUrl: String) {
    GOOGLE("Google", "https://www.google.com/search?q="),
    DUCKDUCKGO("DuckDuckGo", "https://duckduckgo.com/?q="),
    BING("Bing", "https://www.bing.com/search?q="),
    YANDEX("Yandex", "https://yandex.com.tr/search/?text=");

    fun searchUrl(query: String): String = queryUrl + URLEncoder.encode(query, "UTF-8")

    val next: SearchEngine
        get() = entries[(ordinal + 1) % entries.size]

    companion object {
        fun fromName(name: String?): SearchEngine = entries.firstOrNull { it.name == name } ?: entries.first()
    }
}
