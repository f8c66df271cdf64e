package com.jalrimex.sonora

import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Player
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jalrimex.sonora.Apoyo.contenedor
import com.jalrimex.sonora.data.catalogo.ItemCatalogo
import com.jalrimex.sonora.data.local.Cancion
import com.jalrimex.sonora.ui.reproductor.ReproductorViewModel
import com.jalrimex.sonora.ui.reproductor.ResultadoResolucion
import com.jalrimex.sonora.ui.reproductor.reproducirColaCatalogo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Playback through the Shell's one ReproductorViewModel and the real ReproductorService. */
@RunWith(AndroidJUnit4::class)
class ReproductorTest : EnElShell() {
    private val rep get() = ViewModelProvider(compose.activity)[ReproductorViewModel::class.java]
    private val canciones by lazy { runBlocking { contenedor.catalogo.buscar("Luna Caribe") }.filter { it.artista == "Luna Caribe" } }

    /**
     * Plays [items] from [i] the way the Shell's tocarCola does, and waits until the player runs. The host
     * plays a whole stand-in track at once, so the song repeats to keep the player on it while a test looks.
     */
    private fun tocar(items: List<ItemCatalogo>, i: Int = 0) {
        Apoyo.jugador.repeatMode = Player.REPEAT_MODE_ONE
        rep.reproducirColaCatalogo(contenedor.catalogo, items, i, contenedor.descargas) {
            check(it !is ResultadoResolucion.Error) { it }
        }
        esperar { rep.estado.value.pista?.id == items[i].id && rep.estado.value.reproduciendo }
    }

    /** Plays the songs, pauses so that the host can idle, and opens NowPlaying from the mini player. */
    private fun abrirReproductor() {
        tocar(canciones)
        rep.alternarPlay()
        esperar { !rep.estado.value.reproduciendo }
        // In the new user's empty library, the mini player is the one button that shows the song.
        compose.pulsar("Biblioteca")
        compose.onNode(hasText(canciones[0].titulo) and hasText(canciones[0].artista) and hasClickAction()).performClick()
    }

    @Test fun cadaControlCambiaLoQueHaceElReproductor() {
        tocar(canciones)
        val e = rep.estado
        rep.alternarPlay()
        esperar { !e.value.reproduciendo }
        rep.buscar(0.5f)
        esperar { Apoyo.jugador.currentPosition == e.value.duracionMs / 2 }
        rep.alternarPlay()
        esperar { e.value.reproduciendo }
        rep.siguiente()
        esperar { e.value.pista?.id == canciones[1].id }
        rep.anterior()
        esperar { e.value.pista?.id == canciones[0].id }
        rep.alternarAleatorio()
        esperar { e.value.aleatorio && Apoyo.jugador.shuffleModeEnabled }
        rep.alternarRepetir()
        esperar { !e.value.repetir && Apoyo.jugador.repeatMode == Player.REPEAT_MODE_OFF }
    }

    @Test fun cadaCancionQueEmpiezaSeReportaYGuiaParaTi() {
        abrirReproductor()
        esperar { runBlocking { contenedor.inicioRemoto.pedirPlan() }?.secciones?.any { it.titulo == "Porque escuchas Luna Caribe" } == true }
        compose.onNode(hasContentDescription("Cerrar") and hasClickAction()).performClick()
        compose.pulsar("Inicio")
        // Choosing "Para ti" again fetches the plan anew.
        compose.pulsar("Pop")
        compose.pulsar("Para ti")
        compose.esperarTexto("Porque escuchas Luna Caribe")
    }

    @Test fun laHojaDeLaColaSaltaYQuita() {
        abrirReproductor()
        compose.pulsar("Cola")
        compose.pulsar(canciones[2].titulo)
        esperar { rep.estado.value.pista?.id == canciones[2].id && rep.indiceActual.value == 2 }
        // The row's remove button, which has no label of its own.
        compose.onNode(hasClickAction() and hasAnyAncestor(hasText(canciones[0].titulo) and hasClickAction())).performClick()
        esperar { Apoyo.jugador.mediaItemCount == 2 }
        assertEquals(canciones.drop(1).map { it.id }, rep.colaFlow.value.map { it.id })
        assertEquals(canciones[2].id, rep.estado.value.pista?.id)
    }

    @Test fun lasLetrasDeLaCancionQueSuenaVienenDelServicioDeLetras() {
        abrirReproductor()
        compose.pulsar("Letras")
        compose.esperarTexto("Suena el bajo, la noche empieza")
    }

    @Test fun unaCancionSinAudioDirectoDaElAvisoDeError() {
        compose.abrirDetalle("Sierra Adentro", "Sierra Adentro")
        compose.tocarNodo(hasContentDescription("Reproducir todo") and hasClickAction())
        compose.esperarTexto("no tiene un audio directo compatible")
    }

    @Test fun temporizadorSeCancelaYAlVencerPausa() {
        abrirReproductor()
        val hoja = hasContentDescription("Temporizador") and hasClickAction()
        compose.onNode(hoja).performClick()
        compose.pulsar("15 minutos")
        esperar { rep.temporizadorHasta.value != null }
        // The snackbar that tells of the timer lies over the button until it goes.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Se pausará", substring = true)).fetchSemanticsNodes().isEmpty() }
        compose.onNode(hoja).performClick()
        compose.esperarTexto("Cancelar temporizador")
        compose.pulsar("Cancelar temporizador")
        esperar { rep.temporizadorHasta.value == null }
        // Repeating, the song would play on: only the timer stops it.
        rep.alternarPlay()
        esperar { rep.estado.value.reproduciendo }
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
