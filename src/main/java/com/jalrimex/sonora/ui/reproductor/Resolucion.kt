/*
 * Adds two extensions to ReproductorViewModel that resolve catalog items into tracks with aPista
 * on the IO dispatcher, start playback and report the outcome through onResultado. Each one sets
 * the loading mark with marcarCargando before launching in viewModelScope, and clears it on every
 * exit. reproducirCatalogo plays a single item. reproducirColaCatalogo plays the tapped item
 * first, then uses a second coroutine to resolve later items and append them with agregarALaCola.
 * When a DescargasRepo is given, its rutaLocal is passed to aPista as a lookup for local copies.
 */
package com.jalrimex.sonora.ui.reproductor

import androidx.lifecycle.viewModelScope
import com.jalrimex.sonora.data.catalogo.CatalogoService
import com.jalrimex.sonora.data.catalogo.FuenteNoDisponible
import com.jalrimex.sonora.data.catalogo.ItemCatalogo
import com.jalrimex.sonora.data.catalogo.PistaNoEncontrada
import com.jalrimex.sonora.data.catalogo.aPista
import com.jalrimex.sonora.data.descargas.DescargasRepo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Resolver el audio de un item del catalogo y reproducirlo, mostrando "Cargando..."
 * en la card y un error si no se resuelve.
 */
fun ReproductorViewModel.reproducirCatalogo(
    catalogo: CatalogoService,
    item: ItemCatalogo,
    // Si se pasa el repo de descargas, el item se resuelve a su copia LOCAL cuando
    // ya esta bajado.
    descargas: DescargasRepo? = null,
    onResultado: (ResultadoResolucion) -> Unit = {},
) {
    // The mark is set synchronously, before launching, and the finally block clears it after
    // success, failure or cancellation.
    marcarCargando(item.id)
    viewModelScope.launch {
        try {
            // The lookup lambda is null when no repo is passed, and the resolved track is played
            // as a one-item list from index 0.
            val pista = withContext(Dispatchers.IO) { item.aPista(catalogo, descargas?.let { d -> { id -> d.rutaLocal(id) } }) }
            reproducir(listOf(pista), 0)
            onResultado(ResultadoResolucion.Ok)
        } catch (c: CancellationException) {
            // La corrutina fue cancelada: dejar que la cancelacion se propague.
            throw c
        } catch (e: PistaNoEncontrada) {
            // Typed catalog errors keep their own message when they have one, and any other
            // exception gets a generic text.
            onResultado(ResultadoResolucion.Error(e.message ?: "No encontramos esta canción"))
        } catch (e: FuenteNoDisponible) {
            onResultado(ResultadoResolucion.Error(e.message ?: "No se pudo obtener el audio"))
        } catch (e: Exception) {
            onResultado(ResultadoResolucion.Error("Fallo al cargar la canción"))
        } finally {
            marcarCargando(null)
        }
    }
}

/**
 * Resolver el item TOCADO primero y reproducirlo, y resolver el RESTO de la lista en
 * segundo plano agregandolo detras (cola progresiva).
 */
fun ReproductorViewModel.reproducirColaCatalogo(
    catalogo: CatalogoService,
    items: List<ItemCatalogo>,
    indice: Int = 0,
    // Copias locales (si ya estan bajadas), para toda la cola.
    descargas: DescargasRepo? = null,
    onResultado: (ResultadoResolucion) -> Unit = {},
) {
    // A negative or out-of-range indice, including an empty list, reports an error at once without
    // marking anything or launching.
    val tocado = items.getOrNull(indice) ?: run {
        onResultado(ResultadoResolucion.Error("Lista vacía"))
        return
    }
    // It is built once, so the tapped item and the background items use the same local lookup.
    val resolverLocal: ((String) -> String?)? = descargas?.let { d -> { id -> d.rutaLocal(id) } }
    marcarCargando(tocado.id)
    viewModelScope.launch {
        try {
            val pistaTocada = withContext(Dispatchers.IO) { tocado.aPista(catalogo, resolverLocal) }
            reproducir(listOf(pistaTocada), 0)
            onResultado(ResultadoResolucion.Ok)
        } catch (c: CancellationException) {
            // There is no finally block here, so each exit path clears the mark itself, and each
            // error path returns so that the rest of the queue is never resolved.
            marcarCargando(null)
            throw c
        } catch (e: PistaNoEncontrada) {
            marcarCargando(null)
            onResultado(ResultadoResolucion.Error(e.message ?: "No encontramos esta canción"))
            return@launch
        } catch (e: FuenteNoDisponible) {
            marcarCargando(null)
            onResultado(ResultadoResolucion.Error(e.message ?: "No se pudo obtener el audio"))
            return@launch
        } catch (e: Exception) {
            marcarCargando(null)
            onResultado(ResultadoResolucion.Error("Fallo al cargar la canción"))
            return@launch
        }
        // This is reached only after the tapped track has started playing.
        marcarCargando(null)

        // Resolver el resto en otra corrutina y agregarlo detras de lo ya cargado.
        // Pistas que no se pueden resolver se omiten en silencio. `take(10)` limita
        // cuantas se resuelven.
        viewModelScope.launch {
            // Example: with 20 items and indice 3, items 0–3 are dropped and items 4–13 are
            // resolved one after another, while any that throw become null and are removed, so
            // order is kept but the result may be shorter.
            val resto = items.drop(indice + 1).take(10).mapNotNull { item ->
                runCatching {
                    withContext(Dispatchers.IO) { item.aPista(catalogo, resolverLocal) }
                }.getOrNull()
            }
            // Nothing is appended when every remaining item failed or the tapped item was the last
            // one.
            if (resto.isNotEmpty()) agregarALaCola(resto)
        }
    }
}
