/*
 * Supplies fixed Compose UI fragments as stored lambda values: a back arrow, an empty-list
 * placeholder, a trailing spacer and two delete icons. Each value is created once, when the object
 * is first used, and every caller then gets that same lambda instance. The LazyItemScope values
 * run only inside a lazy-list item builder. The others take no receiver and suit icon slots.
 * Colours come from the theme values textoFuerte and textoSuave.
 */
package com.jalrimex.sonora.ui.biblioteca

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalrimex.sonora.ui.theme.textoFuerte
import com.jalrimex.sonora.ui.theme.textoSuave

// Composable lambdas shared by the playlist screen.
object ComposableSingletonsListaScreen {
    /**
     * The "Volver" description gives screen readers a label for the back action.
     */
    internal val lambdaVolver: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Volver",
            tint = textoFuerte
        )
    }

    internal val lambdaListaVacia: @Composable LazyItemScope.() -> Unit = {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.fillMaxWidth().padding(40.dp)
        ) {
            // The Box centres this column across the full width, with 40 dp of padding on every
            // side.
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A null description marks the note icon as decorative, so only the text below is
                // announced.
                Icon(
                    imageVector = Icons.Default.MusicNote,
                    contentDescription = null,
                    tint = textoSuave,
                    modifier = Modifier.size(40.dp)
                )
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = "Esta lista está vacía",
                    color = textoSuave,
                    fontSize = 13.sp
                )
            }
        }
    }

    /**
     * A blank 140 dp list item whose height sets how far the final row can scroll.
     */
    internal val lambdaEspacioFinal: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(140.dp))
    }

    /**
     * Identical to the next icon except for its description, so screen readers tell deleting the
     * whole list apart from removing one entry.
     */
    internal val lambdaBorrarLista: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Borrar lista",
            tint = textoSuave
        )
    }

    internal val lambdaQuitarDeLista: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Quitar de la lista",
            tint = textoSuave
        )
    }
}
