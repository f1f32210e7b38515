/*
 * Tests the History tab on the stub server: it is empty for a new user, and a cancelled meet-up
 * shows its arrival count and opens to its details.
 */
package ru.garlevel.dzin

import kotlinx.coroutines.runBlocking
import org.junit.Test
import ru.garlevel.dzin.api.ArrivalBody
import ru.garlevel.dzin.api.CreateBukhnylikBody
import ru.garlevel.dzin.api.RespondBody

class HistoryTest : AppTest() {

    @Test fun emptyHistorySaysSo() {
        seedSession(stub)
        startUnlocked()
        tab("История")
        waitForText("История пока пуста.")
    }

    @Test fun closedMeetUpsCountArrivalsAndOpenDetails() {
        val me = seedSession(stub)
        val petya = Other(stub, "Петя", "petya", "+79990000011")
        val vasya = Other(stub, "Вася", "vasya", "+79990000012")
        runBlocking {
            val id = petya.api.create(CreateBukhnylikBody("invite_to_drink", "Москва, Арбат, 5", true, true)).id
            me.api.respond(id, RespondBody("going"))
            vasya.api.respond(id, RespondBody("going"))
            // Only "me" answers the arrival, so Vasya stays among those going; Petya's cancel then
            // moves the meet-up from the stub's active list to its history.
            me.api.arrival(id, ArrivalBody("arrived"))
            petya.api.cancel(id)
        }
        startUnlocked()
        tab("История")
        waitForText("Пришло: 1 из 1")
        click("Петя (petya)")
        waitForText("Уже пришли")
        waitForText("Москва, Арбат, 5")
    }
}
