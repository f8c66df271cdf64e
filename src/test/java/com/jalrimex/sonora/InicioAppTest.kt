package com.jalrimex.sonora

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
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
}
