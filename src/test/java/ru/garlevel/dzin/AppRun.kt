package ru.garlevel.dzin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Not a test: the app's start under Robolectric (README). `mvn test -Dtest=AppRun
 * -Ddzin.api.url=http://127.0.0.1:8080/` creates MainActivity as a phone would and writes what the
 * screen shows to target/screen.png.
 */
@RunWith(AndroidJUnit4::class)
class AppRun {
    @Test fun start() {
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
