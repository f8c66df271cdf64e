/*
 * Room entity for sesion_login: the one row (id 0) that keeps the signed-in user's id and the
 * backend token across restarts.
 */
package com.jalrimex.sonora.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sesion_login")
data class SesionLogin(
    @PrimaryKey val id: Int = 0,
    val usuarioId: Long?,
    val token: String?
)
