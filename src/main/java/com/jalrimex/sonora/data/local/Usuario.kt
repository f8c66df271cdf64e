package com.jalrimex.sonora.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Perfil de usuario local. La contraseña se guarda como hash + sal.
 */
@Entity(tableName = "usuarios", indices = [Index(value = ["correo"], unique = true)])
data class Usuario(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val correo: String,
    val nombre: String,
    val hash: String,
    val sal: String,
    val creadoEn: Long = System.currentTimeMillis(),
    // Marca de tiempo hasta la que la suscripción está activa (null = sin plan).
    val suscripcionHasta: Long? = null,
    // Identificador del perfil en el backend remoto (null si no está enlazado).
    val remotoId: String? = null
)
