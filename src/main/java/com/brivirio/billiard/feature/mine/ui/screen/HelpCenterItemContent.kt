/*
 * Renders one help question row in a lazy list by index, marking it expanded when its id equals
 * the single expanded id; a null expanded id leaves every row collapsed.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.brivirio.billiard.core.data.repository.QuestionInfo

internal class HelpCenterItemContent(
    private val items: List<QuestionInfo>,
    private val expandedQuestionId: String?,
    private val onQuestionClick: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val question = items[index]
        val isExpanded = question.id == expandedQuestionId
        // Keyed on the callback and the question, so the same click object is reused across
        // recompositions.
        val onClick = remember(onQuestionClick, question) {
            QuestionClickCallback(onQuestionClick, question)
        }
        HelpQuestionItem(question, isExpanded, onClick)
    }
}
