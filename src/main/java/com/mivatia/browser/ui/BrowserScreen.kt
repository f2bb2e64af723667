/*
 * The browser's one screen: top bar, the current tab's page or the start page, bottom bar with the
 * overflow menu, and the tab list, history and bookmark screens and the dialogs over them.
 */
package com.mivatia.browser.ui

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.mivatia.browser.browser.BrowserViewModel
import com.mivatia.browser.browser.JsDialog
import com.mivatia.browser.data.BrowserRepository
import com.mivatia.browser.ui.components.SiteFavicon

private enum class Screen { BROWSER, TABS, HISTORY, BOOKMARKS }

/** A link being edited: a bookmark, or a quick link (a new one has a blank url). */
private data class LinkEdit(val label: String, val url: String, val bookmark: Boolean)

@Composable
fun BrowserApp(viewModel: BrowserViewModel) {
    val repository = viewModel.repository
    val tab = viewModel.currentTab
    val context = LocalContext.current
    var screen by remember { mutableStateOf(Screen.BROWSER) }
    var editing by remember { mutableStateOf<LinkEdit?>(null) }
    val menuOpen = remember { mutableStateOf(false) }
    val back = { screen = Screen.BROWSER }
    val open = { url: String -> viewModel.load(url); screen = Screen.BROWSER }

    BackHandler(screen != Screen.BROWSER || tab?.canGoBack == true) {
        if (screen != Screen.BROWSER) back() else tab?.webView?.goBack()
    }
    Column(Modifier.fillMaxSize().safeDrawingPadding()) {
        when (screen) {
            Screen.BROWSER -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    var address by remember(tab, tab?.url) { mutableStateOf(tab?.url.orEmpty()) }
                    OutlinedTextField(
                        value = address,
                        onValueChange = { address = it },
                        modifier = Modifier.weight(1f).padding(4.dp),
                        placeholder = { Text("Ara veya adres yaz") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Go),
                        keyboardActions = KeyboardActions(onGo = { viewModel.load(address) })
                    )
                    IconButton(onClick = { tab?.run { if (isLoading) webView.stopLoading() else webView.reload() } }) {
                        BrowserTopBarReloadIcon(tab)
                    }
                }
                if (tab?.isLoading == true) {
                    LinearProgressIndicator(progress = { tab.progress / 100f }, modifier = Modifier.fillMaxWidth())
                }
                if (tab?.showSignInHint == true) {
                    Row(Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("Google girişi için Chrome kimliğini aç", Modifier.weight(1f))
                        TextButton(onClick = { viewModel.setChromeIdentity(true) }) { Text("Aç") }
                        TextButton(onClick = { tab.showSignInHint = false }) { Text("Gizle") }
                    }
                }
                Box(Modifier.weight(1f)) {
                    if (tab == null || tab.url.isBlank()) {
                        StartPage(repository, open) { editing = it }
                    } else {
                        key(tab.id) {
                            AndroidView(
                                factory = { tab.webView.apply { (parent as? ViewGroup)?.removeView(this) } },
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                    }
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround) {
                    IconButton(onClick = { tab?.webView?.goBack() }, enabled = tab?.canGoBack == true) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Geri")
                    }
                    IconButton(onClick = { tab?.webView?.goForward() }, enabled = tab?.canGoForward == true) {
                        Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "İleri")
                    }
                    IconButton(onClick = { screen = Screen.TABS }) {
                        Icon(Icons.AutoMirrored.Filled.List, contentDescription = "Sekmeler")
                    }
                    val bookmarked = tab != null && repository.isBookmarked(tab.url)
                    IconButton(onClick = { tab?.let { repository.toggleBookmark(it.url, it.title) } }, enabled = tab?.url?.isNotBlank() == true) {
                        Icon(
                            Icons.Filled.Star,
                            contentDescription = if (bookmarked) "Yer iminden çıkar" else "Yer imi ekle",
                            tint = if (bookmarked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant
                        )
                    }
                    Box {
                        IconButton(onClick = { menuOpen.value = true }) { Icon(Icons.Filled.MoreVert, contentDescription = "Menü") }
                        DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
                            BrowserBottomBarMenuContent(
                                onNewTab = { viewModel.newTab(incognito = false) },
                                onNewIncognitoTab = { viewModel.newTab(incognito = true) },
                                onHistory = { screen = Screen.HISTORY },
                                onBookmarks = { screen = Screen.BOOKMARKS },
                                onToggleDesktopMode = viewModel::toggleDesktopMode,
                                onCycleSearchEngine = viewModel::cycleSearchEngine,
                                onToggleChromeIdentity = { viewModel.setChromeIdentity(!repository.chromeIdentity) },
                                onOpenExternal = {
                                    tab?.url?.takeIf { it.isNotBlank() }?.let {
                                        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
                                    }
                                },
                                onCheckUpdates = { viewModel.showUpdateSettings = true },
                                onShare = {
                                    tab?.url?.takeIf { it.isNotBlank() }?.let {
                                        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, it)
                                        context.startActivity(Intent.createChooser(send, "Paylaş"))
                                    }
                                },
                                menuOpen = menuOpen,
                                desktopMode = repository.desktopMode,
                                searchEngineLabel = repository.searchEngine.label,
                                chromeIdentity = repository.chromeIdentity
                            )
                        }
                    }
                }
            }
            Screen.TABS -> ListScreen("Sekmeler", back) {
                items(viewModel.tabs, key = { it.id }) { item ->
                    LinkRow(
                        title = (if (item.incognito) "Gizli · " else "") + item.displayTitle,
                        url = item.url,
                        onOpen = { viewModel.selectTab(item); back() }
                    ) {
                        IconButton(onClick = { viewModel.closeTab(item) }) { Icon(Icons.Filled.Close, contentDescription = "Sekmeyi kapat") }
                    }
                }
            }
            Screen.HISTORY -> ListScreen("Geçmiş", back, action = {
                TextButton(onClick = repository::clearHistory) { Text("Temizle") }
            }) {
                items(repository.history, key = { it.url }) { entry ->
                    LinkRow(entry.title, entry.url, { open(entry.url) }) {
                        IconButton(onClick = { repository.removeHistory(entry.url) }) { Icon(Icons.Filled.Delete, contentDescription = "Sil") }
                    }
                }
            }
            Screen.BOOKMARKS -> ListScreen("Yer imleri", back) {
                items(repository.bookmarks, key = { it.url }) { entry ->
                    LinkRow(entry.title, entry.url, { open(entry.url) }) {
                        IconButton(onClick = { editing = LinkEdit(entry.title, entry.url, bookmark = true) }) {
                            Icon(Icons.Filled.Edit, contentDescription = "Düzenle")
                        }
                    }
                }
            }
        }
    }

    viewModel.jsDialog?.let { JsDialogView(it) }
    editing?.let { LinkDialog(it, repository) { editing = null } }
    if (viewModel.showUpdateSettings) {
        UpdateSettingsDialog(
            currentUrl = repository.updateManifestUrl,
            isChecking = viewModel.isCheckingUpdate,
            onSaveAndCheck = viewModel::saveAndCheckUpdates,
            onClose = { viewModel.showUpdateSettings = false }
        )
    }
    viewModel.updateInfo?.let { info ->
        UpdateAvailableDialog(info, viewModel.updateProgress, { viewModel.startUpdate(info) }) { viewModel.updateInfo = null }
    }
}

/** The page of a tab with no url: the quick links; a long press edits one. */
@Composable
private fun StartPage(repository: BrowserRepository, open: (String) -> Unit, edit: (LinkEdit) -> Unit) {
    LazyVerticalGrid(GridCells.Adaptive(88.dp), Modifier.fillMaxSize().padding(16.dp)) {
        items(repository.quickLinks, key = { it.url }) { link ->
            Column(
                Modifier.combinedClickable(onLongClick = { edit(LinkEdit(link.label, link.url, bookmark = false)) }) { open(link.url) }.padding(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                SiteFavicon(link.url, link.label, Modifier.size(48.dp))
                Text(link.label, maxLines = 1)
            }
        }
        item {
            Column(Modifier.clickable { edit(LinkEdit("", "", bookmark = false)) }.padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(48.dp).padding(12.dp))
                Text("Ekle")
            }
        }
    }
}

@Composable
private fun ListScreen(title: String, onBack: () -> Unit, action: @Composable () -> Unit = {}, content: LazyListScope.() -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Geri") }
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
        action()
    }
    LazyColumn(content = content)
}

@Composable
private fun LinkRow(title: String, url: String, onOpen: () -> Unit, trailing: @Composable () -> Unit) {
    ListItem(
        headlineContent = { Text(title, maxLines = 1) },
        supportingContent = { Text(url, maxLines = 1) },
        trailingContent = trailing,
        modifier = Modifier.clickable(onClick = onOpen)
    )
}

/** Edits a bookmark or a quick link, or adds a quick link; a refused url keeps the dialog open. */
@Composable
private fun LinkDialog(edit: LinkEdit, repository: BrowserRepository, onClose: () -> Unit) {
    var label by remember { mutableStateOf(edit.label) }
    var url by remember { mutableStateOf(edit.url) }
    var refused by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(if (edit.bookmark) "Yer imi" else "Hızlı bağlantı") },
        text = {
            Column {
                OutlinedTextField(label, { label = it }, label = { Text("Başlık") }, singleLine = true)
                OutlinedTextField(url, { url = it }, label = { Text("Adres") }, singleLine = true)
                if (refused) Text("Adres boş ya da zaten ekli", color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val saved = when {
                    edit.bookmark -> repository.updateBookmark(edit.url, label, url)
                    edit.url.isEmpty() -> repository.addQuickLink(label, url)
                    else -> repository.updateQuickLink(edit.url, label, url)
                }
                if (saved) onClose() else refused = true
            }) { Text("Kaydet") }
        },
        dismissButton = {
            if (edit.url.isNotEmpty()) {
                TextButton(onClick = {
                    if (edit.bookmark) repository.removeBookmark(edit.url) else repository.removeQuickLink(edit.url)
                    onClose()
                }) { Text("Sil") }
            }
        }
    )
}

@Composable
private fun JsDialogView(dialog: JsDialog) {
    var text by remember(dialog) { mutableStateOf(dialog.defaultValue) }
    AlertDialog(
        onDismissRequest = { dialog.onResult(false, "") },
        text = {
            Column {
                Text(dialog.message)
                if (dialog.type == JsDialog.Type.PROMPT) OutlinedTextField(text, { text = it }, singleLine = true)
            }
        },
        confirmButton = { TextButton(onClick = { dialog.onResult(true, text) }) { Text("Tamam") } },
        dismissButton = if (dialog.type == JsDialog.Type.ALERT) null else {
            { TextButton(onClick = { dialog.onResult(false, "") }) { Text("İptal") } }
        }
    )
}
