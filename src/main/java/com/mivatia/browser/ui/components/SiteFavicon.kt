/*
 * Draws a circular site icon for a page. The page URL's host becomes a favicon request URL, which
 * Coil loads inside the circle. When there is no host, or while the image is loading or has
 * failed, the label's first letter is drawn instead. The request URL is remembered per page URL.
 */
package com.mivatia.browser.ui.components

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest

@Composable
fun SiteFavicon(
    url: String,
    label: String,
    modifier: Modifier = Modifier,
    contentPadding: Dp = 7.dp,
    textStyle: TextStyle = MaterialTheme.typography.labelLarge,
    background: Color = MaterialTheme.colorScheme.secondaryContainer,
    contentColor: Color = MaterialTheme.colorScheme.onSecondaryContainer,
) {
    // Keyed on url, so the request string is rebuilt only when the page URL changes, not on every
    // recomposition.
    val faviconUrl = remember(url) { faviconUrlFor(url) }

    Box(
        modifier = modifier
            .clip(CircleShape)
            .background(background),
        contentAlignment = Alignment.Center,
    ) {
        // A null result means the URL had no host, for example "about:blank". The letter is then
        // shown and no image request is made.
        if (faviconUrl == null) {
            LetterAvatar(label = label, textStyle = textStyle, color = contentColor)
        } else {
            // The clip and background sit on the outer Box, so the image and every fallback share
            // the same circle. contentPadding insets the icon from the circle's edge.
            SubcomposeAsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(faviconUrl)
                    .crossfade(true)
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(contentPadding),
                loading = { LetterAvatar(label = label, textStyle = textStyle, color = contentColor) },
                error = { LetterAvatar(label = label, textStyle = textStyle, color = contentColor) },
                contentScale = ContentScale.Fit,
            )
        }
    }
}

@Composable
private fun LetterAvatar(label: String, textStyle: TextStyle, color: Color) {
    // For "  github " this gives "G". An empty or all-space label gives "", which is drawn as "?".
    val letter = label.trim().take(1).uppercase()
    Text(
        text = if (letter.isBlank()) "?" else letter,
        color = color,
        style = textStyle,
    )
}

fun faviconUrlFor(pageUrl: String, size: Int = 64): String? {
    // runCatching turns a parse exception into "", and orEmpty turns a missing host into "". Both
    // then take the null return below.
    val host = runCatching { Uri.parse(pageUrl).host.orEmpty() }.getOrDefault("").trim()
    if (host.isBlank()) return null
    return "https://www.google.com/s2/favicons?sz=$size&domain=$host"
}
