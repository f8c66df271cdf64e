/*
 * Picks the app's top-level screen from the session state. The activity takes the shared container
 * from the application object and hands it to Raiz. Raiz watches the stored user id and loads that
 * user through the auth service. It then shows sign-in, a spinner, email verification or the main
 * shell.
 */
package com.jalrimex.sonora

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalrimex.sonora.data.auth.AuthRemoto
import com.jalrimex.sonora.data.auth.SesionUsuario
import com.jalrimex.sonora.ui.Shell
import com.jalrimex.sonora.ui.auth.AuthScreen
import com.jalrimex.sonora.ui.auth.AuthViewModel
import com.jalrimex.sonora.ui.theme.SonoraTheme
import com.jalrimex.sonora.ui.verificar.VerificarScreen
import com.jalrimex.sonora.ui.verificar.VerificarViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState); enableEdgeToEdge()
        val contenedor = (application as SonoraApp).contenedor
        setContent { SonoraTheme { Raiz(contenedor) } }
    }
}

@Composable
private fun Raiz(contenedor: SonoraApp.Contenedor) {
    val usuarioId by contenedor.sesion.usuarioId.collectAsStateWithLifecycle()
    // Only a produceState key, so bumping it re-runs the loader even when the id is unchanged.
    var refreshTick by remember { mutableIntStateOf(0) }
    // Reloads the session user whenever the id changes or a refresh is requested
    val usuario by produceState<SesionUsuario?>(initialValue = null, usuarioId, refreshTick) {
        // Copied to a local so the null check smart-casts the delegated value.
        val id = usuarioId
        value = if (id != null) contenedor.auth.recuperar(id) else null
    }
    when {
        usuarioId == null -> {
            val vm: AuthViewModel = viewModel(factory = AuthViewModel.factory(contenedor.auth, contenedor.sesion))
            AuthScreen(vm)
        }
        // Shown while recuperar runs, and kept if it returns null for a stored id.
        usuario == null -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
        !usuario!!.emailVerificado -> {
            // Only a remote auth backend gets the verification screen; other backends go straight
            // to the shell unverified.
            val remoto = contenedor.auth as? AuthRemoto
            if (remoto == null) Shell(contenedor, usuario!!) else {
                // The key holds the user id, so a different user gets a fresh view model.
                val vm: VerificarViewModel = viewModel(key = "verif-${usuario!!.id}", factory = VerificarViewModel.factory(remoto))
                // The callback bumps refreshTick to fetch the user again and pick up a changed
                // emailVerificado.
                VerificarScreen(vm, usuario!!.correo) { refreshTick++ }
            }
        }
        else -> Shell(contenedor, usuario!!)
    }
}
