/*
 * Maps a help-question JSON object onto shorter property names, with every field falling back to
 * an empty string when absent.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName keys must match the JSON, so a property can be renamed without changing the wire
 * format.
 */
@Serializable
data class QuestionDto(
    @SerialName("helpQuestionId")
    val id: String = "",
    @SerialName("helpQuestionCategoryId")
    val categoryId: String = "",
    @SerialName("helpQuestionCategoryName")
    val categoryName: String = "",
    @SerialName("question")
    val question: String = "",
    @SerialName("answerSummary")
    val summary: String = "",
    @SerialName("answerContent")
    val content: String = "",
)
