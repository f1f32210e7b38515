package ru.garlevel.dzin

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.garlevel.dzin.api.LookupBody
import ru.garlevel.dzin.data.Session

@RunWith(AndroidJUnit4::class)
class OnboardingTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val stub = startStub()

    @After fun stop() {
        closeApp()
        stub.stop()
    }

    private fun field(i: Int) = compose.onAllNodes(hasSetTextAction())[i]

    @Test fun registersThroughAllStepsAndOpensTheFeed() {
        launchApp()
        compose.onNodeWithText("Привет!").assertExists()
        compose.onNodeWithText("Далее").assertIsNotEnabled()
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Далее").performClick()

        field(0).performTextInput("Иван<")
        field(1).performTextInput("ivan petrov!")
        field(2).performTextInput("+7 (900) 123-45-67")
        compose.onNodeWithText("ivanpetrov").assertExists()
        compose.onNodeWithText("+79001234567").assertExists()
        compose.onNodeWithText("Далее").performClick()
        compose.onNodeWithText("Имя: недопустимые символы").assertExists()
        field(0).performTextClearance()
        field(0).performTextInput("Иван")
        compose.onNodeWithText("Далее").performClick()

        compose.waitForText("PIN-код")
        field(0).performTextInput("12345")
        field(1).performTextInput("54321")
        compose.onNodeWithText("Далее").performClick()
        compose.onNodeWithText("PIN-коды не совпадают").assertExists()
        field(1).performTextClearance()
        field(1).performTextInput("12345")
        compose.onNodeWithText("Далее").performClick()

        compose.waitForText("Местоположение")
        field(0).performTextInput("Москва")
        field(1).performTextInput("Тверская")
        field(2).performTextInput("1")
        compose.onNodeWithText("Далее").performClick()
        compose.onNodeWithText("Понятно, поехали!").performClick()

        compose.waitForText("Сейчас")
        assertTrue(Session.isRegistered)
        assertEquals("Москва, Тверская, 1", Session.address)
        assertTrue(Session.accessToken != null)
        assertTrue(runBlocking { Other(stub, "Кто-то", "someone", "+79990000009").api.lookup(LookupBody("+79001234567")) }.phone_taken)
    }
}
