/*
 * Keeps who is signed in: the user id as a StateFlow for the screens and the backend token, both
 * persisted in the sesion_login row so that the session lasts across restarts.
 */
package com.jalrimex.sonora.data.auth

import android.app.Application
import com.jalrimex.sonora.data.local.SonoraDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

class Sesion(app: Application) {
    private val db = SonoraDatabase.obtener(app).openHelper.writableDatabase

    private val _usuarioId = MutableStateFlow(leer("usuarioId")?.toLongOrNull())
    val usuarioId: StateFlow<Long?> = _usuarioId.asStateFlow()

    private fun leer(columna: String): String? =
        db.query("SELECT $columna FROM sesion_login WHERE id = 0").use { c ->
            if (c.moveToFirst() && !c.isNull(0)) c.getString(0) else null
        }

    private fun guardar(usuarioId: Long?, token: String?) = db.execSQL(
        "INSERT OR REPLACE INTO sesion_login (id, usuarioId, token) VALUES (0, ?, ?)",
        arrayOf(usuarioId, token)
    )

    fun leerToken(): String? = leer("token")

    /** El token llega antes que el usuario: el id se publica después con [iniciar]. */
    fun guardarToken(token: String) = guardar(null, token)

    /** Marca al usuario como conectado; Raiz pasa a su sesión. */
    fun iniciar(usuarioId: Long) {
        guardar(usuarioId, leerToken())
        _usuarioId.value = usuarioId
    }

    /** Sesión mínima del usuario guardado, para respuestas que no traen usuario. */
    fun leerSesionSintetica() = SesionUsuario(_usuarioId.value ?: 0L, "", "", null, false)

    suspend fun cerrar() {
        withContext(Dispatchers.IO) { db.execSQL("DELETE FROM sesion_login") }
        _usuarioId.value = null
    }
}
