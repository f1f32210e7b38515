/*
 * Renders a scrollable history of past events, read from AppStore.history, in one LazyColumn. A
 * header item comes first, then one tappable card per entry, then a footer item. Each card shows
 * the entry's status, creation time, author, and an arrived-versus-going count. Tapping a card
 * only hands the entry's id to onOpen, so the caller decides what opening means.
 */
package ru.garlevel.dzin.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.garlevel.dzin.data.AppStore
import ru.garlevel.dzin.ui.components.GlassCard
import ru.garlevel.dzin.ui.components.StatusPill
import ru.garlevel.dzin.ui.components.appBackground
import ru.garlevel.dzin.ui.theme.InkDark
import ru.garlevel.dzin.ui.theme.InkMuted

@Composable
fun HistoryScreen(onOpen: (String) -> Unit) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .appBackground()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The header is an ordinary list item, so it scrolls away with the cards rather than
        // staying pinned.
        item {
            Text(
                text = "История мероприятий",
                color = InkDark,
                style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier.padding(top = 16.dp),
            )
            Text(
                text = "Старые анкеты не удаляются и доступны для просмотра.",
                color = InkMuted,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Keys must be unique, because Compose rejects duplicate keys in a lazy list, so two
        // history entries sharing an id would fail here.
        items(AppStore.history, key = { it.id }) { item ->
            GlassCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onOpen(item.id) },
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    StatusPill(item.status)
                    // createdAt is shown exactly as stored, with no date formatting here.
                    Text(
                        text = item.createdAt,
                        color = InkMuted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "${item.author.name} (${item.author.nick})",
                    color = InkDark,
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.height(4.dp))
                // Both counts are raw list sizes, so 3 arrived and 5 going reads "Пришло: 3 из 5".
                // Nothing caps arrived at going.
                Text(
                    text = "Пришло: ${item.activity.arrived.size} из ${item.activity.going.size}",
                    color = InkMuted,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        // This footer item is always emitted, the empty-state card appears only for an empty
        // history, and the 140dp spacer follows in both cases.
        item {
            if (AppStore.history.isEmpty()) {
                GlassCard {
                    Text(
                        text = "История пока пуста.",
                        color = InkMuted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            Spacer(Modifier.height(140.dp))
        }
    }
}
