/*
 * Checks karmaColor's thresholds and what apiCode and apiMessage give for a refused call and for
 * an unreachable server. It also checks that AppStore.loadAll keeps the last loaded data when a
 * load fails, and that resolveArrival keeps a prompt the server refused. All server calls go to
 * the stub server, which one test stops partway through.
 */
package ru.garlevel.dzin

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.garlevel.dzin.api.ApiClient
import ru.garlevel.dzin.api.CreateBukhnylikBody
import ru.garlevel.dzin.api.LoginBody
import ru.garlevel.dzin.api.RespondBody
import ru.garlevel.dzin.api.apiCode
import ru.garlevel.dzin.api.apiMessage
import ru.garlevel.dzin.data.AppStore
import ru.garlevel.dzin.data.Session
import ru.garlevel.dzin.data.karmaColor
import ru.garlevel.dzin.ui.theme.karmaBad
import ru.garlevel.dzin.ui.theme.karmaGood
import ru.garlevel.dzin.ui.theme.karmaLow
import ru.garlevel.dzin.ui.theme.karmaMid

/** The rules under the jobs: AppStore's loading and arrivals, the API's errors, karma colours. */
class RulesTest : AppTest() {

    /**
     * 10 is good, 9 and 0 are mid, -1 and -5 are low and -6 is bad, so the colour changes at 10, 0
     * and -5.
     */
    @Test fun karmaColoursChangeAtTenZeroAndMinusFive() {
        assertEquals(
            listOf(karmaGood, karmaMid, karmaMid, karmaLow, karmaLow, karmaBad),
            listOf(10, 9, 0, -1, -5, -6).map(::karmaColor),
        )
    }

    @Test fun apiErrorsGiveTheServersCodeAndMessageOrSayThereIsNoConnection() {
        // No account exists with that phone, so the stub answers 401 with code pin_invalid and
        // this message.
        val refused = runCatching { runBlocking { ApiClient.api.login(LoginBody("+79990000000", "00000", "device")) } }.exceptionOrNull()!!
        assertEquals("pin_invalid" to "Неверный номер или PIN", apiCode(refused) to apiMessage(refused))
        // With the server stopped, the call fails before any HTTP answer, so there is no code to
        // give.
        stub.stop()
        val offline = runCatching { runBlocking { ApiClient.api.stats() } }.exceptionOrNull()!!
        assertEquals(null to "Нет связи с сервером", apiCode(offline) to apiMessage(offline))
    }

    @Test fun aFailedLoadKeepsWhatTheLastOneBroughtAndSetsError() {
        val me = seedSession(stub)
        runBlocking { me.api.create(CreateBukhnylikBody("want_to_drink", "Москва, Арбат, 5", true, true)) }
        runBlocking { AppStore.loadAll() }
        assertNull(AppStore.error)
        val loaded = AppStore.active.toList()
        assertEquals(1, loaded.size)

        // Without tokens, the stub answers every authorized call with 401 unauthorized.
        Session.clearTokens()
        runBlocking { AppStore.loadAll() }
        assertTrue(AppStore.error!!.startsWith("HTTP 401"))
        // The list still holds the meet-up of the first, successful load.
        assertEquals(loaded, AppStore.active.toList())
        assertFalse(AppStore.loading)
    }

    @Test fun resolveArrivalDropsThePromptUnlessTheServerRefuses() {
        val me = seedSession(stub)
        val petya = Other(stub, "Петя", "petya", "+79990000011")
        runBlocking {
            repeat(2) {
                // Two of Petya's meet-ups, with distinct addresses and a past time, both with "me"
                // among those going, so both count as pending arrivals.
                val id = petya.api.create(CreateBukhnylikBody("invite_to_drink", "Москва, Арбат, $it", true, false, time = "2020-01-01T10:00")).id
                me.api.respond(id, RespondBody("going"))
            }
            AppStore.loadAll()
        }
        val first = AppStore.arrivalPrompt()!!
        // The stub moves "me" from going to arrived, and the prompt for this meet-up is dropped.
        runBlocking { AppStore.resolveArrival(first.id, true) }
        assertTrue(AppStore.pendingArrivals.none { it.id == first.id })

        val second = AppStore.arrivalPrompt()!!
        // Changing the reaction to "like" takes "me" out of going, so the arrival call gets the
        // stub's 409 not_going, resolveArrival throws, and the prompt stays.
        runBlocking { me.api.respond(second.id, RespondBody("like")) }
        assertNotNull(runCatching { runBlocking { AppStore.resolveArrival(second.id, false) } }.exceptionOrNull())
        assertTrue(AppStore.pendingArrivals.any { it.id == second.id })
        assertEquals(second.id, AppStore.arrivalPrompt()?.id)
    }
}
