/*
 * Compose tests of the signed-out flows (registration with email verification, sign-in, password
 * reset and wrong input), each with a fresh MainActivity. Apoyo.conectarServicio runs before each
 * test and Apoyo.salir after. Apoyo.codigo returns the code sent to an address for a given
 * purpose, and Apoyo.cuenta makes an account and returns its email and id. Results are checked on
 * screen and, where it matters, in contenedor.sesion or contenedor.auth.
 */
package com.jalrimex.sonora

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jalrimex.sonora.Apoyo.codigo
import com.jalrimex.sonora.Apoyo.contenedor
import com.jalrimex.sonora.data.auth.ResultadoAuth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SesionTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Before fun antes() = Apoyo.conectarServicio()
    @After fun despues() = Apoyo.salir()

    @Test fun registrarVerificarConCodigoReenviadoSeguirConectadoAlReiniciarYSalirAlFormularioDeEntrada() {
        val correo = Apoyo.correoNuevo()
        compose.pulsar("No tengo cuenta, crear una")
        compose.escribir("Nombre", "Zoe")
        compose.escribir("Correo", correo)
        compose.escribir("Contrasena", "secreta1")
        compose.escribir("Repetir contrasena", "secreta1")
        compose.pulsar("Crear cuenta")
        compose.esperarTexto("Verifica tu cuenta")
        val primero = codigo(correo, "verificacion")
        compose.pulsar("Reenviar código")
        compose.esperarTexto("Te mandamos un código nuevo")
        val nuevo = codigo(correo, "verificacion")
        // The resend must give a different code, and only the new one is typed in.
        assertNotEquals(primero, nuevo)
        compose.escribir("Código", nuevo)
        compose.pulsar("Verificar")
        compose.esperarTexto("Hola, Zoe")
        // A restart builds a new container over the same database.
        val id = contenedor.sesion.usuarioId.value
        // Had the session lived only in memory, the new container would give null here and the
        // assertion would fail.
        assertEquals(id, SonoraApp.Contenedor(Apoyo.app).sesion.usuarioId.value)
        // Signing out brings back the sign-in form, not the registration it came from.
        compose.pulsar("Z")
        compose.pulsar("Cerrar sesion")
        compose.esperarTexto("Iniciar sesion")
    }

    @Test fun entrarConLaClaveYCerrarSesionDesdeElPerfil() {
        val (correo, _) = Apoyo.cuenta("Zoe")
        compose.escribir("Correo", correo)
        // The test counts on Apoyo.cuenta giving the account the password secreta1.
        compose.escribir("Contrasena", "secreta1")
        compose.pulsar("Entrar")
        compose.esperarTexto("Hola, Zoe")
        compose.pulsar("Z")
        compose.pulsar("Cerrar sesion")
        compose.esperarTexto("Iniciar sesion")
        // Checks that the session itself is cleared, not only the screen.
        assertNull(contenedor.sesion.usuarioId.value)
    }

    @Test fun recuperarLaContrasenaConElCodigo() {
        val (correo, _) = Apoyo.cuenta()
        compose.pulsar("Recuperar contrasena")
        compose.escribir("Correo", correo)
        compose.pulsar("Enviar codigo")
        compose.esperarTexto("Crea una contrasena nueva")
        compose.escribir("Codigo de 6 digitos", codigo(correo, "reset"))
        compose.escribir("Nueva contrasena", "nueva123")
        compose.escribir("Repetir contrasena", "nueva123")
        compose.pulsar("Guardar nueva contrasena")
        compose.esperarTexto("Iniciar sesion")
        // Asked directly of the auth service: the new password must sign in and the old secreta1
        // must be refused.
        runBlocking {
            assertTrue(contenedor.auth.entrar(correo, "nueva123") is ResultadoAuth.Ok)
            assertTrue(contenedor.auth.entrar(correo, "secreta1") is ResultadoAuth.Error)
        }
    }

    @Test fun camposVaciosClaveEquivocadaYCorreoYaRegistrado() {
        compose.pulsar("Entrar")
        compose.esperarTexto("Completa todos los campos")
        val (correo, _) = Apoyo.cuenta()
        compose.escribir("Correo", correo)
        compose.escribir("Contrasena", "otra-clave")
        compose.pulsar("Entrar")
        compose.esperarTexto("Correo o contrasena incorrectos")
        // Correo and Contrasena are not typed again. The test counts on the registration form
        // keeping them from the sign-in form, so the taken email is submitted.
        compose.pulsar("No tengo cuenta, crear una")
        compose.escribir("Nombre", "Zoe")
        compose.escribir("Repetir contrasena", "otra-clave")
        compose.pulsar("Crear cuenta")
        compose.esperarTexto("Ese correo ya esta registrado")
    }

    @Test fun unCodigoEquivocadoNoVerifica() {
        val (correo, id) = Apoyo.cuenta(verificada = false)
        // Signs the unverified account in directly, skipping the form, which lands on the
        // verification screen.
        contenedor.sesion.iniciar(id)
        compose.esperarTexto("Verifica tu cuenta")
        val real = codigo(correo, "verificacion")
        // Adds one to each digit modulo 10, so every digit differs but the length stays the same:
        // 482913 becomes 593024, and 9 wraps to 0.
        compose.escribir("Código", real.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        compose.pulsar("Verificar")
        compose.esperarTexto("Codigo incorrecto")
    }
}
