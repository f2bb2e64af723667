/*
 * Holds one tab's WebView and its page state in Compose mutable state, so composables reading
 * these fields recompose when they change; displayTitle and host are recomputed from title and url
 * on every read.
 */
package com.mivatia.browser.browser

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Bir sekme — kendi [WebView]'ına sahip observable durum.
 */
class BrowserTab(
    val id: Long,
    val webView: WebView,
    val incognito: Boolean,
) {
    var title by mutableStateOf("")
    var url by mutableStateOf("")
    var favicon by mutableStateOf<Bitmap?>(null)
    var isLoading by mutableStateOf(false)
    var progress by mutableStateOf(0)
    var canGoBack by mutableStateOf(false)
    var canGoForward by mutableStateOf(false)
    var showSignInHint by mutableStateOf(false)

    val displayTitle: String
        get() = when {
            title.isNotBlank() -> title
            url.isNotBlank() -> host.ifBlank { url }
            else -> "Yeni sekme"
        }

    val host: String
        get() = runCatching { Uri.parse(url).host.orEmpty().removePrefix("www.") }.getOrDefault("")
}
