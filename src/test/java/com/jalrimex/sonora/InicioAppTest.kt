/*
 * Covers the app's start. The splash hands over to MainActivity, which shows the sign-in screen. A
 * database left at schema version 1 must still open and store the session.
 */
package com.jalrimex.sonora

import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import com.jalrimex.sonora.data.local.SonoraDatabase
import com.jalrimex.sonora.host.seguirSplash

@RunWith(AndroidJUnit4::class)
class InicioAppTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun splashLlevaAMainQueMuestraElInicioDeSesion() {
        val siguiente = seguirSplash(compose)
        assertEquals(MainActivity::class.java.name, siguiente.component!!.className)
        ActivityScenario.launch<MainActivity>(siguiente)
        compose.onNodeWithText("Iniciar sesion").assertExists()
        compose.onNodeWithText("Entrar").assertExists()
    }

    @Test fun unaBaseDeLaVersion1SeActualizaYGuardaLaSesion() {
        // Each start of the process opens the database anew, here in this test's own folder.
        val instancia = SonoraDatabase::class.java.getDeclaredField("instancia").apply { isAccessible = true }
        // Closes the database and clears its private singleton by reflection, so the next obtener
        // opens the file again as a new process would.
        fun reiniciar() = SonoraDatabase.obtener(Apoyo.app).close().also { instancia.set(null, null) }
        reiniciar()
        SonoraApp.Contenedor(Apoyo.app)
        reiniciar()
        // An install of version 1, which had no sesion_login table.
        SQLiteDatabase.openDatabase(Apoyo.app.getDatabasePath("sonora.db").path, null, 0).use {
            it.execSQL("DROP TABLE sesion_login")
            it.version = 1
        }
        SonoraApp.Contenedor(Apoyo.app).sesion.iniciar(7)
        // A second container reads back the id that the first one stored.
        assertEquals(7L, SonoraApp.Contenedor(Apoyo.app).sesion.usuarioId.value)
    }
}
