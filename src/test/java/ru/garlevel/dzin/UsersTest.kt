/*
 * These are UI tests against the stub. One checks that the users tab lists people by karma, with
 * each person's status. The other checks that the profile screen validates the name and saves name
 * and address locally and on the server.
 */
package ru.garlevel.dzin

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.garlevel.dzin.api.ArrivalBody
import ru.garlevel.dzin.api.CreateBukhnylikBody
import ru.garlevel.dzin.api.RespondBody
import ru.garlevel.dzin.data.AppStore
import ru.garlevel.dzin.data.Session

class UsersTest : AppTest() {

    @Test fun usersComeByKarmaWithTheirStatus() {
        seedSession(stub)
        val petya = Other(stub, "Петя", "petya", "+79990000011")
        val vasya = Other(stub, "Вася", "vasya", "+79990000012")
        runBlocking {
            val id = vasya.api.create(CreateBukhnylikBody("invite_to_drink", "Москва, Арбат, 5", true, true)).id
            petya.api.respond(id, RespondBody("going"))
            // In the stub, an "arrived" answer raises Petya's karma to 1, which puts him first in
            // the list.
            petya.api.arrival(id, ArrivalBody("arrived"))
        }
        startUnlocked()
        tab("Пользователи")
        waitForText("Карма: 1")
        // Only the three names are kept, so the assertion checks their order and ignores any other
        // texts on screen.
        assertEquals(listOf("Петя", "Вася", "Я"), screenTexts().filter { it in listOf("Петя", "Вася", "Я") })
        // Vasya's status comes from his newest active meet-up, which is an invitation.
        waitForText("Зову бухнуть")
        waitForText("Онлайн")
    }

    @Test fun theProfileSavesMyNameAndAddress() {
        val me = seedSession(stub)
        startUnlocked()
        tab("Пользователи")
        click("Мой профиль")
        waitForText("Сохранить")
        // Clearing the name must trigger the 1–100 character error before anything is saved.
        type(0, "")
        click("Сохранить")
        waitForText("Имя: от 1 до 100 символов")
        type(0, "Новое Имя")
        type(1, "Казань")
        type(2, "Баумана")
        type(3, "3")
        click("Сохранить")
        waitForText("Сохранено")
        // The three address fields are saved joined with ", ".
        assertEquals("Новое Имя" to "Казань, Баумана, 3", Session.name to Session.address)
        assertEquals("Новое Имя", AppStore.me.name)
        // This reads the name back from the server's user list.
        assertEquals("Новое Имя", runBlocking { me.api.users() }.items.single { it.id == me.auth.user.id }.name)
        click("Назад")
        waitForText("Пользователи")
    }
}
