/*
 * Names the two sides, Left and Right, of a player comparison.
 */
package com.brivirio.billiard.feature.data.ui.vm

enum class PlayerPkSide { Left, Right }
