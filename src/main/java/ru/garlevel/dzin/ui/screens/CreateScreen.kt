/*
 * Shows a form that collects a status, an address (typed fields or GPS coordinates), address
 * visibility, a time, drinks and snacks, and submits them through AppStore.create. Each input is
 * held in remembered local state, and the address fields are seeded from Session. Tapping the
 * button first runs every check synchronously and stops at the first error. Only then does it
 * launch a coroutine for the network call. The busy flag blocks repeat submits and is cleared in
 * finally, whether the call succeeds or throws.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.garlevel.dzin.api.apiMessage
import ru.garlevel.dzin.data.AppStore
import ru.garlevel.dzin.data.Session
import ru.garlevel.dzin.data.UserStatus
import ru.garlevel.dzin.data.Validators
import ru.garlevel.dzin.data.composeAddress
import ru.garlevel.dzin.ui.components.AddressFields
import ru.garlevel.dzin.ui.components.GlassButton
import ru.garlevel.dzin.ui.components.GlassCard
import ru.garlevel.dzin.ui.components.GlassTextField
import ru.garlevel.dzin.ui.components.appBackground
import ru.garlevel.dzin.ui.theme.InkDark
import ru.garlevel.dzin.ui.theme.InkMuted
import ru.garlevel.dzin.ui.theme.PillShape

@Composable
fun CreateScreen(onCreated: () -> Unit, onBack: () -> Unit) {
    // Because of remember, the Session address values are read only on the first composition;
    // later changes to Session do not refill these fields.
    var status by remember { mutableStateOf(UserStatus.WANT_TO_DRINK) }
    var settlement by remember { mutableStateOf(Session.addressSettlement) }
    var street by remember { mutableStateOf(Session.addressStreet) }
    var house by remember { mutableStateOf(Session.addressHouse) }
    var addressVisible by remember { mutableStateOf(true) }
    var asap by remember { mutableStateOf(true) }
    var time by remember { mutableStateOf("") }
    var drinks by remember { mutableStateOf("") }
    var snacks by remember { mutableStateOf("") }
    var snacksFree by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Both coordinates stay null until AddressFields reports them through onCoords. They are
    // passed to create even when a typed address is used.
    var gpsLat by remember { mutableStateOf<Double?>(null) }
    var gpsLon by remember { mutableStateOf<Double?>(null) }
    val scope = rememberCoroutineScope()

    // Адрес из полей; если он пуст — координаты GPS
    val composed = composeAddress(settlement, street, house).ifBlank {
        // Example: all fields are blank and the coordinates are 55.7 and 37.6, giving "GPS: 55.7,
        // 37.6". If either coordinate is null the result is "", which keeps the create button
        // disabled.
        if (gpsLat != null && gpsLon != null) "GPS: $gpsLat, $gpsLon" else ""
    }

    // verticalScroll comes before padding, so the horizontal padding is applied to the scrolling
    // content rather than around the scroll container.
    Column(
        Modifier.fillMaxSize().appBackground()
            .verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Spacer(Modifier.height(8.dp))
        Text("Создать бухнулик", style = MaterialTheme.typography.headlineMedium, color = InkDark)

        GlassCard(modifier = Modifier.fillMaxWidth()) {
            Text("Статус", style = MaterialTheme.typography.labelLarge, color = InkMuted)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each pill's selected flag is derived by comparing it with status, so at most one
                // pill is highlighted at a time.
                StatusPick("Хочу", status == UserStatus.WANT_TO_DRINK) { status = UserStatus.WANT_TO_DRINK }
                StatusPick("Зову", status == UserStatus.INVITE_TO_DRINK) { status = UserStatus.INVITE_TO_DRINK }
                StatusPick("Сам", status == UserStatus.DRINKING_ALONE) { status = UserStatus.DRINKING_ALONE }
            }
            Spacer(Modifier.height(14.dp))

            // onChange replaces all three address parts together. onCoords only records
            // coordinates, which matter for the address text only while composeAddress returns
            // blank.
            AddressFields(
                settlement = settlement,
                street = street,
                house = house,
                onChange = { s, st, h -> settlement = s; street = st; house = h },
                onCoords = { lat, lon -> gpsLat = lat; gpsLon = lon },
            )

            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = addressVisible, onCheckedChange = { addressVisible = it })
                Text("Адрес виден другим", color = InkDark, style = MaterialTheme.typography.bodyMedium)
            }
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = asap, onCheckedChange = { asap = it })
                Text("Как только, так сразу", color = InkDark, style = MaterialTheme.typography.bodyMedium)
            }
            // The time field shows only when asap is off, and input is cut to 30 characters.
            // Hidden text is kept, but its ISO value is ignored while asap is on.
            if (!asap) {
                GlassTextField(time, { time = it.take(30) }, Modifier.fillMaxWidth(),
                    "Время (например: сегодня, 21:00)")
            }

            Spacer(Modifier.height(8.dp))
            GlassTextField(drinks, { drinks = Validators.keepItem(it) }, Modifier.fillMaxWidth(),
                "Напитки (через запятую)", "пиво, вино…")
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = snacksFree, onCheckedChange = { snacksFree = it })
                Text("Чё есть, то и хомячим", color = InkDark, style = MaterialTheme.typography.bodyMedium)
            }
            // Hiding the field does not clear snacks; the onClick handler still parses whatever
            // text it holds.
            if (!snacksFree) {
                GlassTextField(snacks, { snacks = Validators.keepItem(it) }, Modifier.fillMaxWidth(),
                    "Закуски (через запятую)")
            }
        }

        error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }

        GlassButton(
            if (busy) "Создаём…" else "Создать",
            enabled = !busy && composed.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
            onClick = onClick@{
                // Guards against a second tap that arrives before recomposition has applied
                // enabled = false.
                if (busy) return@onClick
                error = null
                val (drinkList, drinkErr) = Validators.items(drinks)
                val (snackList, snackErr) = Validators.items(snacks)
                val iso = if (asap) null else Validators.timeToIso(time)
                // Checks are joined with the elvis operator in the order address, drinks, snacks,
                // time, so only the first failing message is shown. Example: with a valid address
                // and a bad drink list, drinkErr is shown and any snack error is not. The time
                // message applies only when asap is off and timeToIso returned null.
                error = Validators.address(composed) ?: drinkErr ?: snackErr
                    ?: if (!asap && iso == null) "Время в формате ЧЧ:ММ (например: 21:00)" else null
                if (error != null) return@onClick

                // busy is set before launching, so the label switches to "Создаём…" and the button
                // disables immediately.
                busy = true
                scope.launch {
                    try {
                        AppStore.create(
                            status, composed, addressVisible, asap, iso,
                            drinkList, snackList, snacksFree, gpsLat, gpsLon,
                        )
                        // Navigation happens only after create returns without throwing.
                        onCreated()
                    } catch (e: Exception) {
                        // apiMessage turns any exception into the text shown above the button. The
                        // fields keep their values, so the user can retry.
                        error = apiMessage(e)
                    } finally { busy = false }
                }
            },
        )
        GlassButton("Назад", onBack, Modifier.fillMaxWidth(), false)
        Spacer(Modifier.height(20.dp))
    }
}

/**
 * Draws a pill-shaped toggle: primary background with white text when selected, otherwise a 5%
 * InkDark tint with dark text. clip comes before background and clickable, so both the fill and
 * the touch ripple stay within the pill. padding comes last, so the padded area is clickable too.
 */
@Composable
private fun StatusPick(label: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        Modifier
            .clip(PillShape)
            .background(if (selected) MaterialTheme.colorScheme.primary else InkDark.copy(alpha = 0.05f))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        Text(label, color = if (selected) Color.White else InkDark,
            style = MaterialTheme.typography.labelSmall)
    }
}
