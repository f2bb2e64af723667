/*
 * Fills an open dropdown column with the browser's overflow menu: two tab-opening rows, then five
 * rows for history, bookmarks and three settings, then three closing actions, with the groups
 * split by dividers. The caller owns every action and the menuOpen state, and this composable only
 * writes false into that state before delegating. The desktop mode, search engine and Chrome
 * identity rows show desktopMode, searchEngineLabel and chromeIdentity as passed in, so they
 * change only when the caller recomposes with new values.
 */
package com.mivatia.browser.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Every item closes the menu before running its action.
@Composable
internal fun ColumnScope.BrowserBottomBarMenuContent(
    onNewTab: () -> Unit,
    onNewIncognitoTab: () -> Unit,
    onHistory: () -> Unit,
    onBookmarks: () -> Unit,
    onToggleDesktopMode: () -> Unit,
    onCycleSearchEngine: () -> Unit,
    onToggleChromeIdentity: () -> Unit,
    onOpenExternal: () -> Unit,
    onCheckUpdates: () -> Unit,
    onShare: () -> Unit,
    menuOpen: MutableState<Boolean>,
    desktopMode: Boolean,
    searchEngineLabel: String,
    chromeIdentity: Boolean
) {
    // Each click handler is remembered and keyed only on its own callback. A new onNewTab lambda
    // rebuilds the handler, but the handler keeps the menuOpen object captured when it was first
    // built.
    DropdownMenuItem(
        text = { Text("Yeni sekme") },
        onClick = remember(onNewTab) {
            {
                // Because the menu state is cleared first, it is already false when onNewTab runs,
                // even if that callback throws.
                menuOpen.value = false
                onNewTab()
            }
        },
        leadingIcon = { Icon(Icons.Filled.Add, contentDescription = null) }
    )
    DropdownMenuItem(
        text = { Text("Yeni gizli sekme") },
        onClick = remember(onNewIncognitoTab) {
            {
                menuOpen.value = false
                onNewIncognitoTab()
            }
        },
        leadingIcon = { Icon(Icons.Filled.Lock, contentDescription = null) }
    )
    // Separates the tab-opening rows from the history, bookmarks and settings rows.
    HorizontalDivider()
    DropdownMenuItem(
        text = { Text("Geçmiş") },
        onClick = remember(onHistory) {
            {
                menuOpen.value = false
                onHistory()
            }
        },
        leadingIcon = { Icon(Icons.Filled.DateRange, contentDescription = null) }
    )
    DropdownMenuItem(
        text = { Text("Yer imleri") },
        onClick = remember(onBookmarks) {
            {
                menuOpen.value = false
                onBookmarks()
            }
        },
        leadingIcon = { Icon(Icons.Filled.Star, contentDescription = null) }
    )
    // The text and the trailing indicator both read desktopMode, so they switch together. The
    // click itself does not change desktopMode; the row updates only when the caller passes the
    // new value back.
    DropdownMenuItem(
        text = { DesktopModeMenuText(desktopMode = desktopMode) },
        onClick = remember(onToggleDesktopMode) {
            {
                menuOpen.value = false
                onToggleDesktopMode()
            }
        },
        leadingIcon = { Icon(Icons.Filled.Home, contentDescription = null) },
        trailingIcon = { DesktopModeMenuTrailing(desktopMode = desktopMode) }
    )
    // The label is whatever the caller supplies. Moving to the next engine happens inside
    // onCycleSearchEngine, and the row shows it after a new searchEngineLabel arrives.
    DropdownMenuItem(
        text = { SearchEngineMenuText(label = searchEngineLabel) },
        onClick = remember(onCycleSearchEngine) {
            {
                menuOpen.value = false
                onCycleSearchEngine()
            }
        },
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) }
    )
    // Works like the desktop mode row, with chromeIdentity driving both the text and the trailing
    // indicator.
    DropdownMenuItem(
        text = { ChromeIdentityMenuText(enabled = chromeIdentity) },
        onClick = remember(onToggleChromeIdentity) {
            {
                menuOpen.value = false
                onToggleChromeIdentity()
            }
        },
        leadingIcon = { Icon(Icons.Filled.AccountCircle, contentDescription = null) },
        trailingIcon = { ChromeIdentityMenuTrailing(enabled = chromeIdentity) }
    )
    // Begins the last group: open external, check updates and share.
    HorizontalDivider()
    DropdownMenuItem(
        text = { Text("Harici uygulamada aç") },
        onClick = remember(onOpenExternal) {
            {
                menuOpen.value = false
                onOpenExternal()
            }
        },
        leadingIcon = { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null) }
    )
    DropdownMenuItem(
        text = { Text("Güncellemeleri denetle") },
        onClick = remember(onCheckUpdates) {
            {
                menuOpen.value = false
                onCheckUpdates()
            }
        },
        leadingIcon = { Icon(Icons.Filled.Refresh, contentDescription = null) }
    )
    DropdownMenuItem(
        text = { Text("Paylaş") },
        onClick = remember(onShare) {
            {
                menuOpen.value = false
                onShare()
            }
        },
        leadingIcon = { Icon(Icons.Filled.Share, contentDescription = null) }
    )
}
