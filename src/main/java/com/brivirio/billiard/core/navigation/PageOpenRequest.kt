/*
 * Raw, unvalidated open request; resolve interprets typeCode and trims target.
 */
package com.brivirio.billiard.core.navigation

data class PageOpenRequest(
    val typeCode: Int,
    val target: String?,
    val title: String = "",
    val source: String? = null
)
