/*
 * Sets the update percent on the view model on the main dispatcher and suspends until it is set.
 */
package com.mivatia.browser.browser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun reportUpdateProgress(viewModel: BrowserViewModel, percent: Int) =
    withContext(Dispatchers.Main) {
        viewModel.setUpdateProgress(percent)
    }
