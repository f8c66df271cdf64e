/*
 * Registers, logs in and restores users against a UsuarioDao, running every DAO call on
 * Dispatchers.IO and reporting results as ResultadoAuth values. Registration trims and lowercases
 * the email, validates the input, rejects an email already stored, then saves a fresh salt with
 * the hash from Clave.derivar. Login looks up the same normalized email and checks the password
 * with Clave.coincide against the stored salt and hash. Each success builds a SesionUsuario from
 * the inserted or stored row.
 */
package com.jalrimex.sonora.data.auth

import com.jalrimex.sonora.data.local.Usuario
import com.jalrimex.sonora.data.local.UsuarioDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Implementación local.
 *
 * Las contraseñas se guardan derivadas con PBKDF2 (ver [Clave]),
 * nunca en texto plano. Los correos se normalizan a minúsculas
 * para que "Hola@X.com" y "hola@x.com" sean la misma cuenta.
 */
class AuthLocal(private val dao: UsuarioDao) : AuthService {

    override suspend fun registrar(correo: String, nombre: String, clave: String): ResultadoAuth =
        withContext(Dispatchers.IO) {
            val mail = correo.trim().lowercase()
            // validar gets the already normalized email and returns only the first failing
            // message, checked in the order name, email, password; for example, a blank name with
            // a bad email reports just the name message.
            validar(mail, clave, nombre)?.let { return@withContext ResultadoAuth.Error(it) }

            if (dao.porCorreo(mail) != null) {
                return@withContext ResultadoAuth.Error("Ya existe una cuenta con ese correo")
            }

            // The salt is generated per account, so two users with the same password still store
            // different hashes.
            val sal = Clave.nuevaSal()
            val usuario = Usuario(
                correo = mail,
                nombre = nombre.trim(),
                hash = Clave.derivar(clave, sal),
                sal = sal,
            )
            val id = dao.insertar(usuario)
            // The session takes the id returned by insertar, and a new account starts with no
            // subscription, so suscripcionHasta is null.
            ResultadoAuth.Ok(SesionUsuario(id = id, correo = mail, nombre = usuario.nombre, suscripcionHasta = null))
        }

    override suspend fun entrar(correo: String, clave: String): ResultadoAuth =
        withContext(Dispatchers.IO) {
            val mail = correo.trim().lowercase()
            val usuario = dao.porCorreo(mail)
            // Mismo mensaje genérico exista o no la cuenta: no filtrar qué correos hay registrados.
            if (usuario == null || !Clave.coincide(clave, usuario.sal, usuario.hash)) {
                return@withContext ResultadoAuth.Error("Correo o contraseña incorrectos")
            }
            ResultadoAuth.Ok(
                SesionUsuario(
                    id = usuario.id,
                    correo = usuario.correo,
                    nombre = usuario.nombre,
                    suscripcionHasta = usuario.suscripcionHasta,
                )
            )
        }

    override suspend fun recuperar(usuarioId: Long): SesionUsuario? =
        withContext(Dispatchers.IO) {
            dao.porId(usuarioId)?.let {
                SesionUsuario(it.id, it.correo, it.nombre, it.suscripcionHasta)
            }
        }

    private fun validar(correo: String, clave: String, nombre: String): String? = when {
        nombre.isBlank() -> "Escribe tu nombre"
        !correo.contains("@") || correo.length < 5 -> "Ese correo no parece válido"
        clave.length < 8 -> "La contraseña debe tener al menos 8 caracteres"
        else -> null
    }
}
