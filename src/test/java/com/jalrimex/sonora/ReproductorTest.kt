package com.jalrimex.sonora

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jalrimex.sonora.Apoyo.contenedor
import com.jalrimex.sonora.data.catalogo.ItemCatalogo
import com.jalrimex.sonora.data.local.Cancion
import com.jalrimex.sonora.ui.reproductor.ReproductorViewModel
import com.jalrimex.sonora.ui.reproductor.ResultadoResolucion
import com.jalrimex.sonora.ui.reproductor.reproducirColaCatalogo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Playback through the Shell's one ReproductorViewModel and the real ReproductorService. */
@RunWith(AndroidJUnit4::class)
class ReproductorTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Before fun antes() {
        Apoyo.conectarServicio()
        Apoyo.entrar()
        compose.esperarTexto("Hola, Zoe")
    }
    @After fun despues() = Apoyo.salir()

    private val rep get() = ViewModelProvider(compose.activity)[ReproductorViewModel::class.java]
    private val canciones by lazy { runBlocking { contenedor.catalogo.buscar("Luna Caribe") }.filter { it.artista == "Luna Caribe" } }

    /** Plays [items] from [i] the way the Shell's tocarCola does, and waits until the player runs. */
    private fun tocar(items: List<ItemCatalogo>, i: Int = 0) {
        rep.reproducirColaCatalogo(contenedor.catalogo, items, i, contenedor.descargas) {
            check(it !is ResultadoResolucion.Error) { it }
        }
        esperar { rep.estado.value.pista?.id == items[i].id && rep.estado.value.reproduciendo }
    }

    @Test fun temporizadorSeCancelaYAlVencerPausa() {
        tocar(canciones)
        // Repeating, the queue would play on: only the timer stops it.
        rep.alternarRepetir()
        esperar { rep.estado.value.repetir }
        rep.programarTemporizador(15)
        assertTrue(rep.temporizadorHasta.value != null)
        rep.cancelarTemporizador()
        assertEquals(null, rep.temporizadorHasta.value)
        rep.programarTemporizador(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        esperar { !rep.estado.value.reproduciendo && rep.temporizadorHasta.value == null }
    }

    @Test fun unaCancionDescargadaSuenaDesdeSuArchivo() {
        val item = canciones[0]
        val url = runBlocking { contenedor.catalogo.urlDeAudio(item.id) }
        assertTrue(runBlocking { contenedor.descargas.descargar(Cancion(item.id, item.titulo, item.artista), url) })
        tocar(listOf(item))
        assertEquals("file://" + contenedor.descargas.rutaLocal(item.id), rep.colaFlow.value.single().uri)
    }
}
