package com.mivatia.browser.data

data class QuickLink(
    val label: String,
    val url: String
)
