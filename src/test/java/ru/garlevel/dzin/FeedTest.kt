package ru.garlevel.dzin

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.garlevel.dzin.api.CreateBukhnylikBody
import ru.garlevel.dzin.data.AppStore

class FeedTest : AppTest() {

    @Test fun feedShowsCountersAndCardsFiltersAndOpensDetails() {
        seedSession(stub)
        val petya = Other(stub, "Петя", "petya", "+79990000011")
        val vasya = Other(stub, "Вася", "vasya", "+79990000012")
        runBlocking {
            petya.api.create(CreateBukhnylikBody("want_to_drink", "Москва, Тверская, 1", true, true))
            vasya.api.create(CreateBukhnylikBody("invite_to_drink", "Москва, Арбат, 2", true, true))
        }
        startUnlocked()
        waitForText("Петя (petya)")
        waitForText("Вася (vasya)")
        assertEquals(3 to 1, AppStore.stats.totalUsers to AppStore.stats.inviteToDrink)
        click("Зову")
        assertGone("Петя (petya)")
        waitForText("Вася (vasya)")
        click("Все")
        click("Петя (petya)")
        waitForText("Кто")
        waitForText("Москва, Тверская, 1")
    }

    @Test fun aLoadErrorShowsItsMessage() {
        seedSession(stub)
        stub.stop()
        startUnlocked()
        waitUntil("an error") { AppStore.error != null }
        waitForText(AppStore.error!!)
    }
}
