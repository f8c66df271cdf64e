/*
 * Room data access for the usuarios table: saves a user, fetches one by correo or id, and counts
 * rows.
 */
package com.jalrimex.sonora.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface UsuarioDao {
    /**
     * A conflicting row is replaced rather than causing a failure; the call returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertar(usuario: Usuario): Long

    @Query("SELECT * FROM usuarios WHERE correo = :correo LIMIT 1")
    suspend fun porCorreo(correo: String): Usuario?

    @Query("SELECT * FROM usuarios WHERE id = :id LIMIT 1")
    suspend fun porId(id: Long): Usuario?

    @Query("SELECT COUNT(*) FROM usuarios")
    suspend fun total(): Int
}
