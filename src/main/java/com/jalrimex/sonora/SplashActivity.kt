/*
 * Shows SplashContent as the launch screen, and when its callback fires, starts MainActivity and
 * closes itself. Because it finishes, pressing back from the main screen does not return to the
 * splash.
 */
package com.jalrimex.sonora

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

/**
 * Pantalla de arranque: muestra SplashContent y luego abre MainActivity.
 */
class SplashActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            SplashContent { lanzarMain() }
        }
    }

    private fun lanzarMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish() drops the splash from the back stack, and the fade set on the next line
        // replaces the default animation for this switch.
        finish()
        // Transición de fundido al pasar al Main
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
