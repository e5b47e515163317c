/*
 * Enumerates two indicator kinds, brightness and volume.
 */
package com.brivirio.billiard.core.ui.component

enum class IndicatorType { Brightness, Volume }
