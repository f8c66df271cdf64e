/*
 * Shared by the tests: reads the codes that the backend stand-in would mail, makes accounts through
 * the app's own AuthRemoto, and the few Compose steps that every screen test takes.
 */
package com.jalrimex.sonora

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import android.content.Intent
import android.os.Looper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.jalrimex.sonora.playback.ReproductorService
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import com.jalrimex.sonora.data.auth.AuthRemoto
import com.jalrimex.sonora.data.auth.ResultadoAuth
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Rule
import java.net.URL
import java.time.Duration
import java.net.URLEncoder

object Apoyo {
    val app: SonoraApp get() = ApplicationProvider.getApplicationContext()
    val contenedor get() = app.contenedor

    fun correoNuevo() = "p${System.nanoTime()}@prueba.example"

    /** The last code of [tipo] ("verificacion" or "reset") that the stand-in issued for [correo]. */
    fun codigo(correo: String, tipo: String): String =
        URL("https://musica-api.example/app/codigos?correo=" + URLEncoder.encode(correo, "UTF-8"))
            .openStream().bufferedReader().use { JSONObject(it.readText()).getString(tipo) }

    /** Registers an account through AuthRemoto, verified unless told otherwise; returns its e-mail. */
    fun cuenta(nombre: String = "Zoe", verificada: Boolean = true): Pair<String, Long> = runBlocking {
        val correo = correoNuevo()
        val r = contenedor.auth.registrar(correo, nombre, "secreta1") as ResultadoAuth.Ok
        if (verificada) (contenedor.auth as AuthRemoto).verificar(codigo(correo, "verificacion"))
        correo to r.sesion.id
    }

    /** Robolectric binds no service by itself: hands the MediaController the real ReproductorService. */
    fun conectarServicio() {
        val intent = Intent(MediaSessionService.SERVICE_INTERFACE).setClassName(app, ReproductorService::class.java.name)
        servicio = Robolectric.buildService(ReproductorService::class.java, intent).create()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, servicio!!.get().onBind(intent))
    }
    private var servicio: ServiceController<ReproductorService>? = null

    /** The service's own player, for what the Shell's controller leaves unread (its position). */
    val jugador get() = servicio!!.get().sessions.first().player

    /** The database and Media3's session ids outlive a test in the same sandbox: sign out, end the service. */
    fun salir() {
        runBlocking { contenedor.sesion.cerrar() }
        servicio?.destroy()
        servicio = null
    }

    /** A verified account, signed in the way AuthViewModel signs in. */
    fun entrar(nombre: String = "Zoe"): Long = cuenta(nombre).second.also { contenedor.sesion.iniciar(it) }
}

/** A test through MainActivity, signed in as Zoe, with the real playback service bound. */
abstract class EnElShell {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Before fun antes() {
        Apoyo.conectarServicio()
        Apoyo.entrar()
        compose.esperarTexto("Hola, Zoe")
    }
    @After fun despues() = Apoyo.salir()
}

/** Runs the main looper, where viewModelScope works, with the clock keeping pace, until [listo] holds. */
fun esperar(ms: Long = 20_000, listo: () -> Boolean) {
    val fin = System.currentTimeMillis() + ms
    while (!listo()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        check(System.currentTimeMillis() < fin) { "tiempo agotado" }
        Thread.sleep(50)
    }
}

/** Keeps a WhileSubscribed flow collected, as the screen that shows it would. */
fun <T> StateFlow<T>.vigilado() = also { MainScope().launch { collect {} } }

fun ComposeTestRule.esperarTexto(texto: String, ms: Long = 20_000) =
    waitUntil(ms) { onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.escribir(etiqueta: String, valor: String) =
    onNode(hasSetTextAction() and hasText(etiqueta)).alaVista().performTextInput(valor)

fun ComposeTestRule.pulsar(texto: String) = onNode(hasText(texto) and hasClickAction()).alaVista().performClick()

/** Taps the first node that [m] finds, once there is one. */
fun ComposeTestRule.tocarNodo(m: SemanticsMatcher) {
    waitUntil(20_000) { onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(m)[0].performClick()
}

/** Buscar, then the result that reads [titulo], which opens Detalle once its songs are in. */
fun ComposeTestRule.abrirDetalle(consulta: String, titulo: String) {
    pulsar("Buscar")
    onNode(hasSetTextAction()).performTextInput(consulta)
    tocarNodo(resultado(titulo))
    waitUntil(20_000) { onAllNodes(hasContentDescription("Reproducir todo") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
}

/** A row of results that reads [texto], not the search field that holds it. */
fun resultado(texto: String) = hasText(texto, substring = true) and hasClickAction() and !hasSetTextAction()

/** Scrolls the node into the window when it sits in a scrolling column. */
private fun SemanticsNodeInteraction.alaVista() = apply { runCatching { performScrollTo() } }
