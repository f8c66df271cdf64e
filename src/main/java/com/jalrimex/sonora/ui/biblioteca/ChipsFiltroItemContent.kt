/*
 * Draws a horizontally scrolling row of rounded pills, one per Filtro value, highlighting the one
 * equal to actual. Tapping a pill only reports its value through onElegir, so the caller keeps the
 * selection and must pass the new value back as actual for the highlight to move.
 */
package com.jalrimex.sonora.ui.biblioteca

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalrimex.sonora.ui.theme.acento
import com.jalrimex.sonora.ui.theme.fondo
import com.jalrimex.sonora.ui.theme.superficieAlta
import com.jalrimex.sonora.ui.theme.textoFuerte

// Pills de filtro de la biblioteca.
// El activo se invierte: fondo de acento + texto del color de fondo.
@Composable
internal fun ChipsFiltro(actual: Filtro, onElegir: (Filtro) -> Unit) {
    // Pills follow the enum's declaration order.
    val items = Filtro.values()
    LazyRow {
        items(items) { f ->
            val seleccionado = f == actual
            // Clip comes before background so the fill takes the fully rounded 50 percent shape,
            // and clickable comes before padding so the padded area is tappable too.
            Box(
                modifier = Modifier.clip(RoundedCornerShape(50))
                    .background(if (seleccionado) acento else superficieAlta)
                    .clickable { onElegir(f) }
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            ) {
                Text(
                    text = f.etiqueta,
                    color = if (seleccionado) fondo else textoFuerte,
                    fontSize = 13.sp,
                    fontWeight = if (seleccionado) FontWeight.Bold else FontWeight.SemiBold
                )
            }
        }
    }
}
