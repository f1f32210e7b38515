package ru.garlevel.dzin

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.garlevel.dzin.api.CreateBukhnylikBody
import ru.garlevel.dzin.data.AppStore

@RunWith(AndroidJUnit4::class)
class FeedTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val stub = startStub()

    @After fun stop() {
        closeApp()
        stub.stop()
    }

    @Test fun feedShowsCountersAndCardsFiltersAndOpensDetails() {
        seedSession(stub)
        val petya = Other(stub, "Петя", "petya", "+79990000011")
        val vasya = Other(stub, "Вася", "vasya", "+79990000012")
        runBlocking {
            petya.api.create(CreateBukhnylikBody("want_to_drink", "Москва, Тверская, 1", true, true))
            vasya.api.create(CreateBukhnylikBody("invite_to_drink", "Москва, Арбат, 2", true, true))
        }
        compose.startUnlocked()
        compose.waitForText("Петя (petya)")
        compose.onNodeWithText("Вася (vasya)").assertExists()
        assertEquals(3, AppStore.stats.totalUsers)
        assertEquals(1, AppStore.stats.inviteToDrink)
        compose.onNodeWithText("Зову").performClick()
        compose.onNodeWithText("Вася (vasya)").assertExists()
        compose.onNodeWithText("Петя (petya)").assertDoesNotExist()
        compose.onNodeWithText("Все").performClick()
        compose.onNodeWithText("Петя (petya)").performClick()
        compose.waitForText("Кто")
        compose.onNodeWithText("Москва, Тверская, 1").assertExists()
    }

    @Test fun aLoadErrorShowsItsMessage() {
        seedSession(stub)
        stub.stop()
        compose.startUnlocked()
        compose.waitUntil(10_000) { AppStore.error != null }
        assertEquals(1, compose.onAllNodesWithText(AppStore.error!!).fetchSemanticsNodes().size)
    }
}
