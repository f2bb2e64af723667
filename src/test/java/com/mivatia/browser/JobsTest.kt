/*
 * Drives the browser's Compose screens under Robolectric and checks that each user action reaches
 * the right WebView call, stored repository state or started intent. Tests act through helpers
 * inherited from BrowserTest and assert against the shadowed WebView in web, the current tab and
 * the view model. Stored lists and settings are read from a separately constructed
 * BrowserRepository. Update tests point the manifest field at paths under server and compare the
 * installed content with apk.
 */
package com.mivatia.browser

import android.content.Intent
import android.webkit.JsPromptResult
import android.webkit.JsResult
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.mivatia.browser.browser.BrowserViewModel
import com.mivatia.browser.data.BrowserRepository
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebSettings

class JobsTest : BrowserTest() {
    /**
     * Robolectric hands out started intents oldest first and removes each one it returns, so
     * successive calls see successive launches.
     */
    private fun nextIntent() = shadowOf(rule.activity).nextStartedActivity

    @Test
    fun addressFieldLoadsAndPageDrivesTheTab() {
        go("example.com")
        assertEquals("https://example.com", web.lastLoadedUrl)
        // Spaces become + and the dotless ı is percent-encoded as its two UTF-8 bytes %C4%B1.
        go("kedi maması")
        assertEquals("https://www.google.com/search?q=kedi+mamas%C4%B1", web.lastLoadedUrl)
        // Whitespace-only input loads nothing, so the previous search URL is still the last one
        // loaded.
        go("   ")
        assertEquals("https://www.google.com/search?q=kedi+mamas%C4%B1", web.lastLoadedUrl)
        rule.runOnUiThread {
            // Three pushed entries give the WebView history to go back through.
            listOf("a", "b", "c").forEach { web.pushEntryToHistory("https://$it.example/") }
        }
        visit("https://c.example/", "Cé")
        assertEquals("Cé", tab.displayTitle)
        // The reload button counts once, while the back icon and the system back press each call
        // goBack, giving the 1 and 2 below.
        clickIcon("Yenile / durdur")
        clickIcon("Geri")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        assertEquals(1, web.reloadInvocations)
        assertEquals(2, web.goBackInvocations)
    }

    @Test
    fun tabsOpenSwitchCloseAndIncognitoLeavesNoHistory() {
        menu("Yeni gizli sekme")
        visit("https://gizli.example/")
        assertTrue(tab.incognito)
        // A visit in an incognito tab must add no history entry.
        assertEquals(emptyList<Any>(), viewModel.repository.history.toList())
        clickIcon("Sekmeler")
        click("Gizli · gizli.example")
        clickIcon("Sekmeler")
        click("Yeni sekme")
        assertFalse(tab.incognito)
        clickIcon("Sekmeler")
        // Index 0 is taken on each pass because the list shrinks after every close. Of the three
        // open tabs, the one left must have an empty url.
        repeat(2) { rule.onAllNodesWithContentDescription("Sekmeyi kapat")[0].performClick() }
        assertEquals(1, viewModel.tabs.size)
        assertEquals("", tab.url)
    }

    @Test
    fun pageDialogsAnswerThePage() {
        // Listeners are empty; the answers are read back from the result objects themselves.
        val prompt = JsPromptResult {}
        rule.runOnUiThread { web.webChromeClient.onJsPrompt(tab.webView, "", "Adın?", "Ay", prompt) }
        rule.onNodeWithText("Ay").performTextReplacement("Ali")
        click("Tamam")
        // Confirming after replacing the default "Ay" must report true together with the edited
        // text.
        assertEquals(true to "Ali", prompt.result to prompt.stringResult)
        val confirm = JsResult {}
        rule.runOnUiThread { web.webChromeClient.onJsConfirm(tab.webView, "", "Emin misin?", confirm) }
        click("İptal")
        assertFalse(confirm.result)
        // Cancelling answers false and also dismisses the dialog.
        rule.onAllNodesWithText("Emin misin?").assertCountEquals(0)
    }

    @Test
    fun historyListsNewestFirstOpensRemovesAndClears() {
        visit("https://a.example/", "A")
        visit("https://b.example/", "B")
        menu("Geçmiş")
        // History is stored newest first.
        assertEquals(listOf("B", "A"), viewModel.repository.history.map { it.title })
        // Deleting the first row removes B, so A is still listed and opens.
        rule.onAllNodesWithContentDescription("Sil")[0].performClick()
        click("A")
        assertEquals("https://a.example/", web.lastLoadedUrl)
        menu("Geçmiş")
        click("Temizle")
        assertTrue(BrowserRepository(rule.activity).history.isEmpty())
    }

    @Test
    fun bookmarkToggledEditedWithBlankRefusedAndRemoved() {
        visit("https://a.example/", "A")
        // The icon toggles add and remove, so on, off, on leaves one bookmark.
        clickIcon("Yer imi ekle")
        clickIcon("Yer iminden çıkar")
        clickIcon("Yer imi ekle")
        menu("Yer imleri")
        clickIcon("Düzenle")
        // A blank address is refused with a message and the dialog stays open for another try.
        rule.onNodeWithText("Adres").performTextReplacement(" ")
        click("Kaydet")
        waitFor("Adres boş ya da zaten ekli")
        rule.onNodeWithText("Adres").performTextReplacement("https://b.example/")
        click("Kaydet")
        // single() also checks that editing replaced the bookmark rather than adding one.
        assertEquals("https://b.example/", BrowserRepository(rule.activity).bookmarks.single().url)
        clickIcon("Düzenle")
        click("Sil")
        assertTrue(BrowserRepository(rule.activity).bookmarks.isEmpty())
    }

    @Test
    fun quickLinkAddedEditedAndRemoved() {
        click("Ekle")
        // Saving with an empty address gets the same refusal.
        click("Kaydet")
        waitFor("Adres boş ya da zaten ekli")
        rule.onNodeWithText("Adres").performTextReplacement("ddg.example")
        click("Kaydet")
        // A long press opens the editor for an existing quick link.
        rule.onNodeWithText("ddg.example").performTouchInput { longClick() }
        rule.onNodeWithText("Başlık").performTextReplacement("Ördek")
        click("Kaydet")
        assertEquals("Ördek", BrowserRepository(rule.activity).quickLinks.last().label)
        click("Ördek")
        assertEquals("https://ddg.example", web.lastLoadedUrl)
    }

    @Test
    fun searchEngineRowMovesToTheNextEngine() {
        // Each press advances the engine, and the label names the engine in use before the press:
        // Google, then DuckDuckGo, then Bing.
        menu("Arama motoru: Google")
        menu("Arama motoru: DuckDuckGo")
        go("kedi")
        assertEquals("https://www.bing.com/search?q=kedi", web.lastLoadedUrl)
    }

    @Test
    fun desktopModeAndChromeIdentityRewriteTheUserAgent() {
        val mobile = "Mozilla/5.0 (Linux; Android 15; wv) AppleWebKit/537.36 Version/4.0 Chrome/131.0 Mobile Safari/537.36"
        // A fixed default user agent makes the rewritten string predictable.
        ShadowWebSettings.setDefaultUserAgent(mobile)
        menu("Masaüstü modu: kapalı")
        // Desktop mode swaps the Android platform part for X11, drops Version/4.0 and Mobile, and
        // keeps the Chrome version.
        assertEquals("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 Chrome/131.0 Safari/537.36", tab.webView.settings.userAgentString)
        assertTrue(tab.webView.settings.useWideViewPort)
        // The label shows the current state, so this click turns Chrome identity off before
        // desktop mode is turned off.
        menu("Chrome kimliği: açık")
        menu("Masaüstü modu: açık")
        menu("Yeni sekme")
        assertEquals(mobile to false, viewModel.tabs[0].webView.settings.run { userAgentString to useWideViewPort })
        assertEquals(mobile, tab.webView.settings.userAgentString)
        // Three settings changes on the first tab each caused a reload.
        assertEquals(3, shadowOf(viewModel.tabs[0].webView).reloadInvocations)
    }

    @Test
    fun signInHintTurnsChromeIdentityOn() {
        // Identity is switched off first so that the sign-in page can offer the hint.
        menu("Chrome kimliği: açık")
        visit("https://accounts.google.com/signin")
        click("Aç")
        assertTrue(viewModel.repository.chromeIdentity)
        rule.onAllNodesWithText("Aç").assertCountEquals(0)
    }

    @Test
    fun openExternallyAndShareSendThePageUrl() {
        visit("https://a.example/")
        menu("Harici uygulamada aç")
        assertEquals(Intent.ACTION_VIEW to "https://a.example/", nextIntent().run { action to dataString })
        menu("Paylaş")
        // Sharing starts a chooser, and the actual SEND intent travels inside it as EXTRA_INTENT.
        val send = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "https://a.example/", send.action to send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * Fills the manifest URL field with a path on the test server, then saves and checks.
     */
    private fun checkUpdates(path: String) {
        rule.onNodeWithText("Sürüm kontrol adresi (JSON)").performTextReplacement("$server/$path")
        click("Kaydet ve Kontrol Et")
    }

    @Test
    fun newerVersionDownloadsAndStartsInstall() {
        menu("Güncellemeleri denetle")
        checkUpdates("v7.json")
        waitFor("Daha hızlı")
        click("Güncelle")
        await { viewModel.updateInfo == null }
        val install = nextIntent()
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install intent's content URI must return exactly the served APK bytes.
        assertArrayEquals(apk, rule.activity.contentResolver.openInputStream(install.data!!)!!.readBytes())
        assertEquals("$server/v7.json", BrowserRepository(rule.activity).updateManifestUrl)
    }

    @Test
    fun updateRulesOnStartNoNewerAndFailedMandatoryDownload() {
        BrowserRepository(rule.activity).saveUpdateManifestUrl("$server/v7.json")
        // A view model built with a saved manifest URL checks on its own at start.
        val started = BrowserViewModel(rule.activity.application)
        await { started.updateInfo?.versionName == "1.6" }
        menu("Güncellemeleri denetle")
        listOf("v6.json", "none").forEachIndexed { index, path ->
            checkUpdates(path)
            // Each check adds one toast, so the expected count is index + 1.
            await { ShadowToast.shownToastCount() == index + 1 }
        }
        assertEquals("Yeni sürüm bulunamadı", ShadowToast.getTextOfLatestToast())
        checkUpdates("m7.json")
        waitFor("Güncelle")
        // A mandatory update offers no "Sonra" button.
        rule.onAllNodesWithText("Sonra").assertCountEquals(0)
        click("Güncelle")
        await { ShadowToast.getTextOfLatestToast() == "İndirme başarısız" }
        // A failed download shows a toast and clears the progress back to null.
        assertEquals(null, viewModel.updateProgress)
    }
}
