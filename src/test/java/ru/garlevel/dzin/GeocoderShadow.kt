package ru.garlevel.dzin

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The device's geocoder in the tests: it finds [found] wherever it is asked. */
@Implements(Geocoder::class)
class GeocoderShadow {
    @Implementation
    @Suppress("unused")
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = found.take(maxResults)

    companion object {
        var found: List<Address> = emptyList()
    }
}
