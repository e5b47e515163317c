/*
 * Holds the shared load timeout and a check that startup has reached the home screen.
 */
@file:JvmName("ClientConfigViewModelKt")

package com.brivirio.billiard.ui.vm

const val CLIENT_CONFIG_LOAD_TIMEOUT_MS: Long = 20_000L

fun ClientConfigUiState.isHomeReady(): Boolean =
    this is ClientConfigUiState.Ready && !showOnboarding
