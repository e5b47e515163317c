/*
 * Request body with an optional category id, serialized under the key helpQuestionCategoryId.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QuestionListReq(
    @SerialName("helpQuestionCategoryId")
    val categoryId: String? = null,
)
