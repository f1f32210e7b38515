package ru.garlevel.dzin

import android.os.Looper
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.runner.RunWith
import okhttp3.OkHttpClient
import org.junit.Assert.assertFalse
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.garlevel.dzin.api.ApiClient
import ru.garlevel.dzin.api.AuthResponseDto
import ru.garlevel.dzin.api.DzinApi
import ru.garlevel.dzin.api.RegisterBody
import ru.garlevel.dzin.data.AppStore
import ru.garlevel.dzin.data.Session
import ru.garlevel.dzin.stub.OfferedUpdate
import ru.garlevel.dzin.stub.StubServer

/*
 * The tests drive the app as a phone runs it: its coroutines on the real main dispatcher and
 * Robolectric's main looper, whose clock [pump] moves a frame at a time, while OkHttp talks to the
 * stub server on its own threads. The screen is read and used through Compose's semantics tree.
 */

/** A fresh in-process stub server, with the app's base-URL setting pointed at it. */
fun startStub(update: OfferedUpdate? = null): StubServer =
    StubServer(0, update).start().also { System.setProperty("dzin.api.url", it.url) }

/** A test of the app against a fresh stub server; the app is closed after each test. */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    protected val stub = startStub()

    @After fun stopApp() {
        stub.stop()
        closeApp()
    }
}

/** Another person's client: the app's own DzinApi with that person's token. */
class Other(stub: StubServer, name: String, nick: String, phone: String, pin: String = "11111") {
    private var token: String? = null
    val api: DzinApi = Retrofit.Builder().baseUrl(stub.url)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().apply { token?.let { header("Authorization", "Bearer $it") } }.build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create()).build().create(DzinApi::class.java)
    val auth: AuthResponseDto = runBlocking { api.register(RegisterBody(name, nick, phone, pin, true)) }.also { token = it.access_token }
}

/** Registers "Я" on the stub and writes the session the app keeps after onboarding. */
fun seedSession(stub: StubServer, pin: String = "12345", phone: String = "+79990000001"): Other {
    val me = Other(stub, "Я", "me_nick", phone, pin)
    Session.init(ApplicationProvider.getApplicationContext())
    Session.register("Я", "me_nick", phone, pin)
    Session.saveTokens(me.auth.access_token, me.auth.refresh_token)
    return me
}

private val launched = mutableListOf<ActivityScenario<MainActivity>>()
private val roots = mutableListOf<ViewRootForTest>()

/** Starts MainActivity as the launcher would; [closeApp] ends it after the test. */
fun launchApp(): ActivityScenario<MainActivity> {
    ViewRootForTest.onViewCreatedCallback = { roots += it }
    return ActivityScenario.launch(MainActivity::class.java).also { launched += it; pump() }
}

/** Runs [block] on the activity that [launchApp] started last. */
fun launchedActivity(block: (MainActivity) -> Unit) = launched.last().onActivity(block)

/**
 * Destroys the activities and lets every call still under way end and come back to the main
 * looper before Robolectric clears it for the next test: a dispatch to the app's main dispatcher
 * that got cleared away would leave that dispatcher waiting for it, and the next tests' screens
 * would never change again. Stop the stub server first, so that such calls end at once.
 */
fun closeApp() {
    launched.forEach { it.close() }
    launched.clear()
    roots.clear()
    val end = System.currentTimeMillis() + 5_000
    var quiet = 0
    while (quiet < 3 && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(30)
        quiet = if (ApiClient.http.dispatcher.runningCallsCount() == 0) quiet + 1 else 0
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Lets [frames] frames of 16 ms pass on the main looper. */
fun pump(frames: Int = 1) = repeat(frames) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

/** The merged semantics nodes of every shown window (the activity's and a dialog's). */
fun nodes(): List<SemanticsNode> =
    roots.filter { it.view.isAttachedToWindow }.flatMap { (it as RootForTest).semanticsOwner.getAllSemanticsNodes(true) }

fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

fun screenTexts() = nodes().flatMap { it.texts() }

fun SemanticsNode.hasText(text: String, substring: Boolean = false) =
    texts().any { if (substring) text in it else it == text }

fun shown(text: String, substring: Boolean = false) = nodes().any { it.hasText(text, substring) }

/** Waits, with the frames and the network going on, until [condition] holds. */
fun waitUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        pump()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Not reached: $what; the screen has ${screenTexts()}" }
        Thread.sleep(2)
    }
}

fun waitFor(what: String, matches: (SemanticsNode) -> Boolean): SemanticsNode {
    var found: SemanticsNode? = null
    waitUntil(what) { found = nodes().firstOrNull(matches); found != null }
    return found!!
}

fun waitForText(text: String, substring: Boolean = false) = waitFor(text) { it.hasText(text, substring) }

/** Lets the screen settle (screen transitions take up to 700 ms), then [text] must not be shown. */
fun assertGone(text: String) {
    pump(60)
    assertFalse("Still shown: $text", shown(text))
}

private fun SemanticsNode.click() {
    assertFalse("Disabled: ${texts()}", config.contains(SemanticsProperties.Disabled))
    config[SemanticsActions.OnClick].action!!.invoke()
    pump()
}

/** Taps the control that shows [text] (not a tab of the bottom bar). */
fun click(text: String, substring: Boolean = false) = waitFor(text) {
    it.hasText(text, substring) && SemanticsActions.OnClick in it.config &&
        it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) != true
}.click()

/** Taps a tab of the bottom bar: its icon carries the label as content description. */
fun tab(label: String) = waitFor("tab $label") {
    it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true && SemanticsActions.OnClick in it.config
}.click()

/** The i-th text field of the screen, in screen order. */
fun field(i: Int): SemanticsNode = nodes().filter { SemanticsActions.SetText in it.config }[i]

/** Types [text] into the i-th field as its whole new content. */
fun type(i: Int, text: String) {
    field(i).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    pump()
}

/** The i-th checkbox of the screen. */
fun toggle(i: Int) = nodes().filter { SemanticsProperties.ToggleableState in it.config }[i].click()

fun isEnabled(text: String) = !waitForText(text).config.contains(SemanticsProperties.Disabled)

/**
 * Starts MainActivity on a seeded session, unlocks it with the PIN, as on a cold start, and waits
 * for the feed's first load (leaving the feed earlier would cancel it).
 */
fun startUnlocked(pin: String = "12345"): ActivityScenario<MainActivity> {
    val scenario = launchApp()
    waitForText("Введите PIN-код")
    type(0, pin)
    waitForText("Бухнулики")
    pump(2)
    waitUntil("the first load") { !AppStore.loading }
    return scenario
}
