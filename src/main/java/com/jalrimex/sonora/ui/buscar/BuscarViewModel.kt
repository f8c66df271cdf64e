/*
 * Drives a search screen: each text change cancels any pending search, waits 350 ms, queries the
 * catalog service and publishes the results through the estado flow. Searches that return results
 * go into a most-recent-first history of at most 20 entries. That history is exposed as a flow and
 * saved as a JSON array string in private shared preferences. It is read once when the view model
 * is built, and every change rewrites the whole stored array.
 */
package com.jalrimex.sonora.ui.buscar

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.jalrimex.sonora.data.catalogo.CatalogoService

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import org.json.JSONArray

class BuscarViewModel(private val catalogo: CatalogoService, private val app: Context) : ViewModel() {

    private var trabajoActual: Job? = null

    private val prefs: SharedPreferences = app.getSharedPreferences("buscar_historial", Context.MODE_PRIVATE)

    private val _estado = MutableStateFlow(EstadoBusqueda())
    val estado: StateFlow<EstadoBusqueda> = _estado.asStateFlow()

    /**
     * Reads prefs during construction, so it must stay declared after prefs, because property
     * initializers run in declaration order.
     */
    private val _historial = MutableStateFlow(leerHistorial())
    val historial: StateFlow<List<String>> = _historial.asStateFlow()

    fun cambiarTexto(texto: String) {
        // The no-results flag is cleared at once so it does not stay on screen while the new
        // search waits.
        _estado.value = _estado.value.copy(texto = texto, sinResultados = false)
        // Cancelling here is what makes the delay a debounce: typing "ab" then "abc" within 350 ms
        // cancels the "ab" job before it ever queries the catalog.
        trabajoActual?.cancel()
        if (texto.isBlank()) {
            // Blank text clears the results and the busy flag without launching a search.
            _estado.value = _estado.value.copy(resultados = emptyList(), buscando = false)
            return
        }
        // debounce: espera 350ms tras dejar de teclear
        trabajoActual = viewModelScope.launch {
            delay(350)
            _estado.value = _estado.value.copy(buscando = true)
            val r = catalogo.buscar(texto)
            _estado.value = _estado.value.copy(
                resultados = r, buscando = false, sinResultados = r.isEmpty()
            )
            // guarda la búsqueda en el historial cuando tuvo resultados
            if (r.isNotEmpty()) guardarEnHistorial(texto)
        }
    }

    private fun guardarEnHistorial(texto: String) {
        val limpio = texto.trim()
        if (limpio.isEmpty()) return
        // Duplicates are matched ignoring case: saving "Rock" when the history holds "rock" drops
        // the old entry and puts "Rock" first.
        val sinRepetir = _historial.value.filter { !it.equals(limpio, ignoreCase = true) }
        val nuevo = (listOf(limpio) + sinRepetir).take(20)   // más reciente primero, máx. 20
        _historial.value = nuevo
        escribirHistorial(nuevo)
    }

    /** Borra una búsqueda del historial. */
    fun borrarItemHistorial(texto: String) {
        val nuevo = _historial.value.filter { !it.equals(texto, ignoreCase = true) }
        _historial.value = nuevo
        escribirHistorial(nuevo)
    }

    /** Borra todo el historial. */
    fun borrarHistorial() {
        _historial.value = emptyList()
        escribirHistorial(emptyList())
    }

    private fun leerHistorial(): List<String> {
        // A missing key and an unparsable stored string both yield an empty history.
        val s = prefs.getString("items", null) ?: return emptyList()
        return try {
            val arr = JSONArray(s)
            (0 until arr.length()).map { arr.getString(it) }
        } catch (e: Exception) { emptyList() }
    }

    private fun escribirHistorial(lista: List<String>) {
        val arr = JSONArray()
        lista.forEach { arr.put(it) }
        // apply() persists in the background without blocking the caller.
        prefs.edit().putString("items", arr.toString()).apply()
    }

    companion object {
        fun factory(catalogo: CatalogoService, app: Context): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = BuscarViewModel(catalogo, app) as T
            }
    }
}
