/*
 * Downloads the update APK from info.apkUrl into destination, passing each progress percent to the
 * view model through reportUpdateProgress.
 */
package com.mivatia.browser.browser

import com.mivatia.browser.data.update.UpdateInfo
import com.mivatia.browser.data.update.UpdateManager
import java.io.File

internal suspend fun downloadUpdate(
    viewModel: BrowserViewModel,
    info: UpdateInfo,
    destination: File
) {
    // Missing parent directories are created before the download writes the file.
    destination.parentFile?.mkdirs()
    if (destination.exists()) destination.delete()
    UpdateManager.download(info.apkUrl, destination) { percent ->
        reportUpdateProgress(viewModel, percent)
    }
}
