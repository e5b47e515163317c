/*
 * Cover image address, pixel size and sort position, each defaulting to empty or zero.
 */
package com.brivirio.billiard.core.data.repository

data class NewsCover(
    val coverUrl: String = "",
    val coverWidth: Int = 0,
    val coverHeight: Int = 0,
    val sortOrder: Int = 0
)
