/*
 * Hosts the background media session. onCreate builds an ExoPlayer for music that manages audio
 * focus and wraps it in a MediaSession. onGetSession hands that one session to every controller.
 * onDestroy releases the player first, then the session, and clears the field.
 */
package com.jalrimex.sonora.playback

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

/**
 * Servicio de reproducción en segundo plano que expone la sesión multimedia.
 */
class ReproductorService : MediaSessionService() {

    /**
     * This is null before onCreate and after onDestroy, so a controller that asks outside that
     * window gets no session.
     */
    private var sesion: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        val jugador = ExoPlayer.Builder(this)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .setUsage(C.USAGE_MEDIA)
                    .build(),
                /* manejarFoco= */ true
            )
            // Pausa al desconectarse la salida de audio (auriculares, Bluetooth).
            .setHandleAudioBecomingNoisy(true)
            .build()

        sesion = MediaSession.Builder(this, jugador).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = sesion

    override fun onDestroy() {
        sesion?.run {
            player.release()
            release()
        }
        sesion = null
        super.onDestroy()
    }
}
