/*
 * Room entity for the canciones table, keyed by a caller-supplied string id that is not generated.
 */
package com.jalrimex.sonora.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "canciones")
data class Cancion(
    @PrimaryKey val id: String,
    val titulo: String,
    val artista: String,
    val duracionSeg: Int = 0,
    val portadaUrl: String? = null
)
