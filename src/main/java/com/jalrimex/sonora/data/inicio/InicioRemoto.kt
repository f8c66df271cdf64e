/*
 * Sends play reports and installed-version reports to the server, and fetches the "para ti" feed
 * plan, parsing its JSON into PlanFeed and SeccionPlan values. Each call moves to the IO
 * dispatcher and reads the session token first, returning early without one. Each request is
 * wrapped in runCatching, so request failures do not reach the caller. Plan parsing fills in
 * defaults for missing fields, and absent arrays or objects become empty collections.
 */
package com.jalrimex.sonora.data.inicio

import com.jalrimex.sonora.data.auth.ApiClient
import com.jalrimex.sonora.data.auth.Sesion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cliente HTTP del servidor para el tab Inicio:
 * reportar reproducciones, pedir el plan del feed "para ti" y reportar la
 * versión instalada.
 *
 * Sin sesión, cada función hace no-op y devuelve null/Unit; los errores de
 * las llamadas al servidor se ignoran.
 */
class InicioRemoto(
    private val api: ApiClient,
    private val sesion: Sesion,
) {

    /** Reporta una reproducción al servidor. */
    suspend fun reportarReproduccion(id: String, titulo: String, artista: String) =
        withContext(Dispatchers.IO) {
            // Without a stored token, no request is made.
            val token = sesion.leerToken() ?: return@withContext
            // A failed post is captured here instead of being thrown, so playback reporting cannot
            // break the caller.
            runCatching {
                api.post(
                    "cancion_reproducida",
                    mapOf("cancion_id" to id, "titulo" to titulo, "artista" to artista),
                    token,
                )
            }
        }

    /** Reporta la versión instalada al servidor. */
    suspend fun reportarVersion(version: String, build: Int) = withContext(Dispatchers.IO) {
        // The build number is converted to text, so every value in the body map is a string.
        val token = sesion.leerToken() ?: return@withContext
        runCatching {
            api.post(
                "reportar_version",
                mapOf("version" to version, "build" to build.toString()),
                token,
            )
        }
    }

    /**
     * Pide el plan "para ti" del servidor. Devuelve null sin sesión, si la
     * llamada falla, si la respuesta no trae cuerpo, no es `ok` o no trae plan.
     */
    suspend fun pedirPlan(): PlanFeed? = withContext(Dispatchers.IO) {
        // Every early return yields null, so callers cannot tell a missing session from a failed
        // or rejected request.
        val token = sesion.leerToken() ?: return@withContext null
        // getOrNull turns any error thrown by the post into null.
        val resp = runCatching { api.post("feed_para_ti", token = token) }.getOrNull()
            ?: return@withContext null
        val cuerpo = resp.cuerpo ?: return@withContext null
        // optBoolean treats a missing ok as false, so the plan is rejected in that case.
        if (!cuerpo.optBoolean("ok")) return@withContext null
        val plan = cuerpo.optJSONObject("plan") ?: return@withContext null
        // A missing secciones array gives an empty list, and a section without tipo or limite gets
        // "buscar" and 15.
        val secciones = plan.optJSONArray("secciones")?.let { arr ->
            (0 until arr.length()).map { i ->
                arr.getJSONObject(i).let { o ->
                    SeccionPlan(
                        titulo = o.optString("titulo"),
                        consulta = o.optString("consulta"),
                        tipo = o.optString("tipo", "buscar"),
                        limite = o.optInt("limite", 15),
                        excluirGeneros = o.optJSONArray("excluir_generos").toStringSet(),
                    )
                }
            }
        } ?: emptyList()
        // An absent palabras_genero object is replaced by an empty JSONObject, which yields an
        // empty map.
        val palabrasJson = plan.optJSONObject("palabras_genero") ?: JSONObject()
        // Each key is a genre, so {"rock":["guitarra"]} maps rock to [guitarra], and a key whose
        // value is not an array maps to an empty list.
        val palabrasGenero = palabrasJson.keys().asSequence().associateWith { genero ->
            palabrasJson.optJSONArray(genero)?.let { arr ->
                (0 until arr.length()).map { arr.getString(it) }
            } ?: emptyList()
        }
        PlanFeed(
            secciones = secciones,
            generosExcluidos = plan.optJSONArray("generos_excluidos").toStringSet(),
            palabrasGenero = palabrasGenero,
        )
    }

    /**
     * A null array becomes an empty set, and duplicate strings collapse into one entry.
     */
    private fun JSONArray?.toStringSet(): Set<String> =
        this?.let { (0 until it.length()).map { i -> it.getString(i) }.toSet() } ?: emptySet()
}
