/*
 * The texts and check marks of the overflow menu's three settings rows in
 * BrowserBottomBarMenuContent.
 */
package com.mivatia.browser.ui

import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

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
