/*
 * Shows a modal dialog asking whether the user has reached a Bukhnylik's place, with the author's
 * name, nick and display address shown above one full-width primary button and two secondary ones.
 * The composable holds no state of its own, so whether the dialog stays visible and what each
 * choice does are left to the caller through the four callbacks.
 */
package ru.garlevel.dzin.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import ru.garlevel.dzin.data.Bukhnylik
import ru.garlevel.dzin.ui.theme.InkDark
import ru.garlevel.dzin.ui.theme.InkMuted

@Composable
fun PendingArrivalDialog(
    bukhnylik: Bukhnylik,
    onArrived: () -> Unit,
    onChangedMind: () -> Unit,
    onLater: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Back press or a tap outside the dialog calls onDismiss, which is a separate callback from
    // the "Позже" button's onLater, so the caller can handle the two cases differently.
    Dialog(onDismissRequest = onDismiss) {
        GlassCard(Modifier.fillMaxWidth()) {
            Text("Ну как, дошёл?", color = InkDark, style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.height(8.dp))
            Text(
                "Бухнулик: ${bukhnylik.author.name} (${bukhnylik.author.nick})",
                color = InkDark,
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(bukhnylik.displayAddress, color = InkMuted, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(18.dp))
            GlassButton("Пришёл!", onClick = onArrived, modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(10.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both buttons use weight(1f), so they split the Row's available width equally.
                GlassButton("Передумал", onClick = onChangedMind, modifier = Modifier.weight(1f), primary = false)
                GlassButton("Позже", onClick = onLater, modifier = Modifier.weight(1f), primary = false)
            }
        }
    }
}
