/*
 * Signs users in against a remote backend through ApiClient, keeps a copy of each returned user in
 * UsuarioDao without credentials, and stores the session token in Sesion. Registration and login
 * both go through peticion, which posts the action, turns the JSON user into a Usuario with
 * aSombra, caches it, saves the token and builds a SesionUsuario. recuperar and refrescar use the
 * saved token to post "me". verificar and reenviarCodigo also need that saved token, so they only
 * work after a login or registration.
 */
package com.jalrimex.sonora.data.auth

import com.jalrimex.sonora.data.local.Usuario
import com.jalrimex.sonora.data.local.UsuarioDao
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * AuthService contra el backend. Las cuentas viven en el servidor; el DAO local
 * queda como CACHE para arranque rapido offline y para la UI. El token se guarda
 * en Sesion tras cada login o registro.
 */
class AuthRemoto(
    private val api: ApiClient,
    private val dao: UsuarioDao,
    private val sesion: Sesion
) : AuthService {

    override suspend fun registrar(correo: String, nombre: String, clave: String): ResultadoAuth =
        peticion("registrar", mapOf("correo" to correo.trim().lowercase(), "nombre" to nombre.trim(), "password" to clave))

    /**
     * The email is trimmed and lowercased exactly as in registrar, so an address typed with extra
     * spaces or capitals matches the stored account.
     */
    override suspend fun entrar(correo: String, clave: String): ResultadoAuth =
        peticion("login", mapOf("correo" to correo.trim().lowercase(), "password" to clave))

    /**
     * La recuperacion usa el id local y valida contra el backend usando el
     * token guardado. Devuelve null si no hay usuario local cacheado, si no
     * hay token guardado o si el backend rechaza el token.
     * El campo `emailVerificado` llega del backend para que la app muestre
     * el banner o no.
     */
    override suspend fun recuperar(usuarioId: Long): SesionUsuario? = withContext(Dispatchers.IO) {
        // Si no hay usuario local cacheado aún, no hay sesión que restaurar.
        val local = dao.porId(usuarioId) ?: return@withContext null
        // Sin token no hay sesión que restaurar.
        val token = sesion.leerToken() ?: return@withContext null
        // Any exception from post becomes null and counts as a network failure. The cached user is
        // returned with emailVerificado set to true, so no banner shows while offline.
        val respuesta = runCatching { api.post("me", token = token) }.getOrNull()
            // Fallo de red: sesión desde el cache local.
            ?: return@withContext aSesion(local, emailVerificado = true)
        // El backend rechaza el token: no hay sesión que restaurar.
        if (respuesta.codigo == 401 || respuesta.codigo == 403) return@withContext null
        // An exception in here, such as getLong failing on a missing id or the cache insert
        // failing, also gives null, and the code falls back to the cached user.
        runCatching {
            // A missing body counts as not ok, because optBoolean has to return exactly true.
            if (respuesta.codigo != 200 || respuesta.cuerpo?.optBoolean("ok") != true) return@runCatching null
            val u = respuesta.cuerpo.optJSONObject("usuario") ?: return@runCatching null
            val remoto = aSombra(u)
            dao.insertar(remoto) // refresca cache + flag premium/verificado
            // If email_verificado is absent it defaults to 1, so the account counts as verified.
            // Any value other than 1, such as 0, shows the banner.
            aSesion(remoto, u.optInt("email_verificado", 1) == 1)
        }.getOrNull()
            // Respuesta no valida o error: sesión desde el cache local.
            ?: aSesion(local, emailVerificado = true)
    }

    /**
     * Vuelve a pedir "me" con el token guardado para refrescar el estado
     * de verificacion.
     */
    suspend fun refrescar(): SesionUsuario? = withContext(Dispatchers.IO) {
        // Unlike recuperar, every failure here returns null, and there is no fallback to the
        // cache.
        val token = sesion.leerToken() ?: return@withContext null
        val r = runCatching { api.post("me", token = token) }.getOrNull() ?: return@withContext null
        // Exceptions from aSombra or dao.insertar below are not caught here and reach the caller.
        if (r.codigo != 200 || r.cuerpo?.optBoolean("ok") != true) return@withContext null
        val u = r.cuerpo.optJSONObject("usuario") ?: return@withContext null
        val remoto = aSombra(u)
        dao.insertar(remoto)
        aSesion(remoto, u.optInt("email_verificado", 1) == 1)
    }

    /** Verifica el email confirmando el codigo recibido por correo. */
    suspend fun verificar(codigo: String): ResultadoAuth = withContext(Dispatchers.IO) {
        // Runs only with a saved token, because the backend identifies the user from it.
        val token = sesion.leerToken() ?: return@withContext ResultadoAuth.Error("Sesion expirada")
        val r = runCatching { api.post("verificar", mapOf("codigo" to codigo.trim()), token) }
            .getOrNull() ?: return@withContext ResultadoAuth.Error("No se pudo conectar")
        val cuerpo = r.cuerpo ?: return@withContext ResultadoAuth.Error("Respuesta invalida")
        if (!cuerpo.optBoolean("ok"))
            return@withContext ResultadoAuth.Error(cuerpo.optString("mensaje", "No pudimos verificar"))
        // Refrescar usuario para que el banner se borre.
        val fresco = refrescar() ?: return@withContext ResultadoAuth.Error("No pudimos refrescar")
        // The session returned comes from refrescar. If that call fails, Error is returned even
        // though the backend accepted the code.
        ResultadoAuth.Ok(fresco)
    }

    /** Solicita codigo de reseteo. */
    suspend fun solicitarReset(correo: String): ResultadoAuth = withContext(Dispatchers.IO) {
        val r = runCatching {
            api.post("password_reset_solicitar", mapOf("correo" to correo.trim().lowercase()))
        }.getOrNull() ?: return@withContext ResultadoAuth.Error("No se pudo conectar")
        val cuerpo = r.cuerpo ?: return@withContext ResultadoAuth.Error("Respuesta invalida")
        if (!cuerpo.optBoolean("ok"))
            return@withContext ResultadoAuth.Error(cuerpo.optString("mensaje", "No pudimos enviar"))
        // No token is saved and the cache is not touched. The Ok result carries Sesion's synthetic
        // session, not a user from the backend.
        ResultadoAuth.Ok(sesion.leerSesionSintetica())
    }

    /** Confirma el reseteo con codigo + nueva password. */
    suspend fun confirmarReset(correo: String, codigo: String, nueva: String): ResultadoAuth =
        withContext(Dispatchers.IO) {
            val r = runCatching {
                // correo and codigo are trimmed, but the new password is sent exactly as typed.
                api.post("password_reset_confirmar",
                    mapOf("correo" to correo.trim().lowercase(), "codigo" to codigo.trim(), "nueva" to nueva))
            }.getOrNull() ?: return@withContext ResultadoAuth.Error("No se pudo conectar")
            val cuerpo = r.cuerpo ?: return@withContext ResultadoAuth.Error("Respuesta invalida")
            if (!cuerpo.optBoolean("ok"))
                return@withContext ResultadoAuth.Error(cuerpo.optString("mensaje", "No pudimos actualizar"))
            ResultadoAuth.Ok(sesion.leerSesionSintetica())
        }

    /** Vuelve a enviar el codigo de verificacion. */
    suspend fun reenviarCodigo(): ResultadoAuth = withContext(Dispatchers.IO) {
        // The resend is tied to the account of the saved token, so it needs no email address.
        val token = sesion.leerToken() ?: return@withContext ResultadoAuth.Error("Sesion expirada")
        val r = runCatching { api.post("reenviar_verificacion", token = token) }
            .getOrNull() ?: return@withContext ResultadoAuth.Error("No se pudo conectar")
        val cuerpo = r.cuerpo ?: return@withContext ResultadoAuth.Error("Respuesta invalida")
        if (!cuerpo.optBoolean("ok"))
            return@withContext ResultadoAuth.Error(cuerpo.optString("mensaje", "No pudimos enviar"))
        ResultadoAuth.Ok(sesion.leerSesionSintetica())
    }

    /** Llama a una accion de auth, guarda token + cache y mapea el resultado. */
    private suspend fun peticion(accion: String, campos: Map<String, String>): ResultadoAuth =
        withContext(Dispatchers.IO) {
            val r = runCatching { api.post(accion, campos) }.getOrNull()
                ?: return@withContext ResultadoAuth.Error("No se pudo conectar. Revisa tu conexion.")
            // The body is checked before the "ok" flag, so a response with no body gets its own
            // message.
            val cuerpo = r.cuerpo ?: return@withContext ResultadoAuth.Error("Respuesta invalida del servidor")
            if (!cuerpo.optBoolean("ok"))
                return@withContext ResultadoAuth.Error(cuerpo.optString("mensaje", "Error del servidor"))

            // A missing token is not rejected here. Whatever optString returns is saved below.
            val token = cuerpo.optString("token")
            val u = cuerpo.optJSONObject("usuario")
                ?: return@withContext ResultadoAuth.Error("Respuesta invalida del servidor")
            val remoto = aSombra(u)
            // The user is cached before the token is saved. If the user object is missing, the
            // method returns before either happens.
            dao.insertar(remoto)
            sesion.guardarToken(token)
            ResultadoAuth.Ok(aSesion(remoto, u.optInt("email_verificado", 1) == 1))
        }

    /** Convierte el usuario del backend en la copia local del cache, sin credenciales. */
    private fun aSombra(json: JSONObject): Usuario {
        // optString gives the text "null" for a JSON null value, so that case and blank text both
        // mean no subscription.
        val hasta = json.optString("suscripcion_hasta", "")
        val premiumHasta: Long? = if (hasta.isNotBlank() && hasta != "null") parsearFechaISO(hasta) else null
        // hash and sal stay empty because the backend holds the credentials. id, correo
        // and nombre use get* methods, which throw if the field is missing.
        return Usuario(
            id = json.getLong("id"),
            correo = json.getString("correo"),
            nombre = json.getString("nombre"),
            hash = "", sal = "",
            suscripcionHasta = premiumHasta
        )
    }

    /**
     * The email verification flag is not stored in Usuario, so callers must pass it in.
     */
    private fun aSesion(usuario: Usuario, emailVerificado: Boolean) =
        SesionUsuario(usuario.id, usuario.correo, usuario.nombre, usuario.suscripcionHasta, emailVerificado)

    /** Convierte 'YYYY-MM-DD' (fin del dia) a epoch millis. Null si invalido. */
    private fun parsearFechaISO(s: String): Long? = runCatching {
        // This returns from parsearFechaISO itself, because runCatching is inline.
        if (s.length < 10) return null
        // Only the first 10 characters are read, so a date with a time after it still parses. A
        // part that is not a number throws, and runCatching turns that into null.
        val parts = s.substring(0, 10).split("-").map { it.toInt() }
        val cal = Calendar.getInstance().apply {
            // clear() also sets milliseconds to zero. Calendar months start at 0, so month "03"
            // becomes 2. The time is set to 23:59:59 in the default time zone, so the subscription
            // lasts to the end of that day.
            clear(); set(parts[0], parts[1] - 1, parts[2], 23, 59, 59)
        }
        // Calendar is lenient by default, so an out-of-range month or day rolls over into a later
        // date instead of failing.
        cal.timeInMillis
    }.getOrNull()
}
