package ru.garlevel.dzin

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.garlevel.dzin.api.CreateBukhnylikBody
import ru.garlevel.dzin.data.AppStore

class DetailsTest : AppTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test fun othersSeeTheDetailsAndReact() {
        val me = seedSession(stub)
        val petya = Other(stub, "Петя", "petya", "+79990000011")
        runBlocking {
            petya.api.create(CreateBukhnylikBody("want_to_drink", "Москва, Тверская, 1", false, false,
                time = "2030-05-01T21:00", drinks = listOf("пиво"), snacks_free = true))
        }
        startUnlocked()
        click("Петя (petya)")
        waitForText("Сами знаете где")
        assertTrue(shown("2030-05-01T21:00") && shown("пиво") && shown("чё есть, то и хомячим"))
        click("Приду")
        waitForText("Твоя реакция: Иду")
        click("Лайкнуть")
        waitForText("Твоя реакция: Лайк")
        val activity = runBlocking { petya.api.bukhnyliki() }.items.single().activity
        assertEquals(emptyList<String>() to listOf(me.auth.user.id), activity.going.map { it.id } to activity.like.map { it.id })
    }

    @Test fun coordinatesOpenARouteWithTheGeoFallback() {
        seedSession(stub)
        runBlocking {
            Other(stub, "Петя", "petya", "+79990000011").api.create(
                CreateBukhnylikBody("invite_to_drink", "Красная площадь", true, true, location_lat = 55.751, location_lon = 37.618))
        }
        startUnlocked()
        click("Петя (petya)")
        waitForText("Красная площадь")
        click("55.751, 37.618")
        assertTrue(shadowOf(app).nextStartedActivity.dataString!!.startsWith("https://www.google.com/maps/dir/?api=1&destination=55.751,37.618"))

        // No app takes the maps link, one takes geo:.
        val geo = Intent(Intent.ACTION_VIEW, Uri.parse("geo:55.751,37.618?q=55.751,37.618"))
        shadowOf(app.packageManager).addResolveInfoForIntent(geo, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "maps.example"; name = "GeoActivity" }
        })
        shadowOf(app).checkActivities(true)
        click("55.751, 37.618")
        assertEquals(geo.data, shadowOf(app).nextStartedActivity.data)
    }

    @Test fun theAuthorCancelsIntoHistory() {
        val me = seedSession(stub)
        val id = runBlocking { me.api.create(CreateBukhnylikBody("drinking_alone", "Москва, Арбат, 5", true, true)) }.id
        startUnlocked()
        click("Я (me_nick)")
        click("Отменить бухнулик")
        waitForText("Сейчас")
        assertTrue(AppStore.active.none { it.id == id })
        assertEquals(listOf(id), runBlocking { me.api.history() }.items.map { it.id })
        assertTrue(runBlocking { me.api.bukhnyliki() }.items.isEmpty())
    }

    @Test fun aFailedCancelShowsWhyAndStays() {
        val me = seedSession(stub)
        val id = runBlocking { me.api.create(CreateBukhnylikBody("drinking_alone", "Москва, Арбат, 5", true, true)) }.id
        startUnlocked()
        click("Я (me_nick)")
        stub.stop()
        click("Отменить бухнулик")
        waitForText("Нет связи с сервером")
        assertTrue(shown("Отменить бухнулик") && AppStore.active.any { it.id == id })
    }
}
