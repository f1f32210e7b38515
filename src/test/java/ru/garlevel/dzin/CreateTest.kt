package ru.garlevel.dzin

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.garlevel.dzin.api.CreateBukhnylikBody
import ru.garlevel.dzin.data.AppStore

class CreateTest : AppTest() {

    @Test fun aGoodFormCreatesOnTheServerAndTopsTheFeed() {
        val me = seedSession(stub)
        runBlocking { Other(stub, "Петя", "petya", "+79990000011").api.create(CreateBukhnylikBody("want_to_drink", "Москва, Тверская, 1", true, true)) }
        startUnlocked()
        waitForText("Петя (petya)")
        tab("Создать")
        click("Зову")
        type(0, "Москва")
        type(1, "Арбат")
        type(2, "5")
        toggle(1)
        type(3, "21:30")
        type(4, "пиво, <вино>")
        type(5, "чипсы")
        click("Создать")
        waitForText("Позиция: недопустимые символы")
        type(4, "пиво, вино")
        click("Создать")

        waitForText("Я (me_nick)")
        val mine = AppStore.active.first()
        assertEquals(me.auth.user.id to "Москва, Арбат, 5", mine.author.id to mine.address)
        assertEquals(listOf("пиво", "вино") to listOf("чипсы"), mine.drinks to mine.snacks)
        assertTrue(mine.time!!.endsWith("T21:30"))
        assertEquals(1, AppStore.stats.inviteToDrink)
        assertEquals(2, runBlocking { me.api.bukhnyliki() }.items.size)
    }
}
