/*
 * Wraps the backend's library endpoints for likes and playlists. Each public suspend method reads
 * the session token, switches to the IO dispatcher, posts string fields to a named endpoint
 * through ApiClient and reads its JSON body. camposCancion builds the song fields sent on writes,
 * and aCancion turns returned JSON back into Cancion. A missing token, a failed post or an absent
 * body key all become false, null or an empty list, so callers cannot tell an error from an empty
 * result.
 */
package com.jalrimex.sonora.data.repo

import com.jalrimex.sonora.data.auth.ApiClient
import com.jalrimex.sonora.data.auth.Sesion
import com.jalrimex.sonora.data.local.Cancion
import com.jalrimex.sonora.data.local.ListaConTotal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import com.jalrimex.sonora.data.catalogo.ItemCatalogo

/**
 * Biblioteca AL SERVIDOR (llamadas al backend). Cada operación devuelve vacío/false/null si la
 * llamada falla o no hay token.
 */
class BibliotecaRemoto(
    private val api: ApiClient,
    private val sesion: Sesion,
) {
    /**
     * The token is read again on every call. A null token stops the operation before any request
     * is made.
     */
    private suspend fun token() = sesion.leerToken()

    /** Campos comunes para identificar una canción por su id de servidor. */
    private fun camposCancion(c: Cancion) = mapOf(
        "cancion_id" to c.id, "titulo" to c.titulo, "artista" to c.artista,
        "portada" to (c.portadaUrl ?: ""), "duracion" to c.duracionSeg.toString(),
    )

    // --- Me gusta ---
    suspend fun alternarMeGusta(cancion: Cancion, activar: Boolean): Boolean = withContext(Dispatchers.IO) {
        val t = token() ?: return@withContext false
        val r = runCatching {
            // Adding the pair to the map appends "activar" as "1" or "0" to the song fields.
            api.post("me_gusta_alternar", camposCancion(cancion) + ("activar" to if (activar) "1" else "0"), t)
        }.getOrNull()
        // Only an explicit "ok": true counts as success. A null response or an absent "ok" key
        // gives false.
        r?.cuerpo?.optBoolean("ok") == true
    }

    suspend fun meGusta(): List<Cancion> = withContext(Dispatchers.IO) {
        val t = token() ?: return@withContext emptyList()
        val r = runCatching { api.post("me_gusta_listar", token = t) }.getOrNull()
        val arr = r?.cuerpo?.optJSONArray("canciones") ?: return@withContext emptyList()
        (0 until arr.length()).map { aCancion(arr.getJSONObject(it)) }
    }

    // --- Listas ---
    suspend fun listas(): List<ListaConTotal> = withContext(Dispatchers.IO) {
        val t = token() ?: return@withContext emptyList()
        val r = runCatching { api.post("listas_listar", token = t) }.getOrNull()
        val arr = r?.cuerpo?.optJSONArray("listas") ?: return@withContext emptyList()
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // getLong, getString and getInt throw on a missing key. runCatching guards only the
            // post, so such an exception reaches the caller.
            ListaConTotal(o.getLong("id"), o.getString("nombre"), o.getInt("total"))
        }
    }

    /** Crea una lista y devuelve su id, o null si falla. */
    suspend fun crearLista(nombre: String): Long? = withContext(Dispatchers.IO) {
        val t = token() ?: return@withContext null
        val r = runCatching { api.post("lista_crear", mapOf("nombre" to nombre), t) }.getOrNull()
        val o = r?.cuerpo ?: return@withContext null
        // A body with "ok" false yields null even if it contains a list.
        if (!o.optBoolean("ok")) return@withContext null
        // If "lista" exists but has no "id", optLong returns 0 rather than null.
        o.optJSONObject("lista")?.optLong("id")
    }

    suspend fun borrarLista(listaId: Long): Boolean = withContext(Dispatchers.IO) {
        val t = token() ?: return@withContext false
        val r = runCatching { api.post("lista_borrar", mapOf("lista_id" to listaId.toString()), t) }.getOrNull()
        r?.cuerpo?.optBoolean("ok") == true
    }

    suspend fun agregarALista(listaId: Long, cancion: Cancion): Boolean = withContext(Dispatchers.IO) {
        val t = token() ?: return@withContext false
        val r = runCatching {
            api.post("lista_agregar_cancion", camposCancion(cancion) + ("lista_id" to listaId.toString()), t)
        }.getOrNull()
        r?.cuerpo?.optBoolean("ok") == true
    }

    suspend fun quitarDeLista(listaId: Long, cancionId: String): Boolean = withContext(Dispatchers.IO) {
        val t = token() ?: return@withContext false
        // Removal sends only the two ids, unlike adding, which sends the full song fields.
        val campos = mapOf("lista_id" to listaId.toString(), "cancion_id" to cancionId)
        val r = runCatching { api.post("lista_quitar_cancion", campos, t) }.getOrNull()
        r?.cuerpo?.optBoolean("ok") == true
    }

    suspend fun cancionesDeLista(listaId: Long): List<Cancion> = withContext(Dispatchers.IO) {
        val t = token() ?: return@withContext emptyList()
        val r = runCatching { api.post("lista_canciones", mapOf("lista_id" to listaId.toString()), t) }.getOrNull()
        val arr = r?.cuerpo?.optJSONArray("canciones") ?: return@withContext emptyList()
        (0 until arr.length()).map { aCancion(arr.getJSONObject(it)) }
    }

    /**
     * A blank "portada" becomes null, undoing the "" that camposCancion sends. A missing artist or
     * duration falls back to "" or 0, but a missing "id" or "titulo" throws.
     */
    private fun aCancion(o: JSONObject) = Cancion(
        id = o.getString("id"),
        titulo = o.getString("titulo"),
        artista = o.optString("artista", ""),
        duracionSeg = o.optInt("duracion", 0),
        portadaUrl = o.optString("portada", "").ifBlank { null },
    )
}

/*
 * Converts a catalog item into a local Cancion by copying id, title, artist, duration and cover
 * URL unchanged.
 */
fun ItemCatalogo.aCancionLocal() = Cancion(
    id = id,
    titulo = titulo,
    artista = artista,
    duracionSeg = duracionSeg,
    portadaUrl = portadaUrl
)
