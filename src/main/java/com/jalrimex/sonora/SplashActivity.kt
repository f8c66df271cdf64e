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
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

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

/*
 * Shows a full-screen splash with a logo, a title, a tagline, an animated seven-bar equalizer and
 * a footer, then calls the caller's callback once, 2200 ms after the screen enters composition.
 * SplashContent lays out the screen and runs the timer. EqualizerSplash builds the bars from
 * parallel arrays that share one index. Each BarritaSplash runs its own endless height animation,
 * so bars with different durations drift out of step.
 */
@Composable
fun SplashContent(onFin: () -> Unit) {
    // Keep the splash on screen briefly, then notify the caller
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so recomposition does not restart the delay; if the splash
        // leaves composition before 2200 ms, the coroutine is cancelled and onFin is not called.
        delay(2200)
        onFin()
    }
    // The Box centres the column, while the footer aligns itself to the bottom, so it stays put
    // whatever the column's height.
    Box(
        modifier = Modifier.fillMaxSize()
            .background(Brush.verticalGradient(0f to Color(0xFF071125), 0.5f to Color(0xFF050B1E), 1f to Color(0xFF02070F))),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            Image(
                painter = painterResource(R.drawable.logo_dm),
                contentDescription = null,
                modifier = Modifier.size(200.dp),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = "DigitalMusic",
                fontSize = 30.sp,
                fontWeight = FontWeight.ExtraBold,
                color = Color.White
            )
            Text(
                text = "Tu música. Tu mundo.",
                fontSize = 13.sp,
                color = Color(0xFF8B96AC)
            )
            Spacer(modifier = Modifier.height(40.dp))
            EqualizerSplash()
            Spacer(modifier = Modifier.height(16.dp))
            Text(text = "Cargando…", fontSize = 12.sp, color = Color(0xFF56607A))
        }
        Text(
            text = "by Sample Studio",
            color = Color(0xFF56607A),
            fontSize = 11.sp,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 32.dp)
        )
    }
}

@Composable
private fun EqualizerSplash() {
    // The three arrays are read with the same index i from repeat(7), so each needs at least seven
    // entries.
    val durs = intArrayOf(430, 620, 380, 520, 460, 710, 500)
    // Lowest height as a fraction of the 64 dp row; for example, 0.20f gives a bar about 12.8 dp
    // tall.
    val mins = floatArrayOf(0.20f, 0.35f, 0.15f, 0.30f, 0.25f, 0.40f, 0.20f)
    val colors = listOf(
        Color(0xFF00E0FF), Color(0xFF3EB9FF), Color(0xFF00E0FF),
        Color(0xFF3EB9FF), Color(0xFF00E0FF), Color(0xFF3EB9FF), Color(0xFF00E0FF)
    )
    // The fixed 64 dp height gives fillMaxHeight a bounded reference, and centring makes bars grow
    // up and down equally.
    Row(modifier = Modifier.height(64.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        repeat(7) { i -> BarritaSplash(durs[i], mins[i], colors[i]) }
    }
}

@Composable
private fun BarritaSplash(duracionMs: Int, min: Float, color: Color) {
    val anim = rememberInfiniteTransition(label = "splashBar")
    // RepeatMode.Reverse runs min to 1f and back, so one full cycle lasts twice the duration; for
    // example, the 430 ms bar repeats every 860 ms.
    val alto by anim.animateFloat(
        initialValue = min, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(duracionMs, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "alto"
    )
    // clip comes before background, so the colour is painted inside the rounded shape.
    Box(modifier = Modifier.width(6.dp).fillMaxHeight(alto).clip(RoundedCornerShape(3.dp)).background(color))
}
