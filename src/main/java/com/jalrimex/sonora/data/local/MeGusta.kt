/*
 * Records a user's like of a song; the composite key allows one row per user and song.
 */
package com.jalrimex.sonora.data.local

import androidx.room.Entity

@Entity(tableName = "me_gusta", primaryKeys = ["usuarioId", "cancionId"])
data class MeGusta(
    val usuarioId: Long,
    val cancionId: String,
    val marcadoEn: Long = System.currentTimeMillis()
)
