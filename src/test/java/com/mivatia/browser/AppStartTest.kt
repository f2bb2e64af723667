package com.mivatia.browser

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start command: opens the browser, prints its first screen and writes target/screen.png. */
class AppStartTest : BrowserTest() {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    fun startPageShowsQuickLinksAndMenuOpens() {
        listOf("Google", "YouTube", "Vikipedi").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
        println("İlk ekran: " + texts.flatMap { it.config[SemanticsProperties.Text] }.joinToString(" | "))
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        clickIcon("Menü")
        listOf("Yeni sekme", "Yeni gizli sekme", "Geçmiş", "Yer imleri", "Masaüstü modu: kapalı", "Arama motoru: Google",
            "Chrome kimliği: açık", "Harici uygulamada aç", "Güncellemeleri denetle", "Paylaş")
            .forEach { rule.onNodeWithText(it).assertIsDisplayed() }
    }
}
