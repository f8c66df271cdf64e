package com.jalrimex.sonora.data.repo

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow

/**
 * Vuelve a ejecutar [bloque] cada vez que cambia la versión y emite su resultado, cancelando
 * la ejecución anterior si aún no terminó. La versión inicial dispara la primera emisión.
 */
@OptIn(ExperimentalCoroutinesApi::class)
private fun <T> MutableStateFlow<Int>.flatMapLatestPorVersion(
    bloque: suspend () -> List<T>
): Flow<List<T>> = flatMapLatest { flow { emit(bloque()) } }
