package ru.garlevel.dzin

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.launch
import ru.garlevel.dzin.data.AppStore
import ru.garlevel.dzin.data.Session
import ru.garlevel.dzin.nav.DzinNav
import ru.garlevel.dzin.ui.components.PendingArrivalDialog
import ru.garlevel.dzin.ui.screens.OnboardingScreen
import ru.garlevel.dzin.ui.screens.PinLockScreen
import ru.garlevel.dzin.ui.theme.DzinTheme

/*
 * MainActivity — точка входа: инициализирует сессию, синхронизирует
 * профиль и показывает корень приложения.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so AppRoot's Session.isRegistered reads an initialised
        // session.
        Session.init(this)
        AppStore.syncProfile()
        enableEdgeToEdge()
        setContent { DzinTheme { AppRoot() } }
    }
}

/**
 * Корень приложения: онбординг → блокировка PIN → основное.
 */
@Composable
private fun AppRoot() {
    var registered by remember { mutableStateOf(Session.isRegistered) }
    // A plain remember is dropped when the activity is recreated, so the PIN is asked for again
    // then as well as on a cold start.
    var unlocked by remember { mutableStateOf(false) }   // блокировка при каждом холодном старте
    // Scope для решений о прибытии.
    val scope = rememberCoroutineScope()

    when {
        !registered -> OnboardingScreen(onDone = { registered = true })
        !unlocked -> PinLockScreen(
            onUnlock = { unlocked = true },
            onRegister = { registered = false },
        )
        else -> {
            DzinNav()
            // «Я в сети» + загрузка данных.
            LaunchedEffect(Unit) {
                AppStore.heartbeat()
                AppStore.loadAll()
            }
            // Шторка отметки прибытия; решение пишется только по нажатию.
            val arrivalItem = AppStore.arrivalPrompt()
            if (arrivalItem != null) {
                // Failures of resolveArrival are swallowed by runCatching, and the prompt comes
                // back. The calls run in the AppRoot scope and are cancelled if AppRoot leaves
                // composition.
                PendingArrivalDialog(
                    bukhnylik = arrivalItem,
                    onArrived = {
                        scope.launch { runCatching { AppStore.resolveArrival(arrivalItem.id, true) } }
                    },
                    onChangedMind = {
                        scope.launch { runCatching { AppStore.resolveArrival(arrivalItem.id, false) } }
                    },
                    // «Позже» и закрытие шторки — равноправны.
                    onLater = { AppStore.postponeArrival(arrivalItem.id) },
                    onDismiss = { AppStore.postponeArrival(arrivalItem.id) },
                )
            }
        }
    }
}
