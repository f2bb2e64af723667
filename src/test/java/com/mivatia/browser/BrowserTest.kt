package com.mivatia.browser

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasImeAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.input.ImeAction
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import coil.ImageLoader
import com.mivatia.browser.browser.BrowserViewModel
import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.UnknownHostException

/**
 * Starts MainActivity as its users do, with the saved update address on a server of this test
 * (/v7.json: version 7; /m7.json: a mandatory 7 whose APK is gone; /v6.json: not newer; any other
 * path: no JSON) and favicons not fetched, so that no run leaves the machine.
 */
@RunWith(RobolectricTestRunner::class)
abstract class BrowserTest {
    @get:Rule(order = 0)
    val offline = object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            // Lifecycle keeps the first Application in a static factory; each test has a new one.
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").run { isAccessible = true; set(null, null) }
            app.getSharedPreferences("crow_browser_prefs", 0).edit().clear().putString("update_url", "$server/none").commit()
            val client = OkHttpClient.Builder().addInterceptor { throw UnknownHostException(it.request().url.host) }.build()
            Coil.setImageLoader(ImageLoader.Builder(app).okHttpClient(client).build())
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    val viewModel get() = ViewModelProvider(rule.activity)[BrowserViewModel::class.java]
    val tab get() = viewModel.currentTab!!
    val web get() = shadowOf(tab.webView)

    fun click(text: String) = rule.onNodeWithText(text).performClick()
    fun clickIcon(description: String) = rule.onNodeWithContentDescription(description).performClick()
    fun menu(row: String) = clickIcon("Menü").also { click(row) }
    /** Waits with the main looper running, where the view model's coroutines resume. */
    fun await(condition: () -> Boolean) = rule.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    fun waitFor(text: String) = await { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    fun go(text: String) = rule.onNode(hasImeAction(ImeAction.Go)).run { performTextReplacement(text); performImeAction() }

    /** A page load as the WebView reports it to the tab's clients. */
    fun visit(url: String, title: String = "") = rule.runOnUiThread {
        web.webViewClient.onPageStarted(tab.webView, url, null)
        web.webChromeClient.onReceivedTitle(tab.webView, title)
        web.webViewClient.onPageFinished(tab.webView, url)
    }

    companion object {
        val apk = ByteArray(40_000) { it.toByte() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).run {
            createContext("/") { exchange ->
                val path = exchange.requestURI.path
                val update = Regex("/([mv])(\\d)\\.json").matchEntire(path)?.groupValues
                val body = when {
                    path == "/app.apk" -> apk
                    path.endsWith(".apk") -> null
                    update != null -> ("{\"versionCode\":${update[2]},\"versionName\":\"1.6\",\"changelog\":\"Daha hızlı\"," +
                        "\"apkUrl\":\"http://127.0.0.1:${address.port}/${if (update[1] == "m") "gone" else "app"}.apk\"," +
                        "\"mandatory\":${update[1] == "m"}}").toByteArray()
                    else -> "yok".toByteArray()
                }
                exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
                exchange.responseBody.use { if (body != null) it.write(body) }
            }
            start()
            "http://127.0.0.1:${address.port}"
        }
    }
}
