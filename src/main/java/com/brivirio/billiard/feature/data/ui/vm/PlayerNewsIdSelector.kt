/*
 * Function value that maps a news item to its id string.
 */
package com.brivirio.billiard.feature.data.ui.vm

private val playerNewsIdSelector: (PlayerNewsUi) -> String = { it.id }
