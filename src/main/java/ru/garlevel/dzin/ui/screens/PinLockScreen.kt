/*
 * Lock screen that asks for a 5-digit PIN, checks it locally with Session.verifyPin, and only on a
 * local match calls AppStore.login with it in a coroutine. A server rejection shows a message and
 * a re-registration button that clears the session; any other outcome unlocks. The installed app
 * version is shown at the bottom when it can be read.
 */
package ru.garlevel.dzin.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.garlevel.dzin.api.apiCode
import ru.garlevel.dzin.data.AppStore
import ru.garlevel.dzin.data.Session
import ru.garlevel.dzin.ui.components.GlassButton
import ru.garlevel.dzin.ui.components.PinInput
import ru.garlevel.dzin.ui.components.appBackground
import ru.garlevel.dzin.ui.theme.InkDark
import ru.garlevel.dzin.ui.theme.InkMuted

@Composable
fun PinLockScreen(onUnlock: () -> Unit, onRegister: () -> Unit = {}) {
    // Typed digits; the same value goes to both the local check and the server login.
    var pin by remember { mutableStateOf("") }
    // Set only when the local PIN check fails; any edit clears it.
    var error by remember { mutableStateOf(false) }
    // Non-null only after the server rejects the PIN; it also reveals the re-registration block
    // below.
    var loginError by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    fun tryUnlock() {
        // A wrong PIN never reaches the network; it just flags the input as an error.
        if (Session.verifyPin(pin)) {
            scope.launch {
                val result = runCatching { AppStore.login(pin) }
                // A successful login has no exception, so code is null and the else branch
                // unlocks.
                val code = result.exceptionOrNull()?.let { apiCode(it) }
                // Only these two codes block entry, so a network failure with a locally correct
                // PIN still unlocks.
                if (code == "pin_invalid" || code == "unauthorized") {
                    loginError = "Аккаунт не найден. Войдите заново."
                } else {
                    // При других ошибках (например, сети) — всё равно разблокируем
                    onUnlock()
                }
            }
        } else {
            error = true
        }
    }

    val context = LocalContext.current
    // Read once and kept across recompositions; a lookup failure or a null versionName yields an
    // empty string, which hides the label.
    val versionName = remember {
        runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        }.getOrDefault("")
    }

    Box(Modifier.fillMaxSize().appBackground()) {
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Дзинь", color = InkDark, style = MaterialTheme.typography.headlineLarge)
            Spacer(Modifier.height(6.dp))
            Text("Введите PIN-код", color = InkMuted, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(24.dp))
            PinInput(
                value = pin,
                onValueChange = { pin = it; error = false; loginError = null },
                length = 5,
                isError = error || loginError != null,
                onComplete = { tryUnlock() },
            )
            Spacer(Modifier.height(24.dp))
            // Enabled only when exactly 5 digits are entered, matching the PinInput length.
            GlassButton(text = "Войти", onClick = { tryUnlock() }, modifier = Modifier.fillMaxWidth(), enabled = pin.length == 5)
            if (loginError != null) {
                Spacer(Modifier.height(12.dp))
                Text(loginError!!, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(8.dp))
                GlassButton(
                    text = "Регистрация заново",
                    onClick = { Session.clearAll(); onRegister() },
                    modifier = Modifier.fillMaxWidth(),
                    false,
                )
            }
        }
        // Blank means the version could not be read, so no label is drawn.
        if (versionName.isNotBlank()) {
            Text(
                text = "v$versionName",
                color = InkMuted,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp),
            )
        }
    }
}
