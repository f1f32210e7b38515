/*
 * Registers the user through Session, saves the address, registers again in AppStore, marks help
 * as seen, then calls onDone. The calls run in this order, so any exception stops the chain at the
 * failing call. busyState is reset only on failure.
 */
package ru.garlevel.dzin.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ru.garlevel.dzin.api.apiCode
import ru.garlevel.dzin.api.apiMessage
import ru.garlevel.dzin.data.AppStore
import ru.garlevel.dzin.data.Session

internal suspend fun onboardingRegister(
  onDone: () -> Unit,
  nameState: MutableState<String>,
  nickState: MutableState<String>,
  phoneState: MutableState<String>,
  pinState: MutableState<String>,
  settlementState: MutableState<String>,
  streetState: MutableState<String>,
  houseState: MutableState<String>,
  restorePinState: MutableState<String>,
  restoreErrorState: MutableState<String?>,
  stepState: MutableIntState,
  regErrorState: MutableState<String?>,
  busyState: MutableState<Boolean>,
) {
  try {
    Session.register(nameState.value.trim(), nickState.value.trim(), phoneState.value.trim(), pinState.value)
    // The address fields and the PIN are passed untrimmed, with source "manual", while name, nick
    // and phone are trimmed.
    Session.saveAddress(settlementState.value, streetState.value, houseState.value, "manual")
    AppStore.register(nameState.value.trim(), nickState.value.trim(), phoneState.value.trim(), pinState.value, true)
    Session.markHelpSeen()
    onDone()
  } catch (e: Exception) {
    // An error whose message contains that word, or whose API code is phone_taken, sends the user
    // to step 5 with cleared restore fields instead of showing the message.
    if (apiMessage(e).contains("зарегистрирован") || apiCode(e) == "phone_taken") {
      restorePinState.value = ""; restoreErrorState.value = null; stepState.intValue = 5
    } else {
      regErrorState.value = apiMessage(e)
    }
    busyState.value = false
  }
}
