/*
 * Drives the home screen. Each chip choice cancels any running load, sets Cargando, and then
 * publishes Cargado or SinRed. For ParaTi, it fetches a remote plan, searches the plan's sections
 * in parallel, strips songs that match excluded genre keywords, and deduplicates the result; the
 * first surviving section supplies up to eight shortcuts. Genre chips run fixed catalog searches
 * in parallel and get no shortcuts. The user's lists come separately from the library repository
 * as a StateFlow that stays subscribed for five seconds after the last collector leaves.
 */
package com.jalrimex.sonora.ui.inicio

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.jalrimex.sonora.data.catalogo.CatalogoService
import com.jalrimex.sonora.data.catalogo.ItemCatalogo
import com.jalrimex.sonora.data.inicio.InicioRemoto
import com.jalrimex.sonora.data.inicio.PlanFeed
import com.jalrimex.sonora.data.inicio.SeccionPlan
import com.jalrimex.sonora.data.local.ListaConTotal
import com.jalrimex.sonora.data.repo.BibliotecaRepository
import java.text.Normalizer
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Portada de Sonora: "Para ti" arma sus secciones a partir del plan remoto;
 * el resto de chips busca en el catálogo con consultas fijas por género.
 */
class InicioViewModel(
    private val catalogo: CatalogoService,
    biblioteca: BibliotecaRepository,
    private val remoto: InicioRemoto,
    usuarioId: Long,
) : ViewModel() {

    /**
     * Starts as Cargando, which matches the load that init begins right away.
     */
    private val _estado = MutableStateFlow<EstadoInicio>(EstadoInicio.Cargando)
    val estado: StateFlow<EstadoInicio> = _estado.asStateFlow()

    /**
     * Starts on ParaTi to match init, so choosing ParaTi again does nothing until another chip has
     * been picked.
     */
    private val _chip = MutableStateFlow(Chip.ParaTi)
    val chip: StateFlow<Chip> = _chip.asStateFlow()

    /** Listas del usuario, con su total. */
    val listas: StateFlow<List<ListaConTotal>> = biblioteca.listas(usuarioId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Keeps the current load so the next one can cancel it; otherwise a slower earlier load could
     * overwrite the newer chip's result.
     */
    private var trabajo: Job? = null

    init {
        cargarChip(Chip.ParaTi)
    }

    fun elegirChip(c: Chip) {
        // Choosing the active chip again does nothing; recargar is the way to refetch it.
        if (c == _chip.value) return
        _chip.value = c
        cargarChip(c)
    }

    fun recargar() {
        cargarChip(_chip.value)
    }

    private fun cargarChip(c: Chip) {
        // Cancelling first stops the old job from writing its result after the new Cargando state.
        trabajo?.cancel()
        _estado.value = EstadoInicio.Cargando
        trabajo = viewModelScope.launch {
            val (atajos, secciones) = when (c) {
                Chip.ParaTi -> paraTi()
                // Listas fetches nothing here and always ends as Cargado with empty shortcuts and
                // sections; the screen reads the user's lists from listas.
                Chip.Listas -> emptyList<Atajo>() to emptyList()
                else -> porConsultas(consultasDe(c))
            }
            // Listas no consulta el catálogo; en el resto, sin ninguna canción
            // se avisa de la falta de conexión en vez de mostrar una portada vacía.
            if (c != Chip.Listas && secciones.all { it.items.isEmpty() }) {
                // all() is true on an empty list, so a null remote plan, or a chip whose sections
                // were all dropped, also ends here.
                _estado.value = EstadoInicio.SinRed("Sin conexion. Intenta de nuevo.")
            } else {
                _estado.value = EstadoInicio.Cargado(atajos, secciones)
            }
        }
    }

    /** Pares (título de sección, consulta) para cada chip de género. */
    private fun consultasDe(c: Chip): List<Pair<String, String>> = when (c) {
        // Each genre chip has four title/query pairs; porConsultas turns each pair into one
        // section of up to 15 items.
        Chip.LoNuevo -> listOf(
            "Lo mas reciente" to "lo nuevo 2026",
            "Tendencias ahora" to "trending musica 2026",
            "Pop del momento" to "pop latino 2026",
            "Latino nuevo" to "musica latina 2026",
        )
        Chip.Reggaeton -> listOf(
            "Lo mas caliente" to "reggaeton 2026",
            "Clasicos del genero" to "reggaeton clasicos",
            "Perreo intenso" to "perreo 2026",
            "Old school" to "reggaeton old school",
        )
        Chip.Pop -> listOf(
            "Pop del momento" to "pop 2026",
            "Pop latino" to "pop latino 2026",
            "Baladas romanticas" to "baladas romanticas",
            "Pop en espanol" to "pop en espanol hits",
        )
        Chip.Urbano -> listOf(
            "Trap urbano" to "trap latino 2026",
            "Drill latino" to "drill latino 2026",
            "Dembow" to "dembow 2026",
            "Corridos tumbados" to "corridos tumbados",
        )
        Chip.Vallenato -> listOf(
            "Vallenato ahora" to "vallenato 2026",
            "Clasicos del vallenato" to "vallenato clasicos",
            "Diomedes y Rafael Orozco" to "diomedes diaz exitos",
            "Sentido" to "vallenato romantico",
        )
        Chip.Salsa -> listOf(
            "Salsa en candela" to "salsa 2026",
            "Clasicos de la salsa" to "salsa clasica",
            "Salsa romantica" to "salsa romantica",
            "Fania" to "fania all stars",
        )
        Chip.Rock -> listOf(
            "Rock en espanol" to "rock en espanol",
            "Rock latino" to "rock latino clasico",
            "Soda Stereo y Cerati" to "soda stereo exitos",
            "Rock argentino" to "rock argentino",
        )
        Chip.Clasicos -> listOf(
            "Boleros" to "boleros clasicos",
            "Tangos" to "tangos clasicos",
            "Rancheras" to "rancheras exitos",
            "Baladas 80s" to "baladas 80s",
        )
        // These chips never reach this function from cargarChip, which handles them separately.
        Chip.ParaTi, Chip.Listas -> emptyList()
    }

    /** Quita temas repetidos entre secciones y las que se quedan cortas. */
    private fun desduplicar(secciones: List<Seccion>): List<Seccion> {
        // The set is shared by all sections, so a repeated id stays only in the earliest section.
        // Example: A [1,2,3,4] and B [3,4,5,6] give A [1,2,3,4] and B [5,6]; B now has fewer than
        // 3 items and is dropped.
        val vistos = HashSet<String>()
        return secciones.mapNotNull { s ->
            val items = s.items.filter { vistos.add(it.id) }
            if (items.size < 3) null else s.copy(items = items)
        }
    }

    // ---- "Para ti": plan remoto ----------------------------------------------

    private suspend fun paraTi(): Pair<List<Atajo>, List<Seccion>> {
        // A null plan gives no sections, which cargarChip shows as SinRed.
        val plan = remoto.pedirPlan()
            ?: return emptyList<Atajo>() to emptyList()
        return ejecutarPlan(plan)
    }

    private suspend fun ejecutarPlan(plan: PlanFeed): Pair<List<Atajo>, List<Seccion>> = coroutineScope {
        // The searches run at the same time and keep plan order. A section must then survive three
        // checks: it is not empty, it still has at least 5 items after genre filtering, and it
        // still has at least 3 after dedup.
        val secciones = plan.secciones
            .map { s -> async { Seccion(s.titulo, items = buscarSeccion(s)) } }
            .awaitAll()
            .filter { it.items.isNotEmpty() }
            // Red de seguridad anti-género-equivocado: quita canciones que no
            // correspondan; si tras limpiar queda muy flaca, se descarta.
            .map { s ->
                s.copy(items = s.items.filter { !coincide(it, plan.generosExcluidos, plan.palabrasGenero) })
            }
            .filter { it.items.size >= 5 }
        val sinRepetidos = desduplicar(secciones)
        // Shortcuts are the first eight items of the first surviving section, so they also appear
        // inside that section.
        val atajos = sinRepetidos.firstOrNull()?.items.orEmpty()
            .take(8).map { Atajo(it.titulo, it) }
        atajos to sinRepetidos
    }

    /** Una sección: tendencias si el plan lo pide, o búsqueda; si falla, lista vacía. */
    private suspend fun buscarSeccion(s: SeccionPlan): List<ItemCatalogo> = runCatching {
        // A failed search becomes an empty list, which drops that section without failing the rest
        // of the plan.
        if (s.tipo == "tendencias") catalogo.tendencias(s.limite)
        else catalogo.buscar(s.consulta, s.limite)
    }.getOrDefault(emptyList())

    /** true si la canción huele al género excluido — de ser así, se descarta. */
    private fun coincide(
        item: ItemCatalogo,
        generos: Set<String>,
        palabras: Map<String, List<String>>,
    ): Boolean {
        // With no excluded genres or no keyword map, every song is kept.
        if (generos.isEmpty() || palabras.isEmpty()) return false
        // Spaces on both sides plus " $p " matching give whole-word hits only. For example,
        // keyword "sal" does not match " salsa ". Keywords are not normalized here, so only
        // lowercase, unaccented keywords can match.
        val texto = " ${normalizar(item.titulo + " " + item.artista)} "
        return generos.any { g ->
            palabras[g]?.any { p -> texto.contains(" $p ") } == true
        }
    }

    /**
     * Example: "Canción Única!" becomes "Cancion Unica!" after NFD and mark removal, then
     * lowercase, then runs of non-alphanumerics become single spaces, giving "cancion unica".
     */
    private fun normalizar(s: String): String =
        Normalizer.normalize(s, Normalizer.Form.NFD)
            .replace("\\p{M}+".toRegex(), "") // quita acentos (é, ñ, ü…)
            .lowercase(Locale.ROOT)
            .replace("[^a-z0-9]+".toRegex(), " ")
            .trim()

    // ---- Chips de género: búsquedas fijas en el catálogo ---------------------

    /** Una sección por consulta, en paralelo; sin atajos. */
    private suspend fun porConsultas(
        consultas: List<Pair<String, String>>,
    ): Pair<List<Atajo>, List<Seccion>> = coroutineScope {
        val secciones = consultas.map { (titulo, q) ->
            async {
                // Each query asks the catalog for 15 items through buscarSeccion, so a failed
                // search, like one with no results, gives a section that is dropped before dedup.
                titulo to buscarSeccion(SeccionPlan(titulo, q, limite = 15))
            }
        }.awaitAll()
            .filter { (_, items) -> items.isNotEmpty() }
            .map { (titulo, items) -> Seccion(titulo, items = items) }
        // Genre chips never produce shortcuts; dedup also drops sections left with fewer than 3
        // items.
        emptyList<Atajo>() to desduplicar(secciones)
    }

    companion object {
        /**
         * The returned factory ignores modelClass and always builds an InicioViewModel with the
         * captured dependencies and user id.
         */
        fun factory(
            catalogo: CatalogoService,
            biblioteca: BibliotecaRepository,
            remoto: InicioRemoto,
            usuarioId: Long,
        ) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                InicioViewModel(catalogo, biblioteca, remoto, usuarioId) as T
        }
    }
}
