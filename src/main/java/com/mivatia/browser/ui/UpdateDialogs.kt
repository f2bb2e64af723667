/*
 * Two Material 3 alert dialogs for app updates, shown and hidden by the caller, which also
 * supplies download progress and checking state and is told of choices only through callbacks.
 * UpdateAvailableDialog shows a found version and its changelog; once progress is non-null it
 * becomes a locked download view. UpdateSettingsDialog edits the version check address locally and
 * hands it to onSaveAndCheck.
 */
package com.mivatia.browser.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mivatia.browser.data.update.UpdateInfo

/** Güncelleme bulunduğunda gösterilen yönlendirme diyaloğu. */
@Composable
fun UpdateAvailableDialog(
    info: UpdateInfo,
    progress: Int?,            // null: indirme yok; aksi halde indirme yüzdesi (0..100)
    onUpdate: () -> Unit,
    onDismiss: () -> Unit
) {
    // Whether a download is running depends only on progress being non-null. It locks outside
    // dismissal, the confirm button and the "Sonra" button, and shows the progress section.
    val downloading = progress != null
    // The 0 fallback is never displayed, because p is read only in the downloading branch. For
    // example, progress 42 gives a bar at 0.42 and the text "%42".
    val p = progress ?: 0

    // Back presses and outside taps call onDismiss only when no download is running. During a
    // download the dialog stays until the caller sets progress back to null or removes it.
    AlertDialog(
        onDismissRequest = { if (!downloading) onDismiss() },
        title = { Text("Yeni sürüm mevcut: ${info.versionName}") },
        text = {
            Column {
                // A blank changelog skips its spacer too, so no empty gap sits above the installed
                // version line.
                if (info.changelog.isNotBlank()) {
                    Text(info.changelog, style = MaterialTheme.typography.bodyMedium)
                    Spacer(modifier = Modifier.height(12.dp))
                }
                Text(
                    "Kurulu sürüm: 1.5",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                if (downloading) {
                    Spacer(modifier = Modifier.height(16.dp))
                    // The percentage is scaled to the indicator's 0..1 range, so 100 fills the
                    // bar.
                    LinearProgressIndicator(
                        progress = { p / 100f },
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        "İndiriliyor… %$p",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onUpdate, enabled = !downloading) {
                // The label changes together with the enabled flag, so a disabled button reads as
                // busy rather than broken.
                Text(if (downloading) "İndiriliyor…" else "Güncelle")
            }
        },
        dismissButton = if (!info.mandatory && !downloading) {
            {
                // This button exists only when the update is not mandatory and nothing is
                // downloading; otherwise null removes the slot. A mandatory update can still be
                // dismissed by an outside tap when no download is running.
                TextButton(onClick = onDismiss) { Text("Sonra") }
            }
        } else null
    )
}

/**
 * Versiyon kontrol adresini ayarlama diyaloğu.
 * "Kaydet ve Kontrol Et" girilen adresi onSaveAndCheck'e iletir.
 */
@Composable
fun UpdateSettingsDialog(
    currentUrl: String,
    isChecking: Boolean,
    onSaveAndCheck: (String) -> Unit,
    onClose: () -> Unit
) {
    // The field is seeded from currentUrl on first composition only. A later change to currentUrl
    // does not overwrite text the user is editing.
    var url by remember { mutableStateOf(currentUrl) }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("Sürüm Kontrolü Ayarı") },
        text = {
            Column {
                Text(
                    "Kurulu sürüm: 1.5 (6)",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Each keystroke updates only local state; nothing is saved until the confirm
                // button passes url on.
                OutlinedTextField(
                    value = url,
                    onValueChange = { url = it },
                    label = { Text("Sürüm kontrol adresi (JSON)") },
                    placeholder = { Text("https://sunucu.example/version.json") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    "Sunucuda versionCode, versionName, apkUrl ve changelog alanlarını içeren bir JSON dosyası bulunmalı. Adresi boş bırakırsan otomatik kontrol kapanır.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { onSaveAndCheck(url) }, enabled = !isChecking) {
                // While isChecking is true the button is disabled, so no second check can start
                // from here. The text is sent untrimmed, and a blank value goes to onSaveAndCheck
                // as is.
                Text(if (isChecking) "Denetleniyor…" else "Kaydet ve Kontrol Et")
            }
        },
        dismissButton = {
            TextButton(onClick = onClose) { Text("Kapat") }
        }
    )
}
