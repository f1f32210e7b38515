package ru.garlevel.dzin.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.garlevel.dzin.api.apiMessage
import ru.garlevel.dzin.data.AppStore
import ru.garlevel.dzin.data.Session
import ru.garlevel.dzin.data.Validators
import ru.garlevel.dzin.data.composeAddress
import ru.garlevel.dzin.ui.components.AddressFields
import ru.garlevel.dzin.ui.components.GlassButton
import ru.garlevel.dzin.ui.components.GlassCard
import ru.garlevel.dzin.ui.components.GlassTextField
import ru.garlevel.dzin.ui.components.NickChip
import ru.garlevel.dzin.ui.components.appBackground
import ru.garlevel.dzin.ui.theme.InkDark
import ru.garlevel.dzin.ui.theme.InkMuted

/** Мой профиль: имя и адрес из сессии, сохраняются через AppStore.updateProfile. */
@Composable
fun ProfileScreen(onBack: () -> Unit) {
    var name by remember { mutableStateOf(Session.name) }
    var settlement by remember { mutableStateOf(Session.addressSettlement) }
    var street by remember { mutableStateOf(Session.addressStreet) }
    var house by remember { mutableStateOf(Session.addressHouse) }
    var busy by remember { mutableStateOf(false) }
    var saved by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    Column(
        Modifier.fillMaxSize().appBackground()
            .verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Spacer(Modifier.height(8.dp))
        Text("Мой профиль", style = MaterialTheme.typography.headlineMedium, color = InkDark)

        GlassCard(modifier = Modifier.fillMaxWidth()) {
            NickChip(Session.nick)
            Spacer(Modifier.height(12.dp))
            GlassTextField(name, { name = Validators.keepName(it); saved = false }, Modifier.fillMaxWidth(), "Имя")
            Spacer(Modifier.height(12.dp))
            AddressFields(
                settlement = settlement,
                street = street,
                house = house,
                onChange = { s, st, h -> settlement = s; street = st; house = h; saved = false },
            )
        }

        error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
        if (saved) Text("Сохранено", color = InkMuted, style = MaterialTheme.typography.bodyMedium)

        GlassButton(
            if (busy) "Сохраняем…" else "Сохранить",
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
            onClick = onClick@{
                if (busy) return@onClick
                // The address may stay empty; a filled one is checked like everywhere else.
                val address = composeAddress(settlement, street, house)
                error = Validators.name(name) ?: if (address.isNotBlank()) Validators.address(address) else null
                if (error != null) return@onClick
                busy = true
                scope.launch {
                    try {
                        AppStore.updateProfile(name.trim(), settlement, street, house)
                        saved = true
                    } catch (e: Exception) {
                        error = apiMessage(e)
                    } finally { busy = false }
                }
            },
        )
        GlassButton("Назад", onBack, Modifier.fillMaxWidth(), false)
        Spacer(Modifier.height(20.dp))
    }
}
