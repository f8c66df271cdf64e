/*
 * Robolectric Compose tests that drive the signed-in Shell in MainActivity, using the compose rule
 * and esperar inherited from EnElShell. Each test taps nodes and waits for screen texts, then
 * checks the outcome on screen or in the shared Apoyo.contenedor (downloads, session, catalogue).
 * Lists are made through the activity's own BibliotecaViewModel, so the Shell shows them. The
 * offline test instead builds a separate InicioViewModel. SombraMicrofono replaces MediaRecorder,
 * and the recognition test swaps its clip through the sonora.microfono system property.
 */
package com.jalrimex.sonora

import android.Manifest
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jalrimex.sonora.Apoyo.contenedor
import com.jalrimex.sonora.data.catalogo.CatalogoService
import com.jalrimex.sonora.data.catalogo.ItemCatalogo
import com.jalrimex.sonora.data.local.Cancion
import com.jalrimex.sonora.host.SombraMicrofono
import com.jalrimex.sonora.ui.biblioteca.BibliotecaViewModel
import com.jalrimex.sonora.ui.inicio.Chip
import com.jalrimex.sonora.ui.inicio.EstadoInicio
import com.jalrimex.sonora.ui.inicio.InicioViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.io.IOException
import kotlin.random.Random

/** The Shell's screens, signed in, through MainActivity and the stand-ins. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [SombraMicrofono::class])
class PantallasTest : EnElShell() {
    /** The Shell's library view model; lists made through it stand for the name dialogs, which never let the host idle. */
    private val bib get() = ViewModelProvider(compose.activity)[BibliotecaViewModel::class.java]

    /**
     * Matches a clickable node whose Text is exactly the one string texto. A row that merges
     * ["Luna Caribe", "Noche de Perreo"] gives a two-item list and fails. A node with no Text
     * gives null, which never equals the list.
     */
    private fun solo(texto: String) = SemanticsMatcher("solo '$texto'") {
        it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf(texto)
    } and hasClickAction()

    @Test fun inicioMuestraElFeedYCadaGeneroSuMusica() {
        compose.esperarTexto("Para ti")
        compose.pulsar("Vallenato")
        compose.esperarTexto("Vallenato ahora")
        compose.esperarTexto("Clasicos del vallenato")
    }

    @Test fun unGeneroCuyaBusquedaFallaAvisaQueNoHayConexion() {
        // Delegates every call to the container's catalogue except buscar, which always throws, so
        // only searches fail.
        val caido = object : CatalogoService by contenedor.catalogo {
            override suspend fun buscar(texto: String, limite: Int): List<ItemCatalogo> = throw IOException("sin red")
        }
        // Built outside the Shell with the failing catalogue; the !! needs a signed-in user and
        // throws NullPointerException without one.
        val inicio = InicioViewModel(caido, contenedor.biblioteca, contenedor.inicioRemoto, contenedor.sesion.usuarioId.value!!)
        inicio.elegirChip(Chip.Salsa)
        esperar { inicio.estado.value is EstadoInicio.SinRed }
    }

    @Test fun sinTiempoPagadoElBannerLlevaARenovarPorContacto() {
        compose.esperarTexto("Tu suscripcion esta vencida")
        compose.pulsar("Renovar")
        // Robolectric returns and removes the next intent the app started; with none it is null
        // and the next line fails.
        val abierto = shadowOf(Apoyo.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, abierto.action)
        assertEquals("wa.me", abierto.data?.host)
    }

    @Test fun delBuscadorAlDetalleMeGustaAgregaALaListaYDescarga() {
        bib.crearLista("Fiesta")
        compose.abrirDetalle("Luna Caribe", "Noche de Perreo")
        compose.tocarNodo(hasContentDescription("Me gusta") and hasClickAction())
        compose.tocarNodo(hasContentDescription("Agregar a lista") and hasClickAction())
        compose.pulsar("Fiesta")
        compose.esperarTexto("Agregada")
        compose.tocarNodo(hasContentDescription("Descargar") and hasClickAction())
        // The download is checked in the container by the song's id, not on screen.
        esperar { contenedor.descargas.rutaLocal("nri2zyzwDEQ") != null }
        compose.pulsar("Biblioteca")
        // The count of the list Fiesta, now holding the one added song.
        compose.esperarTexto("1 canciones")
        compose.pulsar("Me gusta")
        compose.esperarTexto("Noche de Perreo")
        compose.pulsar("Descargas")
        compose.esperarTexto("Noche de Perreo")
    }

    @Test fun bibliotecaFiltraAbreQuitaYBorraListas() {
        bib.crearListaConCancion("Fiesta", Cancion("nri2zyzwDEQ", "Noche de Perreo", "Luna Caribe", 31, null))
        bib.crearLista("Vacia")
        compose.pulsar("Biblioteca")
        compose.pulsar("Listas")
        compose.esperarTexto("Vacia")
        compose.pulsar("Me gusta")
        compose.esperarTexto("Aún no te gusta ninguna canción.")
        compose.pulsar("Todo")
        // Both texts are required so the tap hits the list row, not another node that reads
        // Fiesta.
        compose.tocarNodo(hasText("Fiesta") and hasText("1 canciones") and hasClickAction())
        compose.esperarTexto("Noche de Perreo")
        compose.tocarNodo(hasContentDescription("Quitar de la lista") and hasClickAction())
        compose.esperarTexto("0 canciones")
        compose.tocarNodo(hasContentDescription("Borrar lista") and hasClickAction())
        compose.esperarTexto("Tu biblioteca")
        // Waits until no node reads Fiesta, while Vacia must remain: only the opened list is
        // deleted.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Fiesta")).fetchSemanticsNodes().isEmpty() }
        compose.esperarTexto("Vacia")
    }

    @Test fun laPaginaDelArtistaTraeCancionesAlbumesYBiografia() {
        compose.abrirDetalle("Luna Caribe", "Noche de Perreo")
        // Taps the artist's own link rather than a row that also shows the song title.
        compose.tocarNodo(solo("Luna Caribe"))
        compose.esperarTexto("conocida por el perreo playero")
        compose.esperarTexto("Calor en la Playa")
        // The albums' title shows only once the artist's albums have come.
        compose.esperarTexto("Álbumes")
    }

    @Test fun reconoceUnFragmentoDelCatalogoYNoUnoAjeno() {
        shadowOf(Apoyo.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        compose.pulsar("Reconocer")
        val boton = hasContentDescription("Reconocer") and hasClickAction()
        compose.tocarNodo(boton)
        // With no sonora.microfono set, the shadow writes a clip of a catalogue song, which must
        // be recognised within 40 s.
        compose.esperarTexto("Luna Caribe · Marea Alta", 40_000)
        // The fixed seed gives the same 32,000 random bytes each run; the shadow copies the file
        // as is, and the test expects no song to match it.
        val ajeno = File.createTempFile("ajeno", ".wav").apply { writeBytes(Random(7).nextBytes(32_000)) }
        System.setProperty("sonora.microfono", ajeno.path)
        try {
            compose.tocarNodo(boton)
            compose.esperarTexto("No reconocimos la canción", 40_000)
        } finally {
            // Cleared even when the wait fails, so later tests get the default clip again.
            System.clearProperty("sonora.microfono")
        }
    }
}
