/*
 * Downloads a song's audio into the app's files, publishing its ProgresoDescarga while it runs, and
 * keeps the list of downloaded songs in an index file beside the audio so that playback can prefer
 * the local copy.
 */
package com.jalrimex.sonora.data.descargas

import android.app.Application
import com.jalrimex.sonora.data.local.Cancion
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

class DescargasRepo(app: Application) {
    private val carpeta = File(app.filesDir, "descargas").apply { mkdirs() }
    private val indice = File(carpeta, "indice.json")
    private val cliente = OkHttpClient()

    private val _descargadas = MutableStateFlow(leerIndice())
    /** Canciones con copia local, la más reciente al final. */
    val descargadas: StateFlow<List<Cancion>> = _descargadas.asStateFlow()

    private val _progreso = MutableStateFlow<ProgresoDescarga?>(null)
    /** Descarga en curso (o la última que falló), null si no hay ninguna. */
    val progreso: StateFlow<ProgresoDescarga?> = _progreso.asStateFlow()

    private fun archivo(id: String) = File(carpeta, "$id.audio")

    /** Ruta de la copia local de la canción, o null si no está descargada. */
    fun rutaLocal(id: String): String? = archivo(id).takeIf { it.exists() }?.path

    /** Baja el audio de [url] para [cancion]; devuelve false si falla. */
    suspend fun descargar(cancion: Cancion, url: String): Boolean = withContext(Dispatchers.IO) {
        val parcial = File(carpeta, "${cancion.id}.parcial")
        _progreso.value = ProgresoDescarga(cancion, 0L, 0L)
        val ok = runCatching {
            cliente.newCall(Request.Builder().url(url).build()).execute().use { r ->
                check(r.isSuccessful) { "HTTP ${r.code}" }
                val cuerpo = r.body!!
                val total = cuerpo.contentLength()
                var bytes = 0L
                parcial.outputStream().use { salida ->
                    cuerpo.byteStream().use { entrada ->
                        val buffer = ByteArray(16 * 1024)
                        while (true) {
                            val n = entrada.read(buffer)
                            if (n < 0) break
                            salida.write(buffer, 0, n)
                            bytes += n
                            _progreso.value = ProgresoDescarga(cancion, bytes, total)
                        }
                    }
                }
            }
            parcial.renameTo(archivo(cancion.id))
        }.getOrDefault(false)
        if (ok) {
            _descargadas.value = _descargadas.value.filter { it.id != cancion.id } + cancion
            guardarIndice()
            _progreso.value = null
        } else {
            parcial.delete()
            _progreso.value = _progreso.value?.copy(fallida = true)
        }
        ok
    }

    private fun leerIndice(): List<Cancion> = runCatching {
        val a = JSONArray(indice.readText())
        (0 until a.length()).map { i ->
            val o = a.getJSONObject(i)
            Cancion(o.getString("id"), o.getString("titulo"), o.getString("artista"), o.optInt("duracionSeg"),
                o.optString("portadaUrl").ifBlank { null })
        }.filter { archivo(it.id).exists() }
    }.getOrDefault(emptyList())

    private fun guardarIndice() = indice.writeText(JSONArray(_descargadas.value.map { c ->
        JSONObject().put("id", c.id).put("titulo", c.titulo).put("artista", c.artista)
            .put("duracionSeg", c.duracionSeg).put("portadaUrl", c.portadaUrl ?: "")
    }).toString())
}
