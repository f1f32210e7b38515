/*
 * Drives onboarding against the stub server through aboutMe (consent and the "О тебе" fields) and
 * pinAndAddress (PIN, address, up to the last step). The cases are a full registration, a phone
 * already taken that leads to login with the old PIN, a phone taken between the steps and the
 * final submit, and lookups whose errors keep the form. Conflicting accounts are registered
 * straight on the stub with Other, before or during the flow.
 */
package ru.garlevel.dzin

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.garlevel.dzin.api.LookupBody
import ru.garlevel.dzin.data.Session

class OnboardingTest : AppTest() {

    private fun aboutMe(name: String, nick: String, phone: String) {
        launchApp()
        waitForText("Привет!")
        // "Далее" stays disabled until the first checkbox is ticked.
        assertFalse(isEnabled("Далее"))
        toggle(0)
        click("Далее")
        waitForText("О тебе")
        type(0, name)
        type(1, nick)
        type(2, phone)
    }

    /** Steps 2 and 3: a PIN typed twice (a mismatch first) and an address, up to the consent. */
    private fun pinAndAddress() {
        waitForText("PIN-код")
        type(0, "12345")
        type(1, "54321")
        click("Далее")
        waitForText("PIN-коды не совпадают")
        type(1, "12345")
        click("Далее")
        waitForText("Местоположение")
        type(0, "Москва")
        type(1, "Тверская")
        type(2, "1")
        click("Далее")
        waitForText("Понятно, поехали!")
    }

    @Test fun registersThroughAllStepsAndOpensTheFeed() {
        // The nick's space and "!" and the phone's spaces, brackets and dashes are dropped as they
        // are typed, as the next line checks. The "<" in the name is refused only when "Далее" is
        // tapped.
        aboutMe("Иван<", "ivan petrov!", "+7 (900) 123-45-67")
        assertTrue(shown("ivanpetrov") && shown("+79001234567"))
        click("Далее")
        waitForText("Имя: недопустимые символы")
        type(0, "Иван")
        click("Далее")

        pinAndAddress()
        click("Понятно, поехали!")

        waitForText("Введите PIN-код")
        type(0, "12345")
        waitForText("Сейчас")
        assertTrue(Session.isRegistered && Session.accessToken != null)
        assertEquals("Москва, Тверская, 1", Session.address)
        // A lookup by another client shows that the stub now holds the cleaned phone and nick, so
        // the registration reached the server with them.
        val lookup = runBlocking { Other(stub, "Кто-то", "someone", "+79990000009").api.lookup(LookupBody("+79001234567", "ivanpetrov")) }
        assertTrue(lookup.phone_taken && lookup.nick_taken)
    }

    @Test fun aTakenPhoneAsksTheOldPinAndLogsInByIt() {
        // The old account is registered first, with PIN 22222, under the phone that aboutMe then
        // types.
        Other(stub, "Старый", "oldnick", "+79001112233", "22222")
        aboutMe("Новый", "newnick", "+79001112233")
        click("Далее")
        waitForText("С возвращением!")
        type(0, "99999")
        click("Войти")
        // This is the stub's pin_invalid message for a phone and PIN pair it does not know.
        waitForText("Неверный номер или PIN")
        type(0, "22222")
        click("Войти")
        waitForText("Введите PIN-код")
        type(0, "22222")
        waitForText("Сейчас")
        // The session takes the old account's name and nick, not the "Новый"/"newnick" typed in
        // the form.
        assertEquals("Старый" to "oldnick", Session.name to Session.nick)
        assertTrue(Session.verifyPin("22222"))
    }

    @Test fun aPhoneTakenMeanwhileTurnsRegistrationIntoTheOldPin() {
        aboutMe("Новый", "newnick", "+79001112233")
        click("Далее")
        pinAndAddress()
        // The phone becomes taken only now, after the lookups passed, so the final register call
        // gets the stub's 409 phone_taken.
        Other(stub, "Старый", "oldnick", "+79001112233", "22222")
        click("Понятно, поехали!")
        waitForText("С возвращением!")
    }

    @Test fun lookupsKeepTheFormWithTheirErrors() {
        Other(stub, "Занятый", "taken", "+79001112244")
        aboutMe("Новый", "taken", "+79005556677")
        // The phone typed is not registered, so "Уже есть аккаунт" shows an error instead of a
        // login. The nick "taken" belongs to another account and is refused on "Далее", while the
        // form stays on "О тебе".
        click("Уже есть аккаунт")
        waitForText("Этот номер не зарегистрирован", substring = true)
        click("Далее")
        waitForText("Такой ник уже занят", substring = true)
        assertTrue(shown("О тебе"))
    }
}
