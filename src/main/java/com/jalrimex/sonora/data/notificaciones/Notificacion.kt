/*
 * Immutable notification record holding its text, a creada value and a read flag.
 */
package com.jalrimex.sonora.data.notificaciones

data class Notificacion(
    val id: Long,
    val titulo: String,
    val mensaje: String,
    val creada: Long,
    val leida: Boolean
)
