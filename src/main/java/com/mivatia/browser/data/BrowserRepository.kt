/*
 * Keeps browser history, bookmarks, quick links and a few settings as Compose snapshot state,
 * backed by one private SharedPreferences file. The settings are read straight from preferences
 * while properties initialize, then the init block fills each list from a stored JSON array
 * string. Each mutating method first changes the in-memory list or property, then rewrites that
 * whole stored value. Private setters route setting changes through the update methods, so memory
 * and storage move together. Entries in all three lists are located by exact URL string.
 */
package com.mivatia.browser.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import org.json.JSONArray
import org.json.JSONObject

class BrowserRepository(context: Context) {
    /**
     * Every persisted value lives under one of the companion keys, either as a plain setting or as
     * a JSON array string.
     */
    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Newest first, because addHistory inserts at index 0; the stored order is reloaded unchanged.
     */
    val history: SnapshotStateList<HistoryEntry> = mutableStateListOf<HistoryEntry>()
    /**
     * Newest first as well, since toggleBookmark inserts at index 0.
     */
    val bookmarks: SnapshotStateList<BookmarkEntry> = mutableStateListOf<BookmarkEntry>()
    /**
     * Unlike history and bookmarks, new links are appended, so this keeps insertion order.
     */
    val quickLinks: SnapshotStateList<QuickLink> = mutableStateListOf<QuickLink>()

    /**
     * When nothing has been stored yet, null is passed to SearchEngine.fromName.
     */
    var searchEngine by mutableStateOf(SearchEngine.fromName(prefs.getString(KEY_SEARCH_ENGINE, null)))
        private set

    var desktopMode by mutableStateOf(prefs.getBoolean(KEY_DESKTOP_MODE, false))
        private set

    /**
     * Defaults to true when never stored, whereas desktopMode defaults to false.
     */
    var chromeIdentity by mutableStateOf(prefs.getBoolean(KEY_CHROME_IDENTITY, true))
        private set

    /**
     * A stored blank string counts as missing, so DEFAULT_UPDATE_URL is used until a non-blank URL
     * is saved.
     */
    var updateManifestUrl by mutableStateOf(
        prefs.getString(KEY_UPDATE_URL, null)?.takeIf { it.isNotBlank() } ?: DEFAULT_UPDATE_URL
    )
        private set

    /**
     * Kotlin runs initializers in declaration order, so the lists above already exist when these
     * loads fill them.
     */
    init {
        loadHistory()
        loadBookmarks()
        loadQuickLinks()
    }

    /**
     * A revisit moves the URL to the top instead of duplicating it, refreshing its title and time.
     * Blank URLs are ignored, and a blank title falls back to the URL. Example: 200 entries plus a
     * new URL briefly gives 201, then the last (oldest) entry is dropped.
     */
    fun addHistory(url: String, title: String) {
        if (url.isBlank()) return
        history.removeAll { it.url == url }
        history.add(0, HistoryEntry(url = url, title = title.ifBlank { url }, visitedAt = System.currentTimeMillis()))
        while (history.size > MAX_HISTORY) {
            history.removeAt(history.lastIndex)
        }
        persistHistory()
    }

    fun removeHistory(url: String) {
        history.removeAll { it.url == url }
        persistHistory()
    }

    fun clearHistory() {
        history.clear()
        persistHistory()
    }

    /**
     * Returns the resulting state: false when the bookmark was removed, true when it was added at
     * the top.
     */
    fun toggleBookmark(url: String, title: String): Boolean {
        val existing = bookmarks.find { it.url == url }
        return if (existing != null) {
            bookmarks.remove(existing)
            persistBookmarks()
            false
        } else {
            bookmarks.add(0, BookmarkEntry(url = url, title = title.ifBlank { url }))
            persistBookmarks()
            true
        }
    }

    fun removeBookmark(url: String) {
        bookmarks.removeAll { it.url == url }
        persistBookmarks()
    }

    /**
     * Returns false when the trimmed new URL is blank or no bookmark has exactly oldUrl (which is
     * not trimmed). Otherwise the bookmark keeps its position.
     */
    fun updateBookmark(oldUrl: String, newTitle: String, newUrl: String): Boolean {
        val cleanUrl = newUrl.trim()
        if (cleanUrl.isBlank()) return false
        val existing = bookmarks.find { it.url == oldUrl } ?: return false
        // Drop other bookmarks that already point at the new URL
        bookmarks.removeAll { it.url == cleanUrl && it.url != oldUrl }
        val updated = BookmarkEntry(url = cleanUrl, title = newTitle.trim().ifBlank { cleanUrl })
        // The index is taken after the removal because removed entries shift positions. Example:
        // existing at 3 with a duplicate at 1 ends up replaced at 2.
        val index = bookmarks.indexOf(existing)
        if (index >= 0) {
            bookmarks[index] = updated
        } else {
            bookmarks.add(0, updated)
        }
        persistBookmarks()
        return true
    }

    /**
     * A blank URL always reports false, even if one were somehow stored.
     */
    fun isBookmarked(url: String): Boolean = url.isNotBlank() && bookmarks.any { it.url == url }

    /**
     * Returns false for a blank trimmed URL or for one already present. A blank label falls back
     * to the URL.
     */
    fun addQuickLink(label: String, url: String): Boolean {
        val clean = url.trim()
        if (clean.isBlank() || quickLinks.any { it.url == clean }) return false
        quickLinks.add(QuickLink(label = label.trim().ifBlank { clean }, url = clean))
        persistQuickLinks()
        return true
    }

    /**
     * Mirrors updateBookmark: the link keeps its position, other links using the new URL are
     * removed, and the method returns false for a blank URL or an unknown oldUrl.
     */
    fun updateQuickLink(oldUrl: String, label: String, url: String): Boolean {
        val cleanUrl = url.trim()
        if (cleanUrl.isBlank()) return false
        val existing = quickLinks.find { it.url == oldUrl } ?: return false
        // Drop other quick links that already point at the new URL
        quickLinks.removeAll { it.url == cleanUrl && it.url != oldUrl }
        val updated = QuickLink(label = label.trim().ifBlank { cleanUrl }, url = cleanUrl)
        val index = quickLinks.indexOf(existing)
        if (index >= 0) {
            quickLinks[index] = updated
        } else {
            quickLinks.add(updated)
        }
        persistQuickLinks()
        return true
    }

    fun removeQuickLink(url: String) {
        quickLinks.removeAll { it.url == url }
        persistQuickLinks()
    }

    /**
     * The enum constant's name is stored, and fromName reads it back at the next construction.
     */
    fun updateSearchEngine(engine: SearchEngine) {
        searchEngine = engine
        prefs.edit().putString(KEY_SEARCH_ENGINE, engine.name).apply()
    }

    fun updateDesktopMode(enabled: Boolean) {
        desktopMode = enabled
        prefs.edit().putBoolean(KEY_DESKTOP_MODE, enabled).apply()
    }

    fun updateChromeIdentity(enabled: Boolean) {
        chromeIdentity = enabled
        prefs.edit().putBoolean(KEY_CHROME_IDENTITY, enabled).apply()
    }

    /**
     * Stored exactly as given. A blank value is used now, but DEFAULT_UPDATE_URL replaces it on
     * the next construction.
     */
    fun saveUpdateManifestUrl(url: String) {
        updateManifestUrl = url
        prefs.edit().putString(KEY_UPDATE_URL, url).apply()
    }

    /**
     * A missing key leaves history empty. If the string is not a JSON array, runCatching swallows
     * the error and the list stays as it was. Non-object items and blank URLs are skipped, a
     * missing title becomes the URL, and a missing time becomes 0.
     */
    private fun loadHistory() {
        val raw = prefs.getString(KEY_HISTORY, null) ?: return
        runCatching {
            val array = JSONArray(raw)
            history.clear()
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                val url = item.optString("url")
                if (url.isBlank()) continue
                history.add(
                    HistoryEntry(
                        url = url,
                        title = item.optString("title", url),
                        visitedAt = item.optLong("time", 0L)
                    )
                )
            }
        }
    }

    /**
     * Rewrites the entire list on every change. take caps the stored copy at MAX_HISTORY entries;
     * loadHistory applies no cap of its own.
     */
    private fun persistHistory() {
        val array = JSONArray()
        history.take(MAX_HISTORY).forEach { entry ->
            array.put(
                JSONObject()
                    .put("url", entry.url)
                    .put("title", entry.title)
                    .put("time", entry.visitedAt)
            )
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // callers are not blocked.
        prefs.edit().putString(KEY_HISTORY, array.toString()).apply()
    }

    /**
     * Same skipping and fallback rules as loadHistory, minus the time field.
     */
    private fun loadBookmarks() {
        val raw = prefs.getString(KEY_BOOKMARKS, null) ?: return
        runCatching {
            val array = JSONArray(raw)
            bookmarks.clear()
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                val url = item.optString("url")
                if (url.isBlank()) continue
                bookmarks.add(BookmarkEntry(url = url, title = item.optString("title", url)))
            }
        }
    }

    private fun persistBookmarks() {
        val array = JSONArray()
        bookmarks.forEach { entry ->
            array.put(JSONObject().put("url", entry.url).put("title", entry.title))
        }
        prefs.edit().putString(KEY_BOOKMARKS, array.toString()).apply()
    }

    /**
     * Only a missing key seeds DEFAULT_QUICK_LINKS and stores them. A stored empty array stays
     * empty, so deleting every link is remembered across launches.
     */
    private fun loadQuickLinks() {
        val raw = prefs.getString(KEY_QUICK_LINKS, null)
        if (raw == null) {
            quickLinks.clear()
            quickLinks.addAll(DEFAULT_QUICK_LINKS)
            persistQuickLinks()
            return
        }
        runCatching {
            val array = JSONArray(raw)
            quickLinks.clear()
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                val url = item.optString("url")
                if (url.isBlank()) continue
                quickLinks.add(QuickLink(label = item.optString("label", url), url = url))
            }
        }
    }

    private fun persistQuickLinks() {
        val array = JSONArray()
        quickLinks.forEach { link ->
            array.put(JSONObject().put("label", link.label).put("url", link.url))
        }
        prefs.edit().putString(KEY_QUICK_LINKS, array.toString()).apply()
    }

    /**
     * These key strings are the stored format. Renaming one makes getString return null for data
     * saved under the old key.
     */
    private companion object {
        const val PREFS_NAME = "crow_browser_prefs"
        const val KEY_SEARCH_ENGINE = "search_engine"
        const val KEY_DESKTOP_MODE = "desktop_mode"
        const val KEY_CHROME_IDENTITY = "chrome_identity"
        const val KEY_HISTORY = "history"
        const val KEY_BOOKMARKS = "bookmarks"
        const val KEY_QUICK_LINKS = "quick_links"
        const val KEY_UPDATE_URL = "update_url"
        /**
         * Upper bound enforced by addHistory in memory and by persistHistory in storage.
         */
        const val MAX_HISTORY = 200
        const val DEFAULT_UPDATE_URL = "https://updates.example/update.json"
        val DEFAULT_QUICK_LINKS = listOf(
            QuickLink(label = "Google", url = "https://www.google.com"),
            QuickLink(label = "YouTube", url = "https://www.youtube.com"),
            QuickLink(label = "Vikipedi", url = "https://tr.wikipedia.org")
        )
    }
}
