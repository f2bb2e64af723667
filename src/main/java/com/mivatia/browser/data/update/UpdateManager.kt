package com.mivatia.browser.data.update

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object UpdateManager {
    /**
     * Reads the JSON update manifest; null when it cannot be fetched or read, or is not newer than
     * currentVersionCode.
     */
    suspend fun fetch(url: String, currentVersionCode: Int): UpdateInfo? = withContext(Dispatchers.IO) {
        runCatching {
            val json = JSONObject(URL(url).readText())
            UpdateInfo(
                versionCode = json.getInt("versionCode"),
                versionName = json.getString("versionName"),
                apkUrl = json.getString("apkUrl"),
                changelog = json.optString("changelog"),
                mandatory = json.optBoolean("mandatory")
            )
        }.getOrNull()?.takeIf { it.versionCode > currentVersionCode }
    }

    /** Streams url into destination, reporting each new whole percentage; throws on failure. */
    suspend fun download(url: String, destination: File, onProgress: suspend (Int) -> Unit) = withContext(Dispatchers.IO) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode}")
            val total = connection.contentLengthLong
            var done = 0L
            var reported = -1
            connection.inputStream.use { input ->
                destination.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        val percent = if (total > 0) (done * 100 / total).toInt() else 0
                        if (percent != reported) {
                            reported = percent
                            onProgress(percent)
                        }
                    }
                }
            }
            if (reported != 100) onProgress(100)
        } finally {
            connection.disconnect()
        }
    }
}
