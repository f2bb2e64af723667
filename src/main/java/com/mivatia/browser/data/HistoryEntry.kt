/*
 * One visited page: its URL, display title and visit timestamp.
 */
package com.mivatia.browser.data

data class HistoryEntry(
    val url: String,
    val title: String,
    val visitedAt: Long
)
