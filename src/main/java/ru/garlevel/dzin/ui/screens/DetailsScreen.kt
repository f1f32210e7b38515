/*
 * Renders the details of one bukhnulik looked up by id in AppStore, or a not-found message with a
 * back button when the lookup returns null. The main card lists the author, address, tappable
 * coordinates, time, drinks and snacks. A second card lists who is going, who has arrived, who
 * liked it and who is neutral. Below the cards, non-authors get reaction buttons and the author
 * gets a cancel button. All of these buttons call AppStore in a coroutine from the screen scope
 * and share one busy flag and one error message. Tapping the coordinates hands them to openRoute,
 * which tries a Google Maps driving route and then a geo: intent.
 */
package ru.garlevel.dzin.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.garlevel.dzin.api.apiMessage
import ru.garlevel.dzin.data.AppStore
import ru.garlevel.dzin.data.Reaction
import ru.garlevel.dzin.data.UserStatus
import ru.garlevel.dzin.ui.components.GlassButton
import ru.garlevel.dzin.ui.components.GlassCard
import ru.garlevel.dzin.ui.components.NickChip
import ru.garlevel.dzin.ui.components.StatusPill
import ru.garlevel.dzin.ui.components.appBackground
import ru.garlevel.dzin.ui.theme.InkDark
import ru.garlevel.dzin.ui.theme.InkMuted

@Composable
fun DetailsScreen(id: String, onBack: () -> Unit) {
    // The lookup is not remembered, so it runs on every recomposition and always reflects what
    // AppStore holds for this id at that moment.
    val b = AppStore.byId(id)
    val scope = rememberCoroutineScope()
    // Both values are kept across recompositions of this screen, so the busy guard and the last
    // error survive the redraws caused by their own changes.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current

    // With no matching entry only a title and a back button are drawn, and the early return keeps
    // the rest of the body from using a null b.
    if (b == null) {
        Column(
            Modifier.fillMaxSize().appBackground().padding(16.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Spacer(Modifier.height(8.dp))
            Text("Бухнулик не найден", style = MaterialTheme.typography.titleLarge, color = InkDark)
            Spacer(Modifier.height(12.dp))
            GlassButton("Назад", onBack, modifier = Modifier.fillMaxWidth(), primary = false)
        }
        return
    }

    // This is null when the current user has not reacted yet; it drives both the reaction caption
    // and whether the going button is enabled.
    val myReaction = AppStore.myReaction(b)
    // Ownership compares the author's id with the current user's id, and it decides between the
    // reaction buttons and the cancel button below.
    val isOwner = b.author.id == AppStore.me.id

    Column(
        Modifier
            .fillMaxSize()
            .appBackground()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Spacer(Modifier.height(8.dp))

        StatusPill(b.status)

        // Основная карточка детали
        GlassCard(modifier = Modifier.fillMaxWidth()) {
            Text("Кто", style = MaterialTheme.typography.labelLarge, color = InkMuted)
            Text("${b.author.name} (${b.author.nick})", style = MaterialTheme.typography.titleLarge, color = InkDark)

            val addr = b.displayAddress
            // Адрес, в котором есть координаты, не показываем — они выводятся ниже отдельно
            val containsCoords = Regex("""\d+\.\d+\s*,\s*\d+\.\d+""").containsMatchIn(addr)
            // For example, "55.75, 37.61" contains a decimal pair and is hidden, while "ул. Мира
            // 5" has none and is shown; a blank address is never shown.
            if (addr.isNotBlank() && !containsCoords) {
                Spacer(Modifier.height(12.dp))
                Text("Адрес", style = MaterialTheme.typography.labelLarge, color = InkMuted)
                Text(addr, style = MaterialTheme.typography.bodyLarge, color = InkDark)
            }

            val c = b.coords
            if (c != null) {
                // The pair is destructured as latitude then longitude, and the same order is used
                // in the printed text and in the openRoute call.
                val (lat, lon) = c
                Spacer(Modifier.height(12.dp))
                Text("Координаты", style = MaterialTheme.typography.labelLarge, color = InkMuted)
                // The printed pair is itself the click target, and a tap passes the composition's
                // context and both values to openRoute.
                Text(
                    "$lat, $lon",
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.clickable { openRoute(context, lat, lon) },
                )
                Text(
                    "Нажмите — маршрут от вас до точки",
                    style = MaterialTheme.typography.labelSmall,
                    color = InkMuted,
                )
            }

            // Time is shown only for planned meetups: asap=false with time "20:00" shows it, while
            // asap=true hides it even when a time is set.
            if (!b.asap && b.time != null) {
                Spacer(Modifier.height(12.dp))
                Text("Когда", style = MaterialTheme.typography.labelLarge, color = InkMuted)
                Text(b.time, style = MaterialTheme.typography.bodyLarge, color = InkDark)
            }

            if (b.drinks.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text("Что пьем", style = MaterialTheme.typography.labelLarge, color = InkMuted)
                Text(b.drinks.joinToString(", "), style = MaterialTheme.typography.titleLarge, color = InkDark)
            }

            // snacksFree takes precedence: when it is true the fixed phrase is shown and any
            // listed snacks are ignored; the section appears if either condition holds.
            if (b.snacksFree || b.snacks.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text("Чем закусываем", style = MaterialTheme.typography.labelLarge, color = InkMuted)
                Text(
                    if (b.snacksFree) "чё есть, то и хомячим" else b.snacks.joinToString(", "),
                    style = MaterialTheme.typography.titleLarge, color = InkDark,
                )
            }
        }

        // Активность
        GlassCard(modifier = Modifier.fillMaxWidth()) {
            Text("Активность", style = MaterialTheme.typography.titleMedium, color = InkDark)
            Spacer(Modifier.height(10.dp))
            // Each activity list is reduced to nicknames, and ActivityRow draws nothing for an
            // empty list, so a card with no activity shows only its title.
            ActivityRow("Придут", b.activity.going.map { it.nick })
            ActivityRow("Уже пришли", b.activity.arrived.map { it.nick })
            ActivityRow("Лайк", b.activity.like.map { it.nick })
            ActivityRow("Нейтраль", b.activity.neutral.map { it.nick })
        }

        myReaction?.let { r ->
            Text(
                "Твоя реакция: ${r.title}",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.primary,
            )
        }

        // Only the latest outcome is kept: a successful reaction sets error back to null because
        // exceptionOrNull returns null, while cancel only ever sets it on failure.
        error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }

        // Non-authors can react, but the going button is left out when the status is
        // DRINKING_ALONE; like and neutral stay available in that case.
        if (!isOwner) {
            // Кнопки реакций
            if (b.status != UserStatus.DRINKING_ALONE) {
                // This button is enabled only while the user has no reaction at all, so after like
                // or neutral it stays disabled too; its label reads "Иду" once the reaction is
                // GOING.
                GlassButton(
                    text = if (myReaction == Reaction.GOING) "Иду" else "Приду",
                    onClick = {
                        if (!busy) {
                            busy = true
                            // busy is shared by every action button on this screen, so only one
                            // request runs at a time. It is reset after runCatching whether or not
                            // the call failed, and a failure's message is shown.
                            scope.launch {
                                error = runCatching { AppStore.react(b.id, Reaction.GOING) }
                                    .exceptionOrNull()?.let(::apiMessage)
                                busy = false
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = myReaction == null && !busy,
                )
            }
            // Unlike the going button, like is enabled whenever no request is running, so it can
            // be pressed again or after another reaction; what a repeat does is up to
            // AppStore.react.
            GlassButton(
                text = "Лайкнуть",
                onClick = {
                    if (!busy) {
                        // The busy check inside onClick repeats the enabled guard, so a second tap
                        // that arrives before recomposition disables the button starts no second
                        // request.
                        busy = true
                        scope.launch {
                            error = runCatching { AppStore.react(b.id, Reaction.LIKE) }
                                .exceptionOrNull()?.let(::apiMessage)
                            busy = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                primary = false,
                enabled = !busy,
            )
            // This button follows the same flow as like, but sends Reaction.NEUTRAL.
            GlassButton(
                text = "Нейтраль",
                onClick = {
                    if (!busy) {
                        busy = true
                        scope.launch {
                            error = runCatching { AppStore.react(b.id, Reaction.NEUTRAL) }
                                .exceptionOrNull()?.let(::apiMessage)
                            busy = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                primary = false,
                enabled = !busy,
            )
        }

        if (isOwner) {
            // The cancel button is shown only to the author, who gets no reaction buttons.
            GlassButton(
                text = "Отменить бухнулик",
                onClick = {
                    if (!busy) {
                        busy = true
                        scope.launch {
                            // onBack runs only when cancel succeeded; a failure's message is shown
                            // instead. busy is cleared first so the flag is not left set if the
                            // screen is shown again.
                            val failure = runCatching { AppStore.cancel(b.id) }.exceptionOrNull()
                            busy = false
                            if (failure == null) onBack() else error = apiMessage(failure)
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                primary = false,
                enabled = !busy,
            )
        }

        // The back button is never disabled, so it works even while a request is running.
        GlassButton("Назад", onBack, modifier = Modifier.fillMaxWidth(), primary = false)
        Spacer(Modifier.height(20.dp))
    }
}

@Composable
private fun ActivityRow(title: String, nicks: List<String>) {
    // An empty list produces nothing, not even the title, so rows appear only for categories that
    // have people in them.
    if (nicks.isEmpty()) return
    Text(title, style = MaterialTheme.typography.labelSmall, color = InkMuted)
    Spacer(Modifier.height(4.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        // One chip is drawn per nickname, in list order, inside a single horizontal row.
        nicks.forEach { NickChip(it) }
    }
    Spacer(Modifier.height(8.dp))
}

/**
 * Открывает маршрут до переданной точки.
 * Сначала пробуем Google Maps с маршрутом на машине, при неудаче — просто
 * показать точку через geo:.
 */
private fun openRoute(context: Context, lat: Double, lon: Double) {
    // The URL carries only the destination and the travel mode; with lat 55.75 and lon 37.61 it
    // ends in destination=55.75,37.61&travelmode=driving.
    val googleMaps = Intent(
        Intent.ACTION_VIEW,
        Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$lat,$lon&travelmode=driving"),
    )
    val geoFallback = Intent(Intent.ACTION_VIEW, Uri.parse("geo:$lat,$lon?q=$lat,$lon"))
    // startActivity throws when no app can handle the intent, and runCatching turns that into
    // ok=false. The fallback's own failure is swallowed, so if neither intent resolves, the tap
    // does nothing visible.
    val ok = runCatching { context.startActivity(googleMaps) }.isSuccess
    if (!ok) runCatching { context.startActivity(geoFallback) }
}
