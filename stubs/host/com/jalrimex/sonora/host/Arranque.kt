/*
 * The start: the host part that plays the device. It launches SplashActivity under Robolectric,
 * follows it to MainActivity, prints the texts of the screen that shows and saves a PNG of it to
 * target/pantalla.png. Run by the README's start command, not by the test run.
 */
package com.jalrimex.sonora.host

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jalrimex.sonora.MainActivity
import com.jalrimex.sonora.SplashActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Arranque {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun arrancar() {
        val siguiente = seguirSplash(compose)
        println("Arranque: SplashActivity -> ${siguiente.component!!.className}")
        val main = ActivityScenario.launch<MainActivity>(siguiente)
        compose.waitForIdle()
        val raiz = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()
        fun textos(n: SemanticsNode): List<String> =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap(::textos)
        textos(raiz).forEach { println("Pantalla: $it") }
        val png = File("target/pantalla.png")
        main.onActivity { a ->
            val vista = a.window.decorView
            val imagen = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
            vista.draw(Canvas(imagen))
            png.outputStream().use { imagen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Arranque: captura en ${png.absolutePath}")
    }
}

/** Launches SplashActivity, waits for the activity it starts, closes it and hands on that intent. */
fun seguirSplash(compose: ComposeTestRule): Intent {
    val splash = ActivityScenario.launch(SplashActivity::class.java)
    var siguiente: Intent? = null
    compose.waitUntil(10_000) {
        splash.onActivity { siguiente = siguiente ?: shadowOf(it).nextStartedActivity }
        siguiente != null
    }
    splash.close()
    return siguiente!!
}
