package com.mivatia.browser.browser

import com.mivatia.browser.data.update.UpdateInfo
import com.mivatia.browser.data.update.UpdateManager

/**
 * Returns null when nothing newer than the installed version code (6) could be fetched.
 */
internal suspend fun fetchUpdateInfo(url: String): UpdateInfo? =
    UpdateManager.fetch(url, currentVersionCode = 6)
