/*
 * Defines the account operations: registering and logging in return a ResultadoAuth carrying
 * either a session or a user-facing message.
 */
package com.jalrimex.sonora.data.auth

/**
 * Autenticación de usuarios.
 *
 * La contraseña se guarda derivada con PBKDF2 (con sal), nunca en
 * texto plano.
 */
interface AuthService {
    suspend fun registrar(correo: String, nombre: String, clave: String): ResultadoAuth

    suspend fun entrar(correo: String, clave: String): ResultadoAuth

    /** Recupera la sesión del usuario con ese id, o null si no existe. */
    suspend fun recuperar(usuarioId: Long): SesionUsuario?
}
