/*
 * Immutable value pairing a bookmarked page's URL with its title.
 */
package com.mivatia.browser.data

data class BookmarkEntry(
    val url: String,
    val title: String
)
