/*
 * Binds a question to the click handler, so invoking it reports that question's id.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import com.brivirio.billiard.core.data.repository.QuestionInfo

internal class QuestionClickCallback(
    private val onQuestionClick: (String) -> Unit,
    private val question: QuestionInfo
) : () -> Unit {
    override fun invoke() {
        onQuestionClick(question.id)
    }
}
