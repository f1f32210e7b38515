package ru.garlevel.dzin

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Instant
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.garlevel.dzin.data.Activity
import ru.garlevel.dzin.data.Bukhnylik
import ru.garlevel.dzin.data.Session
import ru.garlevel.dzin.data.UserBrief
import ru.garlevel.dzin.data.UserStatus
import ru.garlevel.dzin.data.Validators
import ru.garlevel.dzin.data.isArrivalDue
import ru.garlevel.dzin.data.parseAddress

/** The rules of the forms and of a meet-up that the screens rest on. */
@RunWith(AndroidJUnit4::class)
class DataRulesTest {
    private fun meetUp(address: String = "", asap: Boolean = true, time: String? = null, createdAt: String = "", lat: Double? = null) =
        Bukhnylik("1", UserBrief("a", "A", "a"), UserStatus.WANT_TO_DRINK, address, true, asap, time,
            emptyList(), emptyList(), false, createdAt, Activity(), lat, lat?.let { 37.6 })

    @Test fun formValidatorsRefuseWhatTheyShould() {
        assertEquals(LocalDate.now().plusDays(1).toString() + "T09:30", Validators.timeToIso("завтра в 9.30"))
        assertNull(Validators.timeToIso("25:00"))
        assertEquals(listOf("пиво", "вино") to null, Validators.items("пиво, , вино"))
        assertEquals("Не больше 10 позиций", Validators.items((1..11).joinToString(",")).second)
        assertEquals("Позиция: до 50 символов", Validators.items("ж".repeat(51)).second)
        assertEquals("Адрес: недопустимое содержимое", Validators.address("javascript:alert"))
        assertEquals("Телефон в формате +7XXXXXXXXXX", Validators.phone("89001234567"))
        assertEquals("ivan", Validators.keepNick("iv an"))
        assertTrue(Validators.nick("иван") != null && Validators.nick("ivan_petrov") == null)
    }

    @Test fun coordinatesComeFromTheFieldsOrTheAddress() {
        assertEquals(55.7 to 37.6, meetUp("Москва, 1.5, 2.5", lat = 55.7).coords)
        assertEquals(55.75 to 37.61, meetUp("GPS: 55.75, 37.61").coords)
        assertNull(meetUp("Москва, 55, 37").coords)
    }

    @Test fun arrivalIsDueTwentyMinutesAfterAsapOrAtTheTime() {
        val now = Instant.parse("2026-01-01T12:00:00Z").toEpochMilli()
        assertFalse(meetUp(createdAt = "2026-01-01T11:41:00Z").isArrivalDue(now))
        assertTrue(meetUp(createdAt = "2026-01-01T11:40:00+00:00").isArrivalDue(now))
        assertFalse(meetUp(asap = false, time = "2026-01-01T12:30").isArrivalDue(now))
        assertTrue(meetUp(asap = false, time = "когда-нибудь").isArrivalDue(now))
    }

    @Test fun addressesSplitIntoThreeParts() {
        assertEquals(Triple("Москва", "Арбат", "5, 2"), parseAddress("Москва,, Арбат, 5, 2"))
        assertEquals(Triple("", "", ""), parseAddress(null))
    }

    @Test fun thePinIsCheckedByItsHashAndClearingKeepsTheDevice() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // An address kept by an older version as one string.
        context.getSharedPreferences("dzin_session", Context.MODE_PRIVATE).edit().putString("address", "Москва, Арбат, 5").commit()
        Session.init(context)
        assertEquals("Москва, Арбат, 5", Session.address)
        Session.register("Я", "me", "+79990000001", "12345")
        val device = Session.deviceId
        assertTrue(Session.verifyPin("12345") && !Session.verifyPin("12346"))
        Session.clearAll()
        assertFalse(Session.verifyPin("") || Session.isRegistered)
        Session.init(context)
        assertEquals(device to "", Session.deviceId to Session.address)
    }
}
