/*
 * Main feed screen. On first composition it asks AppStore to load, then shows one scrolling list:
 * a header with the title, the stats card, an optional error line and the filter chips, followed
 * by one card per entry of AppStore.active that matches the chosen status. The filter lives only
 * in MainScreen's local state; FilterRow reads it and reports changes back through a callback.
 * Tapping a card passes that entry's id to onOpen.
 */
package ru.garlevel.dzin.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import ru.garlevel.dzin.data.AppStore
import ru.garlevel.dzin.data.Stats
import ru.garlevel.dzin.data.UserStatus
import ru.garlevel.dzin.ui.components.GlassCard
import ru.garlevel.dzin.ui.components.NickChip
import ru.garlevel.dzin.ui.components.StatusPill
import ru.garlevel.dzin.ui.components.appBackground
import ru.garlevel.dzin.ui.components.statusColor
import ru.garlevel.dzin.ui.theme.InkDark
import ru.garlevel.dzin.ui.theme.InkMuted

/**
 * Shows five counters side by side, each number tinted with the statusColor of its status; the
 * total uses InkDark.
 */
@Composable
fun StatsCard(stats: Stats) {
    GlassCard(Modifier.fillMaxWidth()) {
        Text("Сейчас", color = InkMuted, style = MaterialTheme.typography.labelLarge)
        Spacer(Modifier.height(10.dp))
        // SpaceBetween spreads the five columns across the full width, with the first and last at
        // the edges.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            StatsItem(stats.totalUsers.toString(), "всего", InkDark)
            StatsItem(stats.online.toString(), "онлайн", statusColor(UserStatus.ONLINE))
            StatsItem(stats.wantToDrink.toString(), "хочут", statusColor(UserStatus.WANT_TO_DRINK))
            StatsItem(stats.inviteToDrink.toString(), "зовут", statusColor(UserStatus.INVITE_TO_DRINK))
            StatsItem(stats.drinkingAlone.toString(), "сами", statusColor(UserStatus.DRINKING_ALONE))
        }
    }
}

/**
 * One counter: a large number over a small muted label, both centred in their column.
 */
@Composable
private fun StatsItem(title: String, label: String, color: Color) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, color = color, style = MaterialTheme.typography.titleLarge)
        Text(label, color = InkMuted, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
fun MainScreen(onOpen: (String) -> Unit) {
    // Null means no filter. Because of remember, the choice survives recompositions but not the
    // screen leaving composition.
    var filter by remember { mutableStateOf<UserStatus?>(null) }
    // The Unit key makes loadAll run once when the screen enters composition, not again on each
    // recomposition.
    LaunchedEffect(Unit) { AppStore.loadAll() }
    // The filter is applied again on every recomposition. With filter WANT_TO_DRINK only entries
    // with that status stay; with null every active entry stays.
    val items = AppStore.active.filter { filter == null || it.status == filter }
    LazyColumn(
        modifier = Modifier.fillMaxSize().appBackground().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The whole header is a single lazy item, so it scrolls away together with the list.
        item {
            Spacer(Modifier.height(8.dp))
            Text("Дзинь", color = InkDark, style = MaterialTheme.typography.headlineLarge)
            Spacer(Modifier.height(12.dp))
            StatsCard(AppStore.stats)
            // The error is copied to a local val so the null check can smart-cast it before it is
            // passed to Text.
            val error = AppStore.error
            if (error != null) {
                Spacer(Modifier.height(8.dp))
                Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            }
            Spacer(Modifier.height(4.dp))
            // FilterRow offers null and three statuses; there is no chip for ONLINE.
            FilterRow(filter) { f -> filter = f }
        }
        // Keying by id keeps each card's composition tied to its entry when the filter or order
        // changes. The ids must be unique within items, because LazyColumn rejects duplicate keys.
        items(items.size, key = { items[it].id }) { i ->
            val b = items[i]
            GlassCard(Modifier.fillMaxWidth().clickable { onOpen(b.id) }) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    StatusPill(b.status)
                    Text(b.createdAt, color = InkMuted, style = MaterialTheme.typography.labelSmall)
                }
                Spacer(Modifier.height(10.dp))
                Text("${b.author.name} (${b.author.nick})", color = InkDark, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(4.dp))
                Text(b.displayAddress, color = InkMuted, style = MaterialTheme.typography.bodyMedium)
                // The time is shown only for entries that are not asap and that carry a time.
                if (!b.asap && b.time != null) {
                    Text(b.time, color = InkMuted, style = MaterialTheme.typography.bodyMedium)
                }
                // The going and arrived sections each appear only when their list is non-empty,
                // and each shows the nicks as chips.
                if (b.activity.going.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    Text("Идут:", color = InkMuted, style = MaterialTheme.typography.labelSmall)
                    Spacer(Modifier.height(4.dp))
                    NickRow(b.activity.going.map { it.nick })
                }
                if (b.activity.arrived.isNotEmpty()) {
                    Spacer(Modifier.height(6.dp))
                    Text("Уже пришли:", color = InkMuted, style = MaterialTheme.typography.labelSmall)
                    Spacer(Modifier.height(4.dp))
                    NickRow(b.activity.arrived.map { it.nick })
                }
            }
        }
        // Leaves 90 dp of empty scroll space after the last card.
        item {
            Spacer(Modifier.height(90.dp))
        }
    }
}

/**
 * Lays the chips out in a single row with 6 dp gaps, with no wrapping onto further lines.
 */
@Composable
fun NickRow(items: List<String>) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        for (s in items) NickChip(s)
    }
}

/**
 * A chip is selected when current equals its value. Tapping the chip that is already selected
 * sends the same value again and does not clear the filter.
 */
@Composable
private fun FilterRow(current: UserStatus?, onChange: (UserStatus?) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        FilterChip("Все", current == null) { onChange(null) }
        FilterChip("Хочу", current == UserStatus.WANT_TO_DRINK) { onChange(UserStatus.WANT_TO_DRINK) }
        FilterChip("Зову", current == UserStatus.INVITE_TO_DRINK) { onChange(UserStatus.INVITE_TO_DRINK) }
        FilterChip("Сам", current == UserStatus.DRINKING_ALONE) { onChange(UserStatus.DRINKING_ALONE) }
    }
}

/**
 * Selected chips get the primary colour with white text; the others get InkDark at 5% alpha with
 * InkDark text. Clip comes before background so the fill is round. Clickable comes before padding
 * so the whole pill responds to taps.
 */
@Composable
private fun FilterChip(s: String, selected: Boolean, onClick: () -> Unit) {
    val bg = if (selected) MaterialTheme.colorScheme.primary else InkDark.copy(alpha = 0.05f)
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .background(bg)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
        contentAlignment = Alignment.TopStart,
    ) { Text(s, color = if (selected) Color.White else InkDark, style = MaterialTheme.typography.labelSmall) }
}
