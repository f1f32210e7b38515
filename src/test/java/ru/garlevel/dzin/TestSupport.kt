package ru.garlevel.dzin

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import org.robolectric.Shadows.shadowOf
import retrofit2.converter.gson.GsonConverterFactory
import ru.garlevel.dzin.api.AuthResponseDto
import ru.garlevel.dzin.api.DzinApi
import ru.garlevel.dzin.api.RegisterBody
import ru.garlevel.dzin.data.Session
import ru.garlevel.dzin.stub.OfferedUpdate
import ru.garlevel.dzin.stub.StubServer

/** A fresh in-process stub server, with the app's base-URL setting pointed at it. */
fun startStub(update: OfferedUpdate? = null): StubServer =
    StubServer(0, update).start().also { System.setProperty("dzin.api.url", it.url) }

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

/** Starts MainActivity as the launcher would; [closeApp] ends it after the test. */
fun launchApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { launched += it }

/**
 * Destroys the activities and runs what they left on the main looper, so that no coroutine or
 * snapshot notice of one test is dropped half-way into the next (Compose would never idle again).
 */
fun closeApp() {
    launched.forEach { it.close() }
    launched.clear()
    shadowOf(Looper.getMainLooper()).idle()
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Starts MainActivity on a seeded session and unlocks it with the PIN, as on a cold start. */
fun ComposeTestRule.startUnlocked(pin: String = "12345"): ActivityScenario<MainActivity> {
    val scenario = launchApp()
    waitForText("Введите PIN-код")
    onNode(hasSetTextAction()).performTextInput(pin)
    waitForText("Бухнулики")
    return scenario
}
