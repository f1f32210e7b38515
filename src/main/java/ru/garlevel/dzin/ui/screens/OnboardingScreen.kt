/*
 * Runs a sign-up wizard as one composable, showing one card chosen by an integer step held in
 * state. Each card's buttons either check local fields and move the step forward, or launch
 * suspend helpers in the composition's coroutine scope. Those helpers receive the MutableState
 * holders themselves, not their values, so they can set busy flags, errors, the restore PIN and
 * the step. The usual path is 0 → 1 → 2 → 3 → 4; nothing in this composable sets step to 5, so
 * only the helpers that receive step can lead there, and step 5 can go back to 1.
 */
package ru.garlevel.dzin.ui.screens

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
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.garlevel.dzin.data.Session
import ru.garlevel.dzin.data.Validators
import ru.garlevel.dzin.data.composeAddress
import ru.garlevel.dzin.ui.components.AddressFields
import ru.garlevel.dzin.ui.components.GlassButton
import ru.garlevel.dzin.ui.components.GlassCard
import ru.garlevel.dzin.ui.components.GlassTextField
import ru.garlevel.dzin.ui.components.PinInput
import ru.garlevel.dzin.ui.components.appBackground
import ru.garlevel.dzin.ui.theme.InkDark
import ru.garlevel.dzin.ui.theme.InkMuted

/**
 * Onboarding wizard driven by the step number. All form state lives in remember, not
 * rememberSaveable, so typed values and the current step reset if the activity is recreated.
 * onDone is never called here directly; it is passed to onboardingRegister and onboardingRestoreLogin.
 */
@Composable
fun OnboardingScreen(onDone: () -> Unit) {
    // Шаг: 0 приветствие, 1 про меня, 2 PIN, 3 местоположение,
    // 4 согласие → отправка, 5 возврат: этот номер уже есть — вводим PIN
    val step = remember { mutableIntStateOf(0) }
    // Coroutines launched from this scope are cancelled when OnboardingScreen leaves the
    // composition, so a helper still running at that point is stopped along with it.
    val scope = rememberCoroutineScope()

    // Shared by the submit buttons on steps 4 and 5. It is set to true before each launch, and
    // only the launched helpers get the holder to set it back.
    val busy = remember { mutableStateOf(false) }
    // Shown only on step 4, under the submit button, and filled only by onboardingRegister.
    val error = remember { mutableStateOf<String?>(null) }

    // Gates the step 0 button only. Nothing later in the flow reads it again.
    val adult = remember { mutableStateOf(false) }
    val firstName = remember { mutableStateOf("") }
    val nickname = remember { mutableStateOf("") }
    // Used by steps 1 and 5 and passed to every helper. Because the field stores keepPhone's
    // output on each keystroke, this holds the filtered text, not the raw input.
    val phone = remember { mutableStateOf("") }

    // Both values must be 5 characters and equal before step 3 opens. Only pin is passed on to
    // onboardingRegister; pin2 exists only for the match check.
    val pin = remember { mutableStateOf("") }
    val pin2 = remember { mutableStateOf("") }
    // Cleared by any edit to either PIN field, so a mismatch message disappears as soon as the
    // user types again.
    val pinError = remember { mutableStateOf<String?>(null) }

    // The address parts are handed to Session on step 3 and also passed on to onboardingRegister
    // at step 4.
    val settlement = remember { mutableStateOf("") }
    val street = remember { mutableStateOf("") }
    val house = remember { mutableStateOf("") }
    val addrError = remember { mutableStateOf<String?>(null) }

    // --- состояние проверки телефона по серверу ---
    val checking = remember { mutableStateOf(false) }     // запрос уходит
    // Shared by both buttons on step 1 and by the two helpers launched from there. It is the only
    // error text step 1 displays.
    val formError = remember { mutableStateOf<String?>(null) } // ошибка формы
    // Entered on step 5, and also passed to onboardingNickCheck and onboardingRegister.
    val restorePin = remember { mutableStateOf("") } // PIN старого аккаунта
    // Drives the error state of the step 5 PIN field. It is cleared on each edit and before each
    // login attempt.
    val restoreError = remember { mutableStateOf<String?>(null) }

    // verticalScroll lets tall cards scroll on small screens. spacedBy adds 14dp between every
    // direct child, Spacers included, so the Spacer heights add to that gap.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .appBackground()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Spacer(Modifier.height(24.dp))
        Text("Дзинь", color = InkDark,
            style = MaterialTheme.typography.headlineLarge)
        Text("С кем бухнуть", color = InkMuted,
            style = MaterialTheme.typography.titleMedium)

        // The when has no else branch, so a step outside 0..5 shows only the title, subtitle and
        // bottom spacer.
        when (step.intValue) {
            // ── 0. Приветствие ──
            0 -> GlassCard(Modifier.fillMaxWidth()) {
                Text("Привет!", color = InkDark,
                    style = MaterialTheme.typography.headlineMedium)
                Spacer(Modifier.height(8.dp))
                Text(
                    "Находим компанию по близости: создай бухнулик или " +
                        "откликнись на чужой.",
                    color = InkDark, style = MaterialTheme.typography.bodyLarge
                )
                Spacer(Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The row lines the box up with its label. Ticking it is the only way the step
                    // 0 button becomes enabled.
                    Checkbox(checked = adult.value,
                        onCheckedChange = { adult.value = it })
                    Text("Мне есть 18 лет", color = InkDark,
                        style = MaterialTheme.typography.bodyLarge)
                }
                Spacer(Modifier.height(8.dp))
                // No other check runs here; enabled already ties the move to step 1 to the
                // checkbox.
                GlassButton("Далее", { step.intValue = 1 },
                    Modifier.fillMaxWidth(), enabled = adult.value)
            }

            // ── 1. Про меня ──
            1 -> GlassCard(Modifier.fillMaxWidth()) {
                Text("О тебе", color = InkDark,
                    style = MaterialTheme.typography.headlineMedium)
                Spacer(Modifier.height(12.dp))
                // Each field stores the keep-filtered text on every change, so characters the
                // filter rejects never reach state and never reach validation.
                GlassTextField(firstName.value,
                    { firstName.value = Validators.keepName(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = "Имя")
                Spacer(Modifier.height(8.dp))
                GlassTextField(nickname.value,
                    { nickname.value = Validators.keepNick(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = "Ник")
                Spacer(Modifier.height(8.dp))
                GlassTextField(phone.value,
                    { phone.value = Validators.keepPhone(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = "Телефон (номер из Макс)",
                    keyboardType = KeyboardType.Phone)
                Spacer(Modifier.height(12.dp))
                // One message slot serves both step 1 buttons. Whichever button ran last decides
                // the text.
                formError.value?.let {
                    Text(it, color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(8.dp))
                }

                // Есть аккаунт с таким номером? Подтянем имя/ник с сервера
                // и попросим вспомнить PIN прошлого входа.
                GlassButton("Уже есть аккаунт",
                    { if (!checking.value) {
                        // Only the phone is checked on this path, so name and nick may still be
                        // invalid. A Validators call returns null when the value is fine and a
                        // message when it is not.
                        val e = Validators.phone(phone.value)
                        if (e != null) formError.value = e
                        else {
                            // checking is set before launch, so both buttons are disabled on the
                            // next recomposition. The `!checking.value` guard also drops a second
                            // tap that lands before that recomposition happens.
                            checking.value = true
                            formError.value = null
                            scope.launch {
                                onboardingPhoneCheck(
                                    phone, checking, restorePin,
                                    restoreError, step, formError)
                            }
                        }
                    } },
                    Modifier.fillMaxWidth(), false,
                    enabled = phone.value.isNotBlank() && !checking.value)
                Spacer(Modifier.height(8.dp))
                GlassButton(
                    if (checking.value) "Проверяем…" else "Далее",
                    {
                        // The elvis chain stops at the first failing validator. For example, with
                        // a valid name, an invalid nick and a bad phone, only the nick message is
                        // shown and the phone is not checked.
                        val e = Validators.name(firstName.value)
                            ?: Validators.nick(nickname.value)
                            ?: Validators.phone(phone.value)
                        if (e != null) formError.value = e
                        else {
                            formError.value = null
                            // This flips the label to the "checking" text and disables both
                            // buttons. Unlike the button above, this onClick has no checking guard
                            // of its own and relies on enabled alone.
                            checking.value = true
                            scope.launch {
                                // onboardingNickCheck receives step, restorePin and restoreError, so it
                                // decides whether to go on to the PIN step (2) or to the
                                // returning-user step (5).
                                onboardingNickCheck(
                                    phone, nickname, restorePin,
                                    restoreError, checking, step, formError)
                            }
                        }
                    },
                    Modifier.fillMaxWidth(),
                    enabled = firstName.value.isNotBlank()
                        && nickname.value.isNotBlank()
                        && phone.value.isNotBlank()
                        && !checking.value)
            }

            // ── 2. PIN ──
            2 -> GlassCard(Modifier.fillMaxWidth()) {
                Text("PIN-код", color = InkDark,
                    style = MaterialTheme.typography.headlineMedium)
                Spacer(Modifier.height(8.dp))
                Text("Придумай PIN — по нему приложение открывается.",
                    color = InkMuted,
                    style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(16.dp))
                Text("PIN (5 цифр)", color = InkMuted,
                    style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.height(8.dp))
                // A 5-digit entry. Each edit clears pinError, but only the second field shows the
                // error state.
                PinInput(pin.value,
                    { pin.value = it; pinError.value = null },
                    modifier = Modifier.fillMaxWidth(), length = 5)
                Spacer(Modifier.height(16.dp))
                Text("Повтори PIN", color = InkMuted,
                    style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.height(8.dp))
                PinInput(pin2.value,
                    { pin2.value = it; pinError.value = null },
                    modifier = Modifier.fillMaxWidth(), length = 5,
                    isError = pinError.value != null)
                pinError.value?.let {
                    Spacer(Modifier.height(6.dp))
                    Text(it, color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium)
                }

                Spacer(Modifier.height(16.dp))
                GlassButton("Далее",
                    { when {
                        pin.value.length < 5 -> pinError.value = "Введите 5 цифр"
                        // For example, pin "12345" and pin2 "12354" set the mismatch message and
                        // keep the user on step 2. Only a match clears the error and moves to step
                        // 3.
                        pin.value != pin2.value ->
                            pinError.value = "PIN-коды не совпадают"
                        else -> { pinError.value = null; step.intValue = 3 }
                    } },
                    Modifier.fillMaxWidth(),
                    enabled = pin.value.length == 5 && pin2.value.length == 5)
            }

            // ── 3. Местоположение ──
            3 -> GlassCard(Modifier.fillMaxWidth()) {
                Text("Местоположение", color = InkDark,
                    style = MaterialTheme.typography.headlineMedium)
                Spacer(Modifier.height(8.dp))
                Text("Чтобы находить бухнулики рядом. Можно вручную.",
                    color = InkMuted,
                    style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(12.dp))
                // AddressFields reports all three parts in one callback, so every edit rewrites
                // all three states and clears addrError.
                AddressFields(
                    settlement = settlement.value,
                    street = street.value,
                    house = house.value,
                    onChange = { s, st, h ->
                        settlement.value = s; street.value = st
                        house.value = h; addrError.value = null
                    })
                addrError.value?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it, color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium)
                }
                Spacer(Modifier.height(12.dp))
                // The composed address string is validated, not the separate parts. enabled
                // requires only a non-blank settlement, so whether an empty street or house passes
                // is up to Validators.address.
                GlassButton("Далее",
                    { val e = Validators.address(
                        composeAddress(settlement.value,
                            street.value, house.value))
                      if (e != null) addrError.value = e
                      else {
                          // The address goes to Session here, before any registration request runs
                          // on step 4.
                          Session.saveAddress(
                              settlement.value, street.value,
                              house.value,
                              source = "manual")
                          step.intValue = 4
                      } },
                    Modifier.fillMaxWidth(),
                    enabled = settlement.value.isNotBlank())
                Spacer(Modifier.height(4.dp))
                // Skip saves empty parts with the same source. The settlement, street and house
                // states keep whatever was typed, and onboardingRegister still receives them.
                GlassButton("Пропустить",
                    { Session.saveAddress("", "", "", source = "manual")
                      step.intValue = 4 },
                    Modifier.fillMaxWidth(), false)
            }

            // ── 4. Согласие → вход ──
            4 -> {
                GlassCard(Modifier.fillMaxWidth()) {
                    Text("Бухать категорически запрещено!", color = InkDark,
                        style = MaterialTheme.typography.bodyLarge)
                }
                GlassCard(Modifier.fillMaxWidth()) {
                    Text("Дзинь не занимается продажей алкоголя ни в " +
                            "каком виде: ни прямыми, ни обходными путями!",
                        color = InkDark,
                        style = MaterialTheme.typography.bodyLarge)
                }
                GlassCard(Modifier.fillMaxWidth()) {
                    Text("По всем вопросам — @support_example",
                        color = InkDark,
                        style = MaterialTheme.typography.bodyLarge)
                }
                // The label switches while busy. Registration runs only through
                // onboardingRegister, which gets onDone, every form value and the state holders it
                // may update.
                GlassButton(
                    if (busy.value) "Отправляем…" else "Понятно, поехали!",
                    {
                        // This guard drops a second tap that lands before recomposition has
                        // applied enabled = false.
                        if (!busy.value) {
                            busy.value = true
                            error.value = null
                            scope.launch {
                                // onboardingRegister also receives step and the restore state, so
                                // submission can still divert to step 5 if the number turns out to
                                // be taken.
                                onboardingRegister(
                                    onDone, firstName, nickname, phone,
                                    pin, settlement, street, house,
                                    restorePin, restoreError,
                                    step, error, busy)
                            }
                        }
                    },
                    Modifier.fillMaxWidth(), enabled = !busy.value)
                // The error under the step 4 button comes only from a failed onboardingRegister
                // call.
                error.value?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it, color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium)
                }
            }

            // ── 5. Возврат: такой номер уже есть — вводим PIN ──
            5 -> GlassCard(Modifier.fillMaxWidth()) {
                Text("С возвращением!", color = InkDark,
                    style = MaterialTheme.typography.headlineMedium)
                Spacer(Modifier.height(8.dp))
                // Shows the phone exactly as filtered on step 1. This lets the user spot a wrong
                // number before entering the PIN.
                Text("Номер ${phone.value} уже зарегистрирован. Введите " +
                        "PIN-код от этого аккаунта — имя и ник подтянутся " +
                        "с сервера.",
                    color = InkMuted,
                    style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(16.dp))
                Text("PIN-код", color = InkMuted,
                    style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.height(8.dp))
                // Unlike the PIN fields on step 2, this one has no fillMaxWidth modifier, so
                // PinInput's own default width applies.
                PinInput(restorePin.value,
                    { restorePin.value = it; restoreError.value = null },
                    length = 5,
                    isError = restoreError.value != null)
                restoreError.value?.let {
                    Spacer(Modifier.height(6.dp))
                    Text(it, color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium)
                }
                Spacer(Modifier.height(16.dp))
                GlassButton(
                    if (busy.value) "Входим…" else "Войти",
                    {
                        // This guard works the same way as on step 4. Resetting busy after the
                        // attempt is left to onboardingRestoreLogin.
                        if (!busy.value) {
                            busy.value = true
                            restoreError.value = null
                            scope.launch {
                                // onboardingRestoreLogin is not given step, so a failed restore leaves the
                                // user on step 5 with restoreError set.
                                onboardingRestoreLogin(
                                    onDone, phone, restorePin,
                                    restoreError, busy)
                            }
                        }
                    },
                    Modifier.fillMaxWidth(),
                    enabled = restorePin.value.length == 5
                        && !busy.value)
                Spacer(Modifier.height(8.dp))
                // Going back clears only the restore PIN and its error. Phone, name, nick and the
                // step 2 PINs keep their values, so step 1 reopens already filled in.
                GlassButton("Изменить номер",
                    { restorePin.value = ""; restoreError.value = null
                      step.intValue = 1 },
                    Modifier.fillMaxWidth(), false)
            }
        }
        // Bottom padding inside the scrolling column, so the last card does not touch the screen
        // edge.
        Spacer(Modifier.height(28.dp))
    }
}
