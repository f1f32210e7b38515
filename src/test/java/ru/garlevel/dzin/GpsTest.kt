/*
 * Tests the create form's GPS button with Robolectric's shadow LocationManager and GeocoderShadow.
 * The three cases are a refused permission, a granted permission with a last known fix that is
 * geocoded into the fields, and a fresh fix for which no address is found. Each test sets up
 * permission, fix and geocoder answer before createForm opens the form and taps the button.
 */
package ru.garlevel.dzin

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.core.app.ApplicationProvider
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Installs GeocoderShadow, so the three-argument Geocoder.getFromLocation returns
 * GeocoderShadow.found, cut to maxResults, whatever coordinates it is given.
 */
@Config(shadows = [GeocoderShadow::class])
class GpsTest : AppTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    /**
     * GeocoderShadow.found lives in a companion object and so outlives the test; clearing it keeps
     * one test's addresses out of the next.
     */
    @After fun forgetAddresses() {
        GeocoderShadow.found = emptyList()
    }

    /**
     * The coordinates 55.75 and 37.61 come back in the Maps link that
     * theLastKnownFixIsGeocodedIntoTheFields checks; the current time stamps the fix as recent.
     */
    private fun fix(provider: String) = Location(provider).apply {
        latitude = 55.75
        longitude = 37.61
        time = System.currentTimeMillis()
    }

    private fun createForm() {
        seedSession(stub)
        startUnlocked()
        tab("Создать")
        click("Определить по GPS")
    }

    @Test fun withoutPermissionItAsksAndARefusalLeavesAHint() {
        createForm()
        // No permission was granted here, so the button must have asked; the test answers with a
        // denial for every permission in that request.
        launchedActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        }
        waitForText("Нет доступа к геолокации")
    }

    @Test fun theLastKnownFixIsGeocodedIntoTheFields() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER))
        GeocoderShadow.found = listOf(Address(Locale("ru")).apply { locality = "Москва"; thoroughfare = "Тверская"; subThoroughfare = "7" })
        createForm()
        waitForText("Тверская")
        assertEquals(listOf("Москва", "Тверская", "7"), (0..2).map { field(it).config[SemanticsProperties.EditableText].text })
        click("Открыть в Google Maps")
        assertEquals("https://www.google.com/maps/search/?api=1&query=55.75,37.61", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test fun aFreshFixWithNoAddressFoundLeavesAHint() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // There is no last known fix here, only an enabled network provider. The fix is simulated
        // again on every frame until the hint shows, so it reaches the app whenever it starts
        // listening; found is empty, so no address results.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        createForm()
        waitUntil("a fresh fix") {
            locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER))
            shown("Адрес не найден — заполните поля вручную")
        }
        waitForText("Открыть в Google Maps")
    }
}
