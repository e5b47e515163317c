/*
 * Serializable request body that carries the keyword text for a question search.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class QuestionSearchReq(
    val keyword: String = "",
)
