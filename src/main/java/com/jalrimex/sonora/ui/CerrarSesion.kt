/*
 * Hands the sign-out to cerrar on the container's sesion and suspends while that call runs.
 */
package com.jalrimex.sonora.ui

import com.jalrimex.sonora.SonoraApp

/**
 * Cierra la sesión del usuario.
 */
internal suspend fun cerrarSesion(contenedor: SonoraApp.Contenedor) {
    contenedor.sesion.cerrar()
}
