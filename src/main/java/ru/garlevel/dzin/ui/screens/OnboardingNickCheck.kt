/*
 * Checks the trimmed phone and nick with AppStore.lookup and picks the next onboarding step from
 * the result. Every path clears checkingState. A lookup exception falls through to step 2, the
 * same as a clean result.
 */
package ru.garlevel.dzin.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ru.garlevel.dzin.data.AppStore

internal suspend fun onboardingNickCheck(
  phoneState: MutableState<String>,
  nickState: MutableState<String>,
  restorePinState: MutableState<String>,
  restoreErrorState: MutableState<String?>,
  checkingState: MutableState<Boolean>,
  stepState: MutableIntState,
  formErrorState: MutableState<String?>,
) {
  try {
    val out = AppStore.lookup(phoneState.value.trim(), nickState.value.trim())
    // The phone is tested before the nick, so a taken phone wins even when the nick is also taken.
    if (out.phone_taken) {
      restorePinState.value = ""; restoreErrorState.value = null; checkingState.value = false; stepState.intValue = 5; return
    }
    if (out.nick_taken) {
      formErrorState.value = "Такой ник уже занят. Если это ваш аккаунт — нажмите «Уже есть аккаунт»"
      checkingState.value = false; return
    }
    checkingState.value = false; stepState.intValue = 2; return
  } catch (e: Exception) {
    // lookup failed — go on to the next step anyway
  }
  checkingState.value = false; stepState.intValue = 2
}
