/*
 * Notifications of the signed-in user; the container builds it with the shared API client and
 * session, and no screen reads it yet.
 */
package com.jalrimex.sonora.data.notificaciones

import com.jalrimex.sonora.data.auth.ApiClient
import com.jalrimex.sonora.data.auth.Sesion

class NotificacionesRepo(private val api: ApiClient, private val sesion: Sesion)
