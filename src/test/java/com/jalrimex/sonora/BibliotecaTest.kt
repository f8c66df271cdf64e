/*
 * Drives the library, detail and home view models directly, with no screen, against the app's own
 * container. Each test signs in a fresh account through Apoyo.entrar and keeps the flows it reads
 * collected with vigilado. It then acts through a view model and polls with esperar until the view
 * model or repository flows show the change, because writes arrive asynchronously.
 */
package com.jalrimex.sonora

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jalrimex.sonora.Apoyo.contenedor
import com.jalrimex.sonora.data.local.Cancion
import com.jalrimex.sonora.ui.biblioteca.BibliotecaViewModel
import com.jalrimex.sonora.ui.detalle.DetalleViewModel
import com.jalrimex.sonora.ui.detalle.EstadoDetalle
import com.jalrimex.sonora.ui.inicio.Chip
import com.jalrimex.sonora.ui.inicio.EstadoInicio
import com.jalrimex.sonora.ui.inicio.InicioViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The library and home jobs through the view models, built with the factories the Shell uses. */
@RunWith(AndroidJUnit4::class)
class BibliotecaTest {
    /**
     * Signs out and ends the service after each test, so the next test starts with no session.
     */
    @After fun despues() = Apoyo.salir()

    /** A BibliotecaViewModel for the signed-in user, as the Shell builds it. */
    private fun vistaBiblioteca(): BibliotecaViewModel {
        // Reads the session of whoever is signed in, so entrar must run before this is called.
        val usuario = runBlocking { contenedor.sesion.leerSesionSintetica() }
        return BibliotecaViewModel.factory(contenedor.biblioteca, contenedor.sesion, usuario).create(BibliotecaViewModel::class.java)
    }

    private fun biblioteca(): BibliotecaViewModel = Apoyo.entrar().let { vistaBiblioteca() }

    /**
     * Two fixed songs by the same artist, used as the liked track and as list contents.
     */
    private val cancion = Cancion("nri2zyzwDEQ", "Noche de Perreo", "Luna Caribe", 31, null)
    private val otra = Cancion("ykdO5zxRSsY", "Calor en la Playa", "Luna Caribe", 28, null)

    @Test fun meGustaSeMarcaYSeQuitaAlPulsarDosVeces() {
        val vm = biblioteca()
        // meGustaIds is kept collected as the screen would keep it, although only the liked list
        // is checked.
        val lista = vm.meGusta.vigilado().also { vm.meGustaIds.vigilado() }
        val servidor = contenedor.biblioteca.meGusta(0).vigilado()
        vm.alternarMeGustaPista(cancion.id, cancion.titulo, cancion.artista, null, 31)
        // The like must reach both the repository's own flow and the view model's list.
        esperar { servidor.value.map { it.titulo } == listOf("Noche de Perreo") }
        esperar { lista.value.map { it.titulo } == listOf("Noche de Perreo") }
        // The same call a second time removes the like from both flows.
        vm.alternarMeGustaPista(cancion.id, cancion.titulo, cancion.artista, null, 31)
        esperar { lista.value.isEmpty() && servidor.value.isEmpty() }
    }

    @Test fun listasConTotalesCrearAgregarQuitarYBorrar() {
        val vm = biblioteca()
        val listas = vm.listas.vigilado()
        vm.crearLista("Vacia")
        vm.crearListaConCancion("Fiesta", cancion)
        // Compared as a set because the order of the lists is not under test; Fiesta counts 1 from
        // the song it was created with.
        esperar { listas.value.map { it.nombre to it.total }.toSet() == setOf("Vacia" to 0, "Fiesta" to 1) }
        val fiesta = listas.value.first { it.nombre == "Fiesta" }.id
        // cancion is already in Fiesta from its creation, and the expected result holds it only
        // once, followed by otra.
        vm.agregarPistaALista(fiesta, cancion)
        vm.agregarPistaALista(fiesta, otra)
        val canciones = contenedor.biblioteca.cancionesDeLista(fiesta).vigilado()
        esperar { canciones.value.map { it.id } == listOf(cancion.id, otra.id) }
        vm.quitarDeLista(fiesta, cancion.id)
        esperar { canciones.value.map { it.id } == listOf(otra.id) && listas.value.any { it.nombre == "Fiesta" && it.total == 1 } }
        vm.borrarLista(fiesta)
        esperar { listas.value.map { it.nombre } == listOf("Vacia") }
        // A new view model reads the lists back from storage, so the deletion must have been
        // stored and not just held in memory.
        val desdeCero = vistaBiblioteca().listas.vigilado()
        esperar { desdeCero.value.map { it.nombre to it.total } == listOf("Vacia" to 0) }
    }

    @Test fun detalleCargaPistasDaMeGustaYAgregaAUnaLista() {
        val id = Apoyo.entrar()
        val item = runBlocking { contenedor.catalogo.buscar("Luna Caribe") }.first()
        val vm = DetalleViewModel.factory(contenedor.catalogo, contenedor.biblioteca, id, item).create(DetalleViewModel::class.java)
        val gustos = vm.meGustaIds.vigilado()
        val listas = vm.listas.vigilado()
        esperar { vm.estado.value is EstadoDetalle.Cargado }
        assertTrue((vm.estado.value as EstadoDetalle.Cargado).pistas.any { it.id == item.id })
        vm.alternarMeGusta(item)
        esperar { item.id in gustos.value }
        vm.crearListaConCancion("Del detalle", item)
        esperar { listas.value.singleOrNull()?.total == 1 }
        // A copy with another id gives the list a second, distinct song, which raises its total to
        // 2.
        vm.agregarALista(listas.value.single().id, item.copy(id = "ykdO5zxRSsY"))
        esperar { listas.value.single().total == 2 }
    }

    @Test fun inicioParaTiDesdeElPlanYChipDeGenero() {
        val id = Apoyo.entrar()
        val vm = InicioViewModel.factory(contenedor.catalogo, contenedor.biblioteca, contenedor.inicioRemoto, id)
            .create(InicioViewModel::class.java)
        esperar { vm.estado.value is EstadoInicio.Cargado }
        val paraTi = vm.estado.value as EstadoInicio.Cargado
        assertTrue(paraTi.secciones.isNotEmpty() && paraTi.atajos.isNotEmpty())
        // Switching to a genre chip reloads the state and must also leave chip set to Vallenato.
        vm.elegirChip(Chip.Vallenato)
        esperar { vm.estado.value is EstadoInicio.Cargado }
        val vallenato = (vm.estado.value as EstadoInicio.Cargado).secciones.flatMap { it.items }
        assertTrue(vallenato.isNotEmpty())
        assertEquals(Chip.Vallenato, vm.chip.value)
    }
}
