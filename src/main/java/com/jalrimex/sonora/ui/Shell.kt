/*
 * Main shell once signed in: four tabs behind a NavigationBar and a stack of screens opened over
 * them (profile, artist, detail, list, now playing) that the back button pops. One
 * ReproductorViewModel and one BibliotecaViewModel serve every screen. The mini player sits above
 * the navigation bar, and the player's bottom sheets and snackbars live here.
 */
package com.jalrimex.sonora.ui

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalrimex.sonora.SonoraApp
import com.jalrimex.sonora.data.auth.SesionUsuario
import com.jalrimex.sonora.data.catalogo.ItemCatalogo
import com.jalrimex.sonora.data.repo.aCancionLocal
import com.jalrimex.sonora.data.local.ListaConTotal
import com.jalrimex.sonora.ui.artista.ArtistaScreen
import com.jalrimex.sonora.ui.biblioteca.BibliotecaScreen
import com.jalrimex.sonora.ui.biblioteca.BibliotecaViewModel
import com.jalrimex.sonora.ui.biblioteca.ListaScreen
import com.jalrimex.sonora.ui.buscar.BuscarScreen
import com.jalrimex.sonora.ui.buscar.BuscarViewModel
import com.jalrimex.sonora.ui.detalle.AgregarAListaBottomSheet
import com.jalrimex.sonora.ui.detalle.DetalleScreen
import com.jalrimex.sonora.ui.detalle.DetalleViewModel
import com.jalrimex.sonora.ui.inicio.InicioScreen
import com.jalrimex.sonora.ui.inicio.InicioViewModel
import com.jalrimex.sonora.ui.perfil.PerfilScreen
import com.jalrimex.sonora.ui.reconocer.ReconocerScreen
import com.jalrimex.sonora.ui.reproductor.ColaBottomSheet
import com.jalrimex.sonora.ui.reproductor.LetrasBottomSheet
import com.jalrimex.sonora.ui.reproductor.MiniReproductor
import com.jalrimex.sonora.ui.reproductor.NowPlayingScreen
import com.jalrimex.sonora.ui.reproductor.ReproductorViewModel
import com.jalrimex.sonora.ui.reproductor.ResultadoResolucion
import com.jalrimex.sonora.ui.reproductor.TemporizadorBottomSheet
import com.jalrimex.sonora.ui.reproductor.reproducirCatalogo
import com.jalrimex.sonora.ui.reproductor.reproducirColaCatalogo
import com.jalrimex.sonora.ui.theme.fondo
import com.jalrimex.sonora.ui.theme.superficie
import kotlinx.coroutines.launch

/** Pestañas de la barra de navegación. */
private enum class Tab(val etiqueta: String, val icono: ImageVector) {
    /**
     * The order of these entries is the left-to-right order of the navigation items, because the
     * bar iterates Tab.entries; the etiqueta is the label shown under the icon.
     */
    Inicio("Inicio", Icons.Default.Home),
    Buscar("Buscar", Icons.Default.Search),
    Biblioteca("Biblioteca", Icons.Default.LibraryMusic),
    Reconocer("Reconocer", Icons.Default.Mic),
}

/** Pantallas que se abren encima de las pestañas. */
private sealed interface Destino {
    /**
     * Perfil and Reproductor are single objects, so a check such as pila.lastOrNull() !=
     * Destino.Reproductor matches any push of them; the data classes carry what their screen needs
     * to open.
     */
    object Perfil : Destino
    object Reproductor : Destino
    data class Artista(val nombre: String) : Destino
    /**
     * The item's id also keys its DetalleViewModel as "detalle-" plus the id, so two different
     * items get separate view models while reopening the same id reuses the stored one.
     */
    data class Detalle(val item: ItemCatalogo) : Destino
    /**
     * Carries the ListaConTotal as it was when tapped; ListaScreen reads the songs for lista.id
     * itself.
     */
    data class Lista(val lista: ListaConTotal) : Destino
}

/** Hojas inferiores del reproductor. */
private enum class Hoja { Lista, Cola, Letras, Temporizador }

// La versión se reporta una sola vez por arranque del proceso.
private var versionReportada = false

/**
 * Builds the signed-in UI from the shared Contenedor and the given usuario. The chosen tab is kept
 * with rememberSaveable, while the screen stack and the open sheet use plain remember. Every
 * callback below works by pushing to or popping pila, setting hoja, or calling rep and bib.
 */
@Composable
fun Shell(contenedor: SonoraApp.Contenedor, usuario: SesionUsuario) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // viewModel() with no key returns the instance already stored for this owner and class, so rep
    // and bib are shared by all screens below, and bib's factory sees usuario only when the model
    // is first created.
    val rep: ReproductorViewModel = viewModel()
    val bib: BibliotecaViewModel = viewModel(factory = BibliotecaViewModel.factory(contenedor.biblioteca, contenedor.sesion, usuario))
    // These collections pause while the lifecycle is below STARTED and resume with the latest
    // value.
    val estado by rep.estado.collectAsStateWithLifecycle()
    val cola by rep.colaFlow.collectAsStateWithLifecycle()
    val indice by rep.indiceActual.collectAsStateWithLifecycle()
    val hasta by rep.temporizadorHasta.collectAsStateWithLifecycle()
    val meGustaIds by bib.meGustaIds.collectAsStateWithLifecycle()
    val listas by bib.listas.collectAsStateWithLifecycle()
    val descargadas by contenedor.descargas.descargadas.collectAsStateWithLifecycle()
    var tab by rememberSaveable { mutableStateOf(Tab.Inicio) }
    // Stack of screens over the tabs: the last element is on top, and an empty stack shows the
    // root of the current tab.
    val pila = remember { mutableStateListOf<Destino>() }
    // At most one player sheet is open at a time; null means none.
    var hoja by remember { mutableStateOf<Hoja?>(null) }
    // Read on every recomposition from estado; null when estado carries no track, which turns the
    // like, lyrics and add-to-list actions into no-ops.
    val pista = estado.pista

    // The effect runs each time Shell enters composition, for example after signing out and back
    // in; the process-wide flag, set before the call, keeps that to a single report.
    LaunchedEffect(Unit) {
        if (!versionReportada) {
            versionReportada = true
            contenedor.inicioRemoto.reportarVersion("0.2.0", 2)
        }
    }
    // Cada canción que empieza se reporta al servidor.
    LaunchedEffect(pista?.id) {
        // Keyed by the track id, so position or play-state updates in estado do not restart it;
        // replaying the same song keeps the id and sends nothing new, and a null track sends
        // nothing.
        pista?.let { contenedor.inicioRemoto.reportarReproduccion(it.id, it.titulo, it.artista) }
    }
    // Enabled only while a screen is stacked, so with an empty stack the back press goes on to the
    // next handler instead of popping.
    BackHandler(pila.isNotEmpty()) { pila.removeAt(pila.lastIndex) }

    // Needs a non-empty stack; it is only handed to screens that are themselves on the stack.
    fun atras() { pila.removeAt(pila.lastIndex) }
    // Plays a single catalogue item. Only an Error result is shown, and showSnackbar suspends, so
    // the message is launched in Shell's scope rather than shown from the callback.
    fun tocar(item: ItemCatalogo) = rep.reproducirCatalogo(contenedor.catalogo, item, contenedor.descargas) {
        if (it is ResultadoResolucion.Error) scope.launch { mostrarErrorUno(snackbar, it) }
    }
    // Plays items as a queue starting at index i, for example i = 2 starts on the third song;
    // errors go to the queue-specific snackbar.
    fun tocarCola(items: List<ItemCatalogo>, i: Int) = rep.reproducirColaCatalogo(contenedor.catalogo, items, i, contenedor.descargas) {
        if (it is ResultadoResolucion.Error) scope.launch { mostrarErrorCola(snackbar, it) }
    }
    // Toggles the like for the current track; with no track the let block is skipped and nothing
    // happens.
    fun meGusta() = pista?.let { bib.alternarMeGustaPista(it.id, it.titulo, it.artista, it.portadaUrl, 0) }
    // Compra y ayuda se atienden por WhatsApp.
    fun contactar() = ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/")))

    // The bottom bar (mini player over the tabs) is left out while the now-playing screen is on
    // top, so that screen has the full height; on every other stacked screen both stay visible.
    Scaffold(
        containerColor = fondo,
        snackbarHost = { SnackbarHost(snackbar) },
        bottomBar = {
            if (pila.lastOrNull() != Destino.Reproductor) Column {
                // Opening pushes Reproductor, and the artist action pushes Artista over whatever
                // is on top; add-to-list only sets hoja, and the sheet appears only while a track
                // exists.
                MiniReproductor(
                    estado = estado,
                    onAbrir = { pila.add(Destino.Reproductor) },
                    onPlay = rep::alternarPlay,
                    onCerrar = rep::detener,
                    onVerArtista = { pista?.let { pila.add(Destino.Artista(it.artista)) } },
                    meGusta = pista?.id in meGustaIds,
                    onMeGusta = { meGusta() },
                    onAgregarALista = { hoja = Hoja.Lista },
                )
                // A tab shows as selected only with nothing stacked. Tapping any tab, the current
                // one included, clears the stack: from Biblioteca with a list open, tapping
                // Biblioteca returns to the library root.
                NavigationBar(containerColor = superficie) {
                    Tab.entries.forEach { t ->
                        NavigationBarItem(
                            selected = t == tab && pila.isEmpty(),
                            onClick = { tab = t; pila.clear() },
                            icon = { Icon(t.icono, null) },
                            label = { Text(t.etiqueta) },
                        )
                    }
                }
            }
        },
    ) { pad ->
        Box(Modifier.padding(pad).consumeWindowInsets(pad)) {
            // The top of the stack decides the content; null falls back to the root of the
            // selected tab.
            when (val d = pila.lastOrNull()) {
                null -> when (tab) {
                    // As with the shared models, this factory and its arguments are used only when
                    // InicioViewModel is first created for the owner.
                    Tab.Inicio -> InicioScreen(
                        viewModel(factory = InicioViewModel.factory(contenedor.catalogo, contenedor.biblioteca, contenedor.inicioRemoto, usuario.id)),
                        usuario,
                        onTocar = ::tocarCola,
                        onAbrirLista = { pila.add(Destino.Lista(it)) },
                        onPerfil = { pila.add(Destino.Perfil) },
                        onContactar = ::contactar,
                    )
                    // Receives the application context, which outlives the activity; a tapped
                    // result opens its detail on the stack.
                    Tab.Buscar -> BuscarScreen(viewModel(factory = BuscarViewModel.factory(contenedor.catalogo, ctx.applicationContext))) {
                        pila.add(Destino.Detalle(it))
                    }
                    // Shares bib with the rest of the shell, and receives the downloaded songs
                    // already collected above rather than reading the repository itself.
                    Tab.Biblioteca -> BibliotecaScreen(bib, descargadas, ::tocarCola) { pila.add(Destino.Lista(it)) }
                    Tab.Reconocer -> ReconocerScreen(contenedor.reconocedor)
                }
                // Sign-out runs in Shell's scope, which is cancelled if Shell leaves composition.
                Destino.Perfil -> PerfilScreen(usuario, ::atras, { scope.launch { cerrarSesion(contenedor) } }, ::contactar)
                // Closing pops the screen; the sheet actions only set hoja, and the sheet itself
                // is composed after the Scaffold.
                Destino.Reproductor -> NowPlayingScreen(
                    estado = estado,
                    meGusta = pista?.id in meGustaIds,
                    onCerrar = ::atras,
                    onPlay = rep::alternarPlay,
                    onSiguiente = rep::siguiente,
                    onAnterior = rep::anterior,
                    onBuscar = rep::buscar,
                    onMeGusta = { meGusta() },
                    onAleatorio = rep::alternarAleatorio,
                    onRepetir = rep::alternarRepetir,
                    onAgregarALista = { hoja = Hoja.Lista },
                    onCola = { hoja = Hoja.Cola },
                    onLetras = { hoja = Hoja.Letras },
                    onTemporizador = { hoja = Hoja.Temporizador },
                )
                is Destino.Artista -> ArtistaScreen(d.nombre, contenedor.catalogo, ::atras, { c, l -> tocarCola(l, l.indexOf(c)) }, ::tocar)
                is Destino.Detalle -> DetalleScreen(
                    viewModel(key = "detalle-${d.item.id}", factory = DetalleViewModel.factory(contenedor.catalogo, contenedor.biblioteca, usuario.id, d.item)),
                    snackbar,
                    onCerrar = ::atras,
                    onTocar = ::tocarCola,
                    onArtista = { pila.add(Destino.Artista(it)) },
                    onDescargar = { item ->
                        scope.launch {
                            // The download runs in Shell's scope, so it continues after leaving
                            // the detail screen. runCatching also covers urlDeAudio, and the
                            // Boolean result is dropped; progress and failure are seen through the
                            // repository's progreso flow.
                            runCatching { contenedor.descargas.descargar(item.aCancionLocal(), contenedor.catalogo.urlDeAudio(item.id)) }
                        }
                    },
                )
                is Destino.Lista -> ListaScreen(d.lista, contenedor.biblioteca, bib, ::atras, ::tocarCola)
            }
        }
    }

    // Shared close action: setting hoja to null removes whichever sheet is shown on the next
    // recomposition.
    val cerrar = { hoja = null }
    // Each branch shows at most one sheet, matching the single hoja value.
    when (hoja) {
        // The list and lyrics sheets need a track. If the track goes away while one is open,
        // nothing is drawn but hoja keeps its value, so the same sheet shows again when the next
        // track starts.
        Hoja.Lista -> if (pista != null) AgregarAListaBottomSheet(
            listas = listas,
            onElegir = {
                bib.agregarPistaALista(it, pista.aCancion()); cerrar()
                scope.launch { mostrarAgregada(snackbar) }
            },
            onCrearNueva = {
                bib.crearListaConCancion(it, pista.aCancion()); cerrar()
                scope.launch { mostrarListaCreada(snackbar) }
            },
            onCerrar = cerrar,
        )
        // Reads the collected queue and current index; jumping and removing go straight to rep
        // without closing the sheet.
        Hoja.Cola -> ColaBottomSheet(cola, indice, rep::saltarAEnCola, rep::quitarDeCola, cerrar)
        // The lyrics lookup is passed as a function reference, so the sheet does the fetch itself.
        Hoja.Letras -> if (pista != null) LetrasBottomSheet(pista.artista, pista.titulo, contenedor.letras::letra, cerrar)
        // Neither choosing nor cancelling changes hoja here; choosing also shows a snackbar with
        // the chosen value.
        Hoja.Temporizador -> TemporizadorBottomSheet(
            activoHasta = hasta,
            onElegir = { rep.programarTemporizador(it); scope.launch { mostrarPausa(snackbar, it) } },
            onCancelar = rep::cancelarTemporizador,
            onCerrar = cerrar,
        )
        // No sheet is open.
        null -> {}
    }
}
