package ru.garlevel.dzin

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import ru.garlevel.dzin.api.CreateBukhnylikBody
import ru.garlevel.dzin.api.RespondBody
import ru.garlevel.dzin.data.AppStore

class ArrivalTest : AppTest() {

    /** Meet-ups of Петя that were due long ago, which "Я" is going to. */
    private fun dueMeetUps(me: Other, count: Int): List<String> = runBlocking {
        val petya = Other(stub, "Петя", "petya", "+79990000011")
        List(count) { i ->
            petya.api.create(CreateBukhnylikBody("invite_to_drink", "Москва, Арбат, $i", true, false, time = "2020-01-01T10:00")).id
                .also { me.api.respond(it, RespondBody("going")) }
        }
    }

    private fun karma(me: Other) = runBlocking { me.api.users() }.items.single { it.id == me.auth.user.id }.karma

    @Test fun aDueMeetUpAsksAndTheAnswersAreSent() {
        val me = seedSession(stub)
        dueMeetUps(me, 2)
        startUnlocked()
        waitForText("Ну как, дошёл?")
        val first = screenTexts().first { it.startsWith("Москва, Арбат") }
        click("Пришёл!")
        waitUntil("karma for arriving") { karma(me) == 1 }
        waitFor("the second prompt") { it.hasText("Москва, Арбат", substring = true) && !it.hasText(first) }
        click("Передумал")
        assertGone("Ну как, дошёл?")
        assertEquals(0, karma(me))
        val meetUps = runBlocking { me.api.bukhnyliki() }.items.associateBy { it.address }
        assertEquals(listOf(me.auth.user.id), meetUps.getValue(first).activity.arrived.map { it.id })
        assertEquals(emptyList<String>(), meetUps.values.flatMap { it.activity.going })
    }

    @Test fun laterStopsAsking() {
        val me = seedSession(stub)
        val id = dueMeetUps(me, 1).single()
        startUnlocked()
        click("Позже")
        assertGone("Ну как, дошёл?")
        assertNull(AppStore.arrivalPrompt())
        assertEquals(listOf(me.auth.user.id), runBlocking { me.api.pendingArrivals() }.items.single { it.id == id }.activity.going.map { it.id })
    }
}
