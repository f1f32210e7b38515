/*
 * Renders three address text fields, a GPS button and, once a position is known, a button that
 * opens it in Google Maps. A tap on the GPS button first requests fine and coarse location
 * permission if neither is held. locate() then fetches a position off the main thread, reports it
 * through onCoords, and reverse-geocodes it to fill all three fields through onChange. The
 * composable keeps no copy of the address; its remembered state holds only the busy flag, the last
 * coordinates and a hint line.
 */
package ru.garlevel.dzin.ui.components

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import ru.garlevel.dzin.ui.theme.InkMuted

/**
 * Адрес участка: три поля (населённый пункт, улица, дом) + кнопка «Определить
 * по GPS». WGS84-координаты отдаются через [onCoords].
 */
@Composable
fun AddressFields(
    settlement: String,
    street: String,
    house: String,
    onChange: (settlement: String, street: String, house: String) -> Unit,
    modifier: Modifier = Modifier,
    onCoords: (lat: Double, lon: Double) -> Unit = { _, _ -> },
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // While true, the GPS button shows its busy label and is passed !locating.
    var locating by remember { mutableStateOf(false) }
    var coords by remember { mutableStateOf<Pair<Double, Double>?>(null) }
    // hintError picks the error colour for failures and the muted colour for the non-error
    // "address not found" prompt.
    var hint by remember { mutableStateOf<String?>(null) }
    var hintError by remember { mutableStateOf(false) }

    // Called from both the button and the permission callback, so it checks permission again and
    // shows an error hint instead of fetching.
    fun locate() {
        if (!hasLocationPermission(ctx)) {
            hint = "Нет доступа к геолокации"; hintError = true; return
        }
        locating = true
        // Clears the message left by a previous attempt before the new result arrives.
        hint = null
        scope.launch {
            // Location lookup and geocoding can block, so both run on Dispatchers.IO while state
            // updates stay in the composition's scope.
            val c = withContext(Dispatchers.IO) { fetchLocation(ctx) }
            if (c == null) {
                locating = false
                hint = "Не удалось определить местоположение"; hintError = true
                return@launch
            }
            // Setting coords shows the Google Maps button even if geocoding later finds nothing.
            coords = c
            onCoords(c.first, c.second)
            // Координаты уже отданы; адрес по ним ищется отдельно.
            val addr = withContext(Dispatchers.IO) { reverseGeocode(ctx, c.first, c.second) }
            if (addr != null) {
                // A found address replaces all three fields at once, including text the user
                // typed.
                onChange(addr.first, addr.second, addr.third)
            } else {
                // Сбрасываем поля, иначе остались бы значения прежнего адреса.
                onChange("", "", "")
                hint = "Адрес не найден — заполните поля вручную"; hintError = false
            }
            // Reset only after geocoding, so the busy state covers both steps.
            locating = false
        }
    }

    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { granted ->
        val ok = granted[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
            granted[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        if (ok) locate() else {
            hint = "Нет доступа к геолокации"; hintError = true
        }
    }

    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Settlement and street are cut to 80 characters and house to 20; pasting 100 characters
        // keeps the first 80.
        GlassTextField(
            value = settlement,
            onValueChange = { onChange(it.take(80), street, house) },
            placeholder = "Населённый пункт",
            label = "Заполните поле",
        )
        GlassTextField(
            value = street,
            onValueChange = { onChange(settlement, it.take(80), house) },
            placeholder = "Улица",
            label = "Заполните поле",
        )
        GlassTextField(
            value = house,
            onValueChange = { onChange(settlement, street, it.take(20)) },
            placeholder = "Дом",
            label = "Заполните поле",
        )

        GlassButton(
            if (locating) "Определяем…" else "Определить по GPS",
            {
                // Without permission, the click only launches the system dialog, and the result
                // callback calls locate().
                if (!hasLocationPermission(ctx)) {
                    permLauncher.launch(
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                        )
                    )
                } else {
                    locate()
                }
            },
            Modifier.fillMaxWidth(),
            false,
            !locating,
        )

        // Видна, только когда координаты уже получены.
        coords?.let { (lat, lon) ->
            GlassButton(
                "Открыть в Google Maps",
                {
                    // runCatching discards the exception thrown when no app can handle the view
                    // intent, so the click then does nothing.
                    runCatching {
                        ctx.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://www.google.com/maps/search/?api=1&query=$lat,$lon")
                            )
                        )
                    }
                },
                Modifier.fillMaxWidth(),
                false,
            )
        }

        hint?.let {
            Text(
                text = it,
                color = if (hintError) MaterialTheme.colorScheme.error else InkMuted,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * True if either permission is granted, the same rule as the permission callback.
 */
private fun hasLocationPermission(ctx: Context): Boolean =
    ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED

/** Как [fetchLocationUnsafe], но любая ошибка даёт null. */
internal suspend fun fetchLocation(ctx: Context): Pair<Double, Double>? = try {
    // Any exception from the location calls becomes null, which locate() reports as a failure
    // hint.
    fetchLocationUnsafe(ctx)
} catch (_: Exception) {
    null
}

/**
 * Запрос одной точки без Play Services. Сначала самый свежий из последних
 * известных фиксов; только если его нет — новый фикс с таймаутом 15 с.
 */
private suspend fun fetchLocationUnsafe(ctx: Context): Pair<Double, Double>? {
    val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // Collects the last known fix from GPS and network, skipping providers that throw or have
    // none, and returns the one with the latest time; a cached fix is used whatever its age.
    listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).mapNotNull { p ->
        try { lm.getLastKnownLocation(p) } catch (_: Exception) { null }
    }.maxByOrNull { it.time }?.let { return it.latitude to it.longitude }
    // For a fresh fix, network is tried before GPS; if neither is enabled, null is returned at
    // once without waiting.
    val provider = listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
        .firstOrNull { runCatching { lm.isProviderEnabled(it) }.getOrDefault(false) }
        ?: return null
    // If no fix arrives within 15 000 ms, the block is cancelled and null is returned.
    return withTimeoutOrNull(15_000) {
        suspendCancellableCoroutine { cont ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30 and later, one result is delivered on the main executor, and a null
                // location resumes with null; isActive guards against resuming after the timeout.
                lm.getCurrentLocation(
                    provider, null, ContextCompat.getMainExecutor(ctx)
                ) { loc -> if (cont.isActive) cont.resume(loc?.let { it.latitude to it.longitude }) }
            } else {
                @Suppress("DEPRECATION")
                @SuppressLint("MissingPermission") // разрешение проверяется в locate() (hasLocationPermission)
                val l = object : LocationListener {
                    override fun onLocationChanged(loc: Location) {
                        if (cont.isActive) cont.resume(loc.latitude to loc.longitude)
                    }
                }
                @Suppress("DEPRECATION")
                lm.requestSingleUpdate(provider, l, Looper.getMainLooper())
                // On cancellation, such as the timeout, the listener is removed so it gets no
                // further updates.
                cont.invokeOnCancellation { runCatching { lm.removeUpdates(l) } }
            }
        }
    }
}

/** (settlement, street, house) или null, если адрес не найден. */
internal fun reverseGeocode(ctx: Context, lat: Double, lon: Double): Triple<String, String, String>? {
    val a: Address = try {
        // Asks for at most one result, with names in the Russian locale.
        Geocoder(ctx, Locale("ru")).getFromLocation(lat, lon, 1)?.firstOrNull()
    } catch (_: Exception) {
        null
    } ?: return null
    // Settlement falls back from locality to subAdminArea to adminArea, taking the first
    // non-blank; locality null and subAdminArea blank gives adminArea.
    val settlement = listOf(a.locality, a.subAdminArea, a.adminArea)
        .firstOrNull { !it.isNullOrBlank() }.orEmpty()
    val street = a.thoroughfare.orEmpty()
    val house = a.subThoroughfare.orEmpty()
    // An address whose three parts are all blank counts as not found, so the caller clears the
    // fields and shows the manual-entry hint.
    if (settlement.isBlank() && street.isBlank() && house.isBlank()) return null
    return Triple(settlement, street, house)
}
