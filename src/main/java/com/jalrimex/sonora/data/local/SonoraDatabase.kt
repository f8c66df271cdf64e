/*
 * Room database over the user, session, list, song, list-entry and like tables, reached through
 * two DAOs and built lazily as one instance per process.
 */
package com.jalrimex.sonora.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration

@Database(
    entities = [
        Usuario::class, SesionLogin::class,
        Lista::class, Cancion::class, ListaCancion::class, MeGusta::class
    ],
    version = 2,
    exportSchema = false
)
abstract class SonoraDatabase : RoomDatabase() {

    abstract fun usuarios(): UsuarioDao

    abstract fun biblioteca(): BibliotecaDao

    companion object {
        @Volatile private var instancia: SonoraDatabase? = null

        /** Version 1 had every table but sesion_login. */
        private val DE_1_A_2 = Migration(1, 2) {
            it.execSQL("CREATE TABLE IF NOT EXISTS `sesion_login` (`id` INTEGER NOT NULL, `usuarioId` INTEGER, `token` TEXT, PRIMARY KEY(`id`))")
        }

        fun obtener(context: Context): SonoraDatabase =
            instancia ?: synchronized(this) {
                // Checking again inside the lock stops two threads that both saw null from each
                // building a database; applicationContext keeps an Activity from being held.
                instancia ?: Room.databaseBuilder(
                    context.applicationContext,
                    SonoraDatabase::class.java,
                    "sonora.db"
                ).addMigrations(DE_1_A_2).build().also { instancia = it }
            }
    }
}
