/*
 * Checks only the phone, by calling lookup with an empty nick. When the phone is taken, it clears
 * the restore fields and moves to step 5.
 */
package ru.garlevel.dzin.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ru.garlevel.dzin.data.AppStore

internal suspend fun onboardingPhoneCheck(
  phoneState: MutableState<String>,
  checkingState: MutableState<Boolean>,
  restorePinState: MutableState<String>,
  restoreErrorState: MutableState<String?>,
  stepState: MutableIntState,
  formErrorState: MutableState<String?>,
) {
  // A thrown error gives null, which falls into the else branch and sets the not-registered form
  // error.
  val taken = try { AppStore.lookup(phoneState.value.trim(), "").phone_taken } catch (e: Throwable) { null }
  checkingState.value = false
  if (taken == true) {
    restorePinState.value = ""; restoreErrorState.value = null; stepState.intValue = 5
  } else {
    formErrorState.value = "Этот номер не зарегистрирован — заполните форму и нажмите «Далее»"
  }
}
