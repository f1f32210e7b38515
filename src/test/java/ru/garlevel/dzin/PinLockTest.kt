/*
 * Checks the PIN lock: a wrong PIN is refused and the right one opens the feed as the seeded user,
 * while a session the stub server never registered leads back to onboarding.
 */
package ru.garlevel.dzin

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import ru.garlevel.dzin.data.AppStore
import ru.garlevel.dzin.data.Session

class PinLockTest : AppTest() {

    @Test fun wrongPinIsRefusedLocallyAndTheRightOneLogsIn() {
        val me = seedSession(stub)
        launchApp()
        waitForText("Введите PIN-код")
        waitForText("v1.0")
        type(0, "54321")
        waitForText("Неверный PIN")
        type(0, "12345")
        waitForText("Сейчас")
        assertEquals(me.auth.user.id, AppStore.me.id)
    }

    @Test fun anAccountTheServerDoesNotKnowLeadsBackToOnboarding() {
        // The session is written only on the device, with no Other and no tokens, so the stub
        // knows no such account.
        Session.init(ApplicationProvider.getApplicationContext())
        Session.register("Я", "me_nick", "+79990000002", "12345")
        launchApp()
        waitForText("Введите PIN-код")
        type(0, "12345")
        waitForText("Аккаунт не найден", substring = true)
        click("Регистрация заново")
        waitForText("Привет!")
        assertFalse(Session.isRegistered)
    }
}
