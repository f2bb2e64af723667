/*
 * Picks the top bar's reload button glyph from whether the given tab is loading.
 */
package com.mivatia.browser.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.mivatia.browser.browser.BrowserTab

@Composable
internal fun BrowserTopBarReloadIcon(
    tab: BrowserTab?
) {
    Icon(
        imageVector = if (tab != null && tab.isLoading) {
            Icons.Filled.Close
        } else {
            Icons.Filled.Refresh
        },
        contentDescription = "Yenile / durdur"
    )
}
