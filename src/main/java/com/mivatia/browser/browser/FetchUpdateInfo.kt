package com.mivatia.browser.browser

import com.mivatia.browser.data.update.UpdateInfo
import com.mivatia.browser.data.update.UpdateManager

/**
 * Returns null when nothing could be fetched; the 6 is passed through to UpdateManager unchanged.
 */
internal suspend fun fetchUpdateInfo(url: String): UpdateInfo? =
    UpdateManager.fetch(url, 6)
