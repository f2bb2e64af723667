package com.mivatia.browser.browser

/** Web sayfasının başlattığı JS diyaloğu (alert/confirm/prompt). */
data class JsDialog(
    val type: Type,
    val message: String,
    val defaultValue: String = "",
    val onResult: (ok: Boolean, text: String) -> Unit,
) {
    /**
     * Only PROMPT uses defaultValue and returned text; ALERT and CONFIRM callers read the ok flag.
     */
    enum class Type { ALERT, CONFIRM, PROMPT }
}
