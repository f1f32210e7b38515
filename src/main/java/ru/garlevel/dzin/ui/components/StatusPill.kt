package ru.garlevel.dzin.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ru.garlevel.dzin.data.UserStatus
import ru.garlevel.dzin.ui.theme.PillShape
import ru.garlevel.dzin.ui.theme.StatusAlone
import ru.garlevel.dzin.ui.theme.StatusInvite
import ru.garlevel.dzin.ui.theme.StatusOffline
import ru.garlevel.dzin.ui.theme.StatusOnline
import ru.garlevel.dzin.ui.theme.StatusWant
import ru.garlevel.dzin.ui.theme.InkDark

/** Цвет статуса пользователя или бухнулика. */
fun statusColor(status: UserStatus): Color = when (status) {
    UserStatus.WANT_TO_DRINK -> StatusWant
    UserStatus.INVITE_TO_DRINK -> StatusInvite
    UserStatus.DRINKING_ALONE -> StatusAlone
    UserStatus.ONLINE -> StatusOnline
    UserStatus.OFFLINE -> StatusOffline
}

/** Таблетка со статусом: надпись цвета статуса на его же бледной заливке. */
@Composable
fun StatusPill(status: UserStatus) {
    Text(
        status.title,
        modifier = Modifier
            .clip(PillShape)
            .background(statusColor(status).copy(alpha = 0.16f))
            .padding(horizontal = 12.dp, vertical = 5.dp),
        color = statusColor(status),
        style = MaterialTheme.typography.labelSmall,
    )
}

/** Ник в светлой таблетке. */
@Composable
fun NickChip(nick: String) {
    Text(
        nick,
        modifier = Modifier
            .clip(PillShape)
            .background(InkDark.copy(alpha = 0.06f))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = InkDark,
        style = MaterialTheme.typography.labelSmall,
    )
}
