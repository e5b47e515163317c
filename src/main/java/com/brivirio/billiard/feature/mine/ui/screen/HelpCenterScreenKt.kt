package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.data.repository.HelpContactInfo
import com.brivirio.billiard.core.data.repository.QuestionInfo
import com.brivirio.billiard.core.ui.theme.BilliardTheme

// Places the top bar above the page content, which fills the remaining height.
@Composable
private fun HelpCenterStateLayout(
    onBack: () -> Unit,
    content: @Composable () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BilliardTheme.colors.surface)
            .navigationBarsPadding()
    ) {
        HelpCenterTopBar(onBack = onBack)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    }
}

@Composable
private fun HelpCenterContent(
    questions: List<QuestionInfo>,
    expandedQuestionId: String?,
    searchKeyword: String,
    isSearchActive: Boolean,
    canViewAll: Boolean,
    isLoadingAllQuestions: Boolean,
    contact: HelpContactInfo,
    onBack: () -> Unit,
    onSearchKeywordChanged: (String) -> Unit,
    onCategoryClick: (String) -> Unit,
    onViewAllClick: () -> Unit,
    onQuestionClick: (String) -> Unit
) {
    // Remembered so the scroll position survives recomposition.
    val listState = rememberLazyListState()

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(BilliardTheme.colors.surface)
            .navigationBarsPadding(),
        state = listState
    ) {
        item {
            // Top bar and search bar are a list item here, so they scroll away with the content.
            Column {
                HelpCenterTopBar(onBack = onBack)
                HelpCenterSearchBar(
                    keyword = searchKeyword,
                    onValueChange = onSearchKeywordChanged
                )
            }
        }

        item {
            Column {
                HelpCenterSectionTitle(title = if (isSearchActive) "搜索结果" else "常见问题分类")
                HelpCenterCategorySection(
                    onCategoryClick = onCategoryClick,
                    selectedCategoryTitle = searchKeyword,
                    canViewAll = canViewAll,
                    isLoadingAllQuestions = isLoadingAllQuestions,
                    onViewAllClick = onViewAllClick
                )
            }
        }

        // With no questions, both the heading and the cards are omitted, but the contact section
        // below is still shown.
        if (questions.isNotEmpty()) {
            item {
                HelpCenterSectionTitle(title = if (isSearchActive) "匹配的问题" else "全部问题")
            }

            // Compose requires every key in one lazy list to be unique, so two questions with the
            // same id throw at layout; keys also keep each card's state attached to its question
            // when the list changes.
            items(
                items = questions,
                key = { it.id }
            ) { question ->
                HelpCenterQuestionCard(
                    question = question,
                    expanded = expandedQuestionId == question.id,
                    onClick = { onQuestionClick(question.id) }
                )
            }
        }

        item {
            HelpCenterContactSection(contact = contact)
        }

        item {
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
