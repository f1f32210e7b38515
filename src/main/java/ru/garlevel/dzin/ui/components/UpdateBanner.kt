/*
 * Two stateless update banners: one says an update is ready and offers restart or later, the other
 * shows download progress. Callers supply the version, percentage and callbacks, and each button
 * only invokes the callback it was given.
 */
package ru.garlevel.dzin.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.garlevel.dzin.ui.theme.glassShape
import ru.garlevel.dzin.ui.theme.InkDark

@Composable
fun UpdateReadyBanner(
    versionName: String,
    onRestart: () -> Unit,
    onLater: () -> Unit,
    modifier: Modifier = Modifier,
) {
    GlassCard(modifier = modifier.fillMaxWidth()) {
        Text("Обновление готово", color = InkDark, style = MaterialTheme.typography.titleLarge)
        // The version suffix is added only for a non-blank name, so "1.2" yields "Перезапустите
        // приложение (v1.2)" and a blank name leaves the bare sentence.
        Text(
            "Перезапустите приложение" + if (versionName.isNotBlank()) " (v$versionName)" else "",
            color = InkDark,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(12.dp))
        GlassButton("Перезапустить", onRestart, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(8.dp))
        // Differs from the restart button only by the trailing false argument.
        GlassButton("Позже", onLater, modifier = Modifier.fillMaxWidth(), false)
    }
}

@Composable
fun UpdateDownloadingBanner(progress: Int, modifier: Modifier = Modifier) {
    // Padding comes after liquidGlass, so the glass spans the padded area and the texts sit inset
    // inside it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .liquidGlass(glassShape, 10.dp)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("Загружаем обновление…", color = InkDark, style = MaterialTheme.typography.bodyMedium)
        // The value is shown as given with no clamping, so 45 renders "45%".
        Text(
            "$progress%",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
