/*
 * Logs in with the trimmed phone and the restore PIN through AppStore.restoreLogin, marks help as
 * seen and calls onDone. On failure it stores the API message as the restore error and clears
 * busyState.
 */
package ru.garlevel.dzin.ui.screens

import androidx.compose.runtime.MutableState
import ru.garlevel.dzin.api.apiMessage
import ru.garlevel.dzin.data.AppStore
import ru.garlevel.dzin.data.Session

internal suspend fun onboardingRestoreLogin(
  onDone: () -> Unit,
  phoneState: MutableState<String>,
  restorePinState: MutableState<String>,
  restoreErrorState: MutableState<String?>,
  busyState: MutableState<Boolean>,
) {
  try {
    AppStore.restoreLogin(phoneState.value.trim(), restorePinState.value)
    Session.markHelpSeen()
    onDone()
  } catch (e: Exception) {
    restoreErrorState.value = apiMessage(e)
    busyState.value = false
  }
}
