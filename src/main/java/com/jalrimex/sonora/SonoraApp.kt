/*
 * Builds one Contenedor of shared services when the process starts and supplies the singleton
 * image loader that Coil asks this Application for. The container creates a single ApiClient and
 * Sesion and hands those same instances to the auth, library, notification and home-section
 * components, so they all share one endpoint and one session. contenedor is lateinit and assigned
 * only in onCreate, so reading it earlier throws UninitializedPropertyAccessException. Image
 * requests go through their own OkHttp client, which stamps a fixed User-Agent on each one.
 */
package com.jalrimex.sonora

import android.app.Application
import android.content.Context
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import com.jalrimex.sonora.data.auth.ApiClient
import com.jalrimex.sonora.data.auth.AuthRemoto
import com.jalrimex.sonora.data.auth.AuthService
import com.jalrimex.sonora.data.auth.Sesion
import com.jalrimex.sonora.data.catalogo.CatalogoService
import com.jalrimex.sonora.data.catalogo.CatalogoYouTube
import com.jalrimex.sonora.data.descargas.DescargasRepo
import com.jalrimex.sonora.data.inicio.InicioRemoto
import com.jalrimex.sonora.data.letras.LetrasService
import com.jalrimex.sonora.data.local.SonoraDatabase
import com.jalrimex.sonora.data.notificaciones.NotificacionesRepo
import com.jalrimex.sonora.data.reconocer.ReconocedorService
import com.jalrimex.sonora.data.repo.BibliotecaRemoto
import com.jalrimex.sonora.data.repo.BibliotecaRepository
import com.jalrimex.sonora.data.wiki.WikipediaService
import okhttp3.OkHttpClient

/**
 * Application: contenedor simple de dependencias (sin DI framework).
 * Todo lo pesado se crea aquí una sola vez: DB, servicio de catálogo, auth remoto, repo de biblioteca.
 */
class SonoraApp : Application(), SingletonImageLoader.Factory {

    // Endpoint de la API
    companion object { const val URL_API = "https://musica-api.example/app/case.php" }

    // Contenedor de dependencias, creado en onCreate
    lateinit var contenedor: Contenedor
        /**
         * Other code can read the container through the application instance, but only this class
         * can assign it.
         */
        private set

    override fun onCreate() {
        super.onCreate()
        // The container is built after super.onCreate, because its database and services take this
        // Application as their context.
        contenedor = Contenedor(this)
    }

    /**
     * Coil con OkHttp para que todas las peticiones de imágenes lleven un User-Agent.
     */
    override fun newImageLoader(context: Context): ImageLoader {
        // The interceptor uses header(), which replaces any existing User-Agent value rather than
        // adding a second one.
        val cliente = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder()
                    .header("User-Agent", "DigitalMusic/1.0 (https://musica-api.example)")
                    .build())
            }
            .build()
        // Registering OkHttpNetworkFetcherFactory with this client routes Coil's network image fetches
        // through the intercepting client above.
        return ImageLoader.Builder(context)
            .components { add(OkHttpNetworkFetcherFactory(callFactory = { cliente })) }
            .build()
    }

    /**
     * Kotlin runs these initialisers top to bottom, so db, sesion and api must stay above auth,
     * bibRemoto and the other users that read them. A property moved below its user would still be
     * null when that user is created.
     */
    class Contenedor(app: Application) {
        private val db = SonoraDatabase.obtener(app)
        val catalogo: CatalogoService = CatalogoYouTube()
        // Sesión del usuario; la usan el auth y el remoto de biblioteca
        val sesion = Sesion(app)
        // Cliente de la API
        private val api = ApiClient(URL_API)
        /**
         * Auth gets the remote client, the result of db.usuarios() and the shared session, making
         * it the only component here that touches the database.
         */
        val auth: AuthService = AuthRemoto(api, db.usuarios(), sesion)
        // Biblioteca del usuario, respaldada por el remoto
        private val bibRemoto = BibliotecaRemoto(api, sesion)
        /**
         * The library repository is given only the remote source; no database handle reaches it.
         */
        val biblioteca = BibliotecaRepository(bibRemoto)
        // Descargas locales
        val descargas = DescargasRepo(app)
        // Notificaciones
        val notificaciones = NotificacionesRepo(api, sesion)
        // Información de artistas desde Wikipedia
        val wikipedia = WikipediaService()
        // Letras de canciones
        val letras = LetrasService()
        // Reconocimiento de canciones
        val reconocedor = ReconocedorService(app)
        // Secciones de inicio desde la API
        val inicioRemoto = InicioRemoto(api, sesion)
    }
}
