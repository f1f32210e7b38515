/*
 * Drives the update flow end to end: the stub offers a 300,000-byte random APK with versionCode 2,
 * and AppUpdater checks, downloads, verifies and saves it. The tests then look at the UI banner,
 * the install intent, the sequence of `AppUpdater.state` values, or the final state alone. Each
 * test gets its own APK file and stub from the field initialisers. `stop()` removes all of them,
 * so later tests start clean.
 */
package ru.garlevel.dzin

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.garlevel.dzin.stub.OfferedUpdate
import ru.garlevel.dzin.update.AppUpdater
import ru.garlevel.dzin.update.UpdateState

@RunWith(AndroidJUnit4::class)
class UpdaterTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The fixed seed makes the bytes repeatable. The stub's `OfferedUpdate` reads size and sha256
     * from this file when it is constructed, so rewriting the file afterwards changes only what is
     * served.
     */
    private val apk = File.createTempFile("dzin", ".apk").apply { writeBytes(Random(7).nextBytes(300_000)) }
    /**
     * This is a `var` because the checksum test swaps in a second offer, and `stop()` must stop
     * whichever stub is current.
     */
    private var stub = startStub(OfferedUpdate(apk, 2, "1.1"))
    /**
     * This is where the updater is expected to store the download. It sits under `cacheDir`.
     */
    private val downloaded get() = File(app.cacheDir, "updates/dzin-update.apk")

    @After fun stop() {
        stub.stop()
        closeApp()
        apk.delete()
        AppUpdater.dismiss() // the updater's state outlives the test; no banner for the next ones
    }

    @Test fun aNewerVersionIsDownloadedAndHandedToTheInstaller() {
        seedSession(stub)
        startUnlocked()
        waitForText("Обновление готово")
        waitForText("Перезапустите приложение (v1.1)")
        // The saved file must match the offered APK byte for byte.
        assertArrayEquals(apk.readBytes(), downloaded.readBytes())
        click("Перезапустить")
        // Robolectric records the intent that the "Перезапустить" click started.
        // `nextStartedActivity` hands it back for inspection.
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", install.action to install.type)
        // The APK must reach the installer as a content URI from the app's FileProvider. The
        // read-grant flag checked next lets the installer open it.
        assertEquals("content" to "ru.garlevel.dzin.fileprovider", install.data!!.scheme to install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        click("Позже")
        assertGone("Обновление готово")
    }

    @Test fun checkReportsProgressAndAFinishedDownloadIsOfferedOnStartWithTheServerDown() {
        seedSession(stub)
        val states = CopyOnWriteArrayList<UpdateState>()
        // The collector runs on Unconfined, so each emitted state is appended at once. The
        // `CopyOnWriteArrayList` lets the test read the list while the collector writes to it.
        val watch = CoroutineScope(Dispatchers.Unconfined).launch { AppUpdater.state.collect { states += it } }
        runBlocking { AppUpdater.check(app) }
        assertTrue(UpdateState.Checking in states && states.any { it is UpdateState.Downloading && it.progress in 1..100 })
        assertEquals(UpdateState.Ready("1.1"), states.last())

        AppUpdater.dismiss()
        // With the stub stopped, the check made on start cannot reach the server. The already
        // finished download must still be offered.
        stub.stop()
        states.clear()
        startUnlocked()
        // The wait ends only after `Checking` has been seen and a later state has replaced it.
        waitUntil("the check on start") { UpdateState.Checking in states && states.last() != UpdateState.Checking }
        watch.cancel()
        waitForText("Обновление готово")
    }

    @Test fun aWrongChecksumFailsAndNothingNewerIsIdle() {
        seedSession(stub)
        // Same size but different bytes. The served file no longer matches the sha256 the stub
        // announced from Random(7).
        apk.writeBytes(Random(8).nextBytes(300_000))
        runBlocking { AppUpdater.check(app) }
        assertEquals(UpdateState.Failed("Контрольная сумма обновления не совпала"), AppUpdater.state.value)
        assertFalse(downloaded.exists())

        stub.stop()
        // An offer with versionCode 1 must leave the updater Idle and download nothing.
        stub = startStub(OfferedUpdate(apk, 1, "1.0"))
        seedSession(stub)
        runBlocking { AppUpdater.check(app) }
        assertEquals(UpdateState.Idle, AppUpdater.state.value)
        assertFalse(downloaded.exists())
    }
}
