package ru.garlevel.dzin.ui.screens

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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import ru.garlevel.dzin.data.AppStore
import ru.garlevel.dzin.data.karmaColor
import ru.garlevel.dzin.ui.components.GlassButton
import ru.garlevel.dzin.ui.components.GlassCard
import ru.garlevel.dzin.ui.components.NickChip
import ru.garlevel.dzin.ui.components.StatusPill
import ru.garlevel.dzin.ui.components.appBackground
import ru.garlevel.dzin.ui.theme.InkDark

/** Пользователи из AppStore.users (их грузит loadAll) с кармой и статусом. */
@Composable
fun UsersScreen(onOpenProfile: () -> Unit) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .appBackground()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Text(
                text = "Пользователи",
                color = InkDark,
                style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier.padding(top = 16.dp),
            )
            Spacer(Modifier.height(8.dp))
            GlassButton("Мой профиль", onOpenProfile, Modifier.fillMaxWidth(), false)
        }
        items(AppStore.users, key = { it.id }) { user ->
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    StatusPill(user.status)
                    Text(
                        text = "Карма: ${user.karma}",
                        color = Color(karmaColor(user.karma)),
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
                Spacer(Modifier.height(8.dp))
                Text(user.name, color = InkDark, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(4.dp))
                NickChip(user.nick)
            }
        }
        item { Spacer(Modifier.height(140.dp)) }
    }
}
