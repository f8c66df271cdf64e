/*
 * Checks that recordarTinte, given a cover URL, settles on that cover's colour darkened, polling
 * for up to 20 s while the image loads.
 */
package com.jalrimex.sonora

import androidx.compose.ui.graphics.Color
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jalrimex.sonora.ui.reproductor.recordarTinte
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs

/** The player's tint comes from the cover: the stand-in's cover of "Noche de Perreo" is solid #E8436B. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TinteTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun elTinteSaleDeLaPortadaOscurecido() {
        var tinte = Color.Black
        compose.activity.setContent { tinte = recordarTinte("https://medios.catalogo.example/portada/nri2zyzwDEQ.png", Color.Black) }
        // Each channel is multiplied by 0.55: 0xE8 is 232, so 232/255*0.55 ≈ 0.500, with green ≈
        // 0.145 and blue ≈ 0.231. Each channel may be off by less than 0.03.
        val esperado = Color(0xE8 / 255f * 0.55f, 0x43 / 255f * 0.55f, 0x6B / 255f * 0.55f)
        compose.waitUntil(20_000) {
            abs(tinte.red - esperado.red) < 0.03f && abs(tinte.green - esperado.green) < 0.03f && abs(tinte.blue - esperado.blue) < 0.03f
        }
    }
}
