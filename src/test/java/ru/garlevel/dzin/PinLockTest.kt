package ru.garlevel.dzin

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.garlevel.dzin.data.AppStore
import ru.garlevel.dzin.data.Session

@RunWith(AndroidJUnit4::class)
class PinLockTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val stub = startStub()

    @After fun stop() {
        closeApp()
        stub.stop()
    }

    @Test fun wrongPinIsRefusedLocallyAndTheRightOneLogsIn() {
        val me = seedSession(stub)
        launchApp()
        compose.waitForText("Введите PIN-код")
        compose.onNodeWithText("v1.0").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("54321")
        compose.onNodeWithText("Неверный PIN").assertExists()
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("12345")
        compose.waitForText("Сейчас")
        assertEquals(me.auth.user.id, AppStore.me.id)
    }

    @Test fun anAccountTheServerDoesNotKnowLeadsBackToOnboarding() {
        Session.init(ApplicationProvider.getApplicationContext())
        Session.register("Я", "me_nick", "+79990000002", "12345")
        launchApp()
        compose.waitForText("Введите PIN-код")
        compose.onNode(hasSetTextAction()).performTextInput("12345")
        compose.waitForText("Аккаунт не найден", substring = true)
        compose.onNodeWithText("Регистрация заново").performClick()
        compose.waitForText("Привет!")
        assertFalse(Session.isRegistered)
    }
}
