/*
 * The overflow menu rows' texts and icons that BrowserBottomBarMenuContent puts in its slots,
 * getLambda8() … getLambda24() in the menu's order.
 */
package com.mivatia.browser.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

internal object ComposableSingletonsBrowserAppKt {
    private fun text(text: String): @Composable () -> Unit = { Text(text) }
    private fun icon(image: ImageVector): @Composable () -> Unit = { Icon(image, contentDescription = null) }

    fun getLambda8() = text("Yeni sekme")
    fun getLambda9() = icon(Icons.Filled.Add)
    fun getLambda10() = text("Yeni gizli sekme")
    fun getLambda11() = icon(Icons.Filled.Lock)
    fun getLambda12() = text("Geçmiş")
    fun getLambda13() = icon(Icons.Filled.DateRange)
    fun getLambda14() = text("Yer imleri")
    fun getLambda15() = icon(Icons.Filled.Star)
    fun getLambda16() = icon(Icons.Filled.Home)
    fun getLambda17() = icon(Icons.Filled.Search)
    fun getLambda18() = icon(Icons.Filled.AccountCircle)
    fun getLambda19() = text("Harici uygulamada aç")
    fun getLambda20() = icon(Icons.AutoMirrored.Filled.Send)
    fun getLambda21() = text("Güncellemeleri denetle")
    fun getLambda22() = icon(Icons.Filled.Refresh)
    fun getLambda23() = text("Paylaş")
    fun getLambda24() = icon(Icons.Filled.Share)
}

@Composable
internal fun DesktopModeMenuText(desktopMode: Boolean) = Text(if (desktopMode) "Masaüstü modu: açık" else "Masaüstü modu: kapalı")

@Composable
internal fun DesktopModeMenuTrailing(desktopMode: Boolean) = Checkbox(checked = desktopMode, onCheckedChange = null)

@Composable
internal fun SearchEngineMenuText(label: String) = Text("Arama motoru: $label")

@Composable
internal fun ChromeIdentityMenuText(enabled: Boolean) = Text(if (enabled) "Chrome kimliği: açık" else "Chrome kimliği: kapalı")

@Composable
internal fun ChromeIdentityMenuTrailing(enabled: Boolean) = Checkbox(checked = enabled, onCheckedChange = null)
