/*
 * One question entry with its category, summary and content; only categoryId has a default.
 */
package com.brivirio.billiard.core.data.repository

data class QuestionInfo(
    val id: String,
    val categoryId: String = "",
    val categoryName: String,
    val question: String,
    val summary: String,
    val content: String,
)
