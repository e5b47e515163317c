/*
 * Renders the help centre in Jetpack Compose from HelpCenterViewModel. The screen reads the view
 * model's state flow and sends every user action back as a HelpCenterUiEvent through onEvent. It
 * also turns one-shot HelpCenterUiEffect values into a dialer intent or a toast. While the first
 * load runs it shows only a bare top bar, on error a retryable error view, and otherwise the full
 * scrolling page. That page is one LazyColumn stacking the top bar, a search hero with overlapping
 * category cards, an FAQ header, expandable question rows and a contact block, all sized from
 * HelpCenterLayout. helpHotlineDisplayOrNull trims contact data before display, and the previews
 * pass fixed sample data through the same composables.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.core.net.toUri
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.ui.vm.HelpCenterUiEffect
import com.brivirio.billiard.feature.mine.ui.vm.HelpCenterUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.HelpCenterViewModel
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.data.repository.HelpContactInfo
import com.brivirio.billiard.core.data.repository.QuestionInfo
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.R
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Surface
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview

/**
 * Entry point of the screen. The default argument builds the view model through a factory that
 * receives the feedback repository. viewModel() scopes it to the hosting owner, so recompositions
 * reuse one instance. onBack is only handed on to the top bar, in every branch.
 */
@Composable
fun HelpCenterScreen(
    onBack: () -> Unit,
    viewModel: HelpCenterViewModel = viewModel(factory = HelpCenterViewModel.factory(RepositoryProvider.feedbackRepository)),
) {
    // Step 1: 订阅 ViewModel 状态，驱动分类、问题列表、搜索状态和错误状态。
    val uiState by viewModel.state.collectAsState()
    // These are read from composition locals here because the effect collector and the category
    // callback below run outside composition and capture these values.
    val context: Context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // 收集一次性副作用，跳转系统拨号或展示后端文案，Composable 本身不写业务逻辑。
    LaunchedEffect(viewModel) {
        // Collection lasts as long as this effect stays in composition, and keying on viewModel
        // restarts it only when a different instance is passed. The when below is an expression
        // with no else branch, so every effect type needs its own branch. Only DialPhone produces
        // an intent.
        viewModel.effects.collect { effect ->
            val intent = when (effect) {
                is HelpCenterUiEffect.DialPhone -> Intent(Intent.ACTION_DIAL, "tel:${effect.phone}".toUri())
                is HelpCenterUiEffect.ShowMessage -> {
                    // ShowMessage carries ready-made text, shown as a short toast with the context
                    // captured above.
                    Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                    null
                }
                is HelpCenterUiEffect.ShowToast -> {
                    // ShowToast is handed to a HelpCenterEffectCollector built fresh for each
                    // effect around the same context. The branch yields null, so nothing is
                    // started afterwards.
                    HelpCenterEffectCollector(context).emit(effect)
                    null
                }
            }
            // For DialPhone the URI is "tel:" followed by the phone text. ACTION_DIAL opens the
            // dialer with the number filled in and places no call itself.
            intent?.let {
                try {
                    // startActivity throws when nothing resolves the intent. Catching it keeps the
                    // exception from leaving the effect, so the collection goes on and later
                    // effects are still handled.
                    context.startActivity(it)
                } catch (e: ActivityNotFoundException) {
                    // No app on this device handles ACTION_DIAL, so nothing is opened.
                }
            }
        }
    }

    // 进入帮助中心后通知 ViewModel 加载问题与联系方式。
    LaunchedEffect(viewModel) {
        // Keyed on viewModel, so Enter is sent once each time the screen enters composition with
        // that instance, not on every recomposition. Leaving composition and coming back sends it
        // again.
        viewModel.onEvent(HelpCenterUiEvent.Enter)
    }

    // Step 2: 首次加载且没有内容时渲染加载状态布局，避免空态误判。
    if (uiState.isLoading && uiState.questions.isEmpty()) {
        // The empty content lambda leaves only the top bar over a blank surface. The check uses
        // the full questions list, so a reload while questions are already held keeps the content
        // on screen instead.
        HelpCenterStateLayout(onBack = onBack) {}
        // Returning early skips the remembered callbacks below. Compose allows this: they are
        // remembered from the first composition that reaches the content branch.
        return
    }

    // Step 3: 有错误但也没有问题列表时展示统一错误态，并通过 ViewModel 事件重试。
    val error = uiState.error
    // An error with questions already loaded never reaches this branch. The content below then
    // keeps rendering those questions, and the error is not shown here.
    if (error != null && uiState.questions.isEmpty()) {
        HelpCenterStateLayout(onBack = onBack) {
            // Retry goes back through onEvent, so reloading stays with the view model. The error
            // content fills the box under the top bar.
            BilliardErrorContent(
                error = uiState.error,
                onRetry = { viewModel.onEvent(HelpCenterUiEvent.Retry) },
                modifier = Modifier.fillMaxSize(),
                backgroundColor = BilliardTheme.colors.surface,
            )
        }
        return
    }

    // Step 4: 使用稳定回调把页面交互转发给 ViewModel。
    val searchChanged = remember(viewModel) {
        { keyword: String ->
            viewModel.onEvent(HelpCenterUiEvent.SearchKeywordChanged(keyword))
        }
    }
    // Keyed on the focus manager and keyboard controller as well as the view model, because the
    // lambda captures all three and must not keep stale ones.
    val categoryClick = remember(viewModel, focusManager, keyboardController) {
        { category: String ->
            // 点击分类时先收起键盘并清除焦点，结束搜索输入态。
            focusManager.clearFocus(force = true)
            // keyboardController can be null when no software keyboard controller is available,
            // and hiding is then skipped. Focus is cleared first with force, so the text field
            // gives up focus even if something holds it.
            keyboardController?.hide()
            // The event is sent only after the keyboard is dismissed, so any list change caused by
            // the category arrives with the search input already closed.
            viewModel.onEvent(HelpCenterUiEvent.CategoryClick(category))
        }
    }
    // remember gives each callback a stable identity across recompositions, so children taking
    // them as parameters do not get a new lambda on every state change.
    val viewAllClick = remember(viewModel) { { viewModel.onEvent(HelpCenterUiEvent.ViewAllClick) } }
    // The id goes straight to the view model, which reports the open row back as
    // expandedQuestionId. The content below receives displayedQuestions, while the checks above
    // look at questions. A search with no match therefore shows the full page with an empty list,
    // not the loading or error view.
    val questionClick = remember(viewModel) {
        { id: String -> viewModel.onEvent(HelpCenterUiEvent.QuestionClick(id)) }
    }

    // Step 5: 把问题、展开问题、搜索词、联系方式和 Loading 状态交给内容层渲染。
    HelpCenterContent(
        questions = uiState.displayedQuestions,
        expandedQuestionId = uiState.expandedQuestionId,
        searchKeyword = uiState.searchKeyword,
        isSearchActive = uiState.isSearchActive,
        canViewAll = uiState.canViewAll,
        isLoadingAllQuestions = uiState.isLoadingAllQuestions,
        contact = uiState.contact,
        onBack = onBack,
        onSearchKeywordChanged = searchChanged,
        onCategoryClick = categoryClick,
        onViewAllClick = viewAllClick,
        onQuestionClick = questionClick,
    )
}

// Places the top bar above the page content, which fills the remaining height.
@Composable
private fun HelpCenterStateLayout(
    onBack: () -> Unit,
    content: @Composable () -> Unit
) {
    // navigationBarsPadding keeps the layout clear of the system navigation bar, and the surface
    // background also fills behind the top bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BilliardTheme.colors.surface)
            .navigationBarsPadding()
    ) {
        HelpCenterTopBar(onBack = onBack)
        // weight(1f) gives this box all the height left under the top bar, so full-size content
        // such as the error view fills exactly that space.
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

/**
 * Builds the scrolling page body in a fixed order: header, FAQ title, question rows, contact
 * block, bottom gap. The top bar sits inside the first item, so it scrolls away with the hero
 * instead of staying pinned. The contact block is emitted even when the question list is empty.
 */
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
    // rememberLazyListState keeps the scroll position across recompositions, such as when a row
    // expands or the search text changes.
    val listState = rememberLazyListState()

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(BilliardTheme.colors.surface)
            .navigationBarsPadding(),
        state = listState
    ) {
        item {
            // The top bar and the hero share one item, so they scroll together as one
            // header-coloured band.
            Column {
                HelpCenterTopBar(onBack = onBack)
                HelpHeroWithCategories(searchKeyword, onSearchKeywordChanged, onCategoryClick)
            }
        }

        item {
            // "View all" appears only when canViewAll is true. It is disabled while all questions
            // are loading, so repeated taps cannot send more ViewAllClick events.
            HelpQuestionSectionHeader(
                showViewAll = canViewAll,
                viewAllEnabled = !isLoadingAllQuestions,
                onViewAllClick = onViewAllClick,
            )
        }

        if (questions.isNotEmpty()) {
            // Keys come from question ids, so a row's item state and scroll position follow the
            // question when the list is filtered or reordered. Lazy list keys must be unique, so
            // two questions with the same id would fail. Each row is built by
            // HelpCenterItemContent from the current expanded id and click callback.
            items(
                count = questions.size,
                key = HelpCenterItemKey({ (it as QuestionInfo).id }, questions),
                contentType = HelpCenterItemContentType({ "question" }, questions),
            ) { index ->
                HelpCenterItemContent(questions, expandedQuestionId, onQuestionClick)(this, index)
            }
        }

        item {
            HelpContactSection(info = contact)
        }

        item {
            // A fixed 24dp gap after the contact block keeps its last line off the bottom edge.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

// Question section header with an optional, bottom-end aligned "view all" action.
@Composable
private fun HelpQuestionSectionHeader(
    showViewAll: Boolean,
    viewAllEnabled: Boolean,
    onViewAllClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The box is sectionTitleHeight tall while the title is only sectionTitleTextHeight tall and
    // bottom-aligned, so the difference becomes space above the title.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(HelpCenterLayout.sectionTitleHeight)
            .background(BilliardTheme.colors.surface),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = stringResource(R.string.mine_help_faq_title),
            modifier = Modifier
                .align(Alignment.BottomStart)
                .height(HelpCenterLayout.sectionTitleTextHeight)
                .padding(start = HelpCenterLayout.contentHorizontalPadding),
            color = BilliardTheme.colors.onSurface,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            style = BilliardTheme.typography.subtitle1.asSingleLine(),
        )
        if (showViewAll) {
            // This box spans the full section height, so the tap area reaches above the text. Its
            // inner row uses the title's text height at the bottom edge, so both labels sit on the
            // same line.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = HelpCenterLayout.contentHorizontalPadding)
                    .height(HelpCenterLayout.sectionTitleHeight)
                    .clickable(enabled = viewAllEnabled, onClick = onViewAllClick),
                contentAlignment = Alignment.BottomEnd,
            ) {
                Row(
                    modifier = Modifier.height(HelpCenterLayout.sectionTitleTextHeight),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.mine_help_view_all),
                        color = BilliardPalette.gray999,
                        fontWeight = FontWeight.Normal,
                        maxLines = 1,
                        style = BilliardTheme.typography.body1.asSingleLine(),
                    )
                }
            }
        }
    }
}

@Composable
private fun HelpCenterTopBar(
    onBack: () -> Unit
) {
    // containerColor uses the same headerColor as the hero and the divider is off, so the bar and
    // the hero read as one continuous band.
    BilliardTopBar(
        title = stringResource(R.string.mine_help_title),
        onBack = onBack,
        modifier = Modifier.fillMaxWidth(),
        showDivider = false,
        containerColor = HelpCenterLayout.headerColor,
        contentColor = BilliardTheme.colors.onPrimary
    )
}

// Hero with search on top; the category card row overlaps the hero's bottom edge
// by categorySheetOverlap and sits on a surface-colored area below it.
@Composable
private fun HelpHeroWithCategories(
    searchKeyword: String,
    onSearchKeywordChanged: (String) -> Unit,
    onCategoryClick: (String) -> Unit,
) {
    // The same shape is used for the shadow and for the card's clip, so their outlines match.
    val shape = RoundedCornerShape(HelpCenterLayout.categoryCardRadius)
    val sheetOverlap = HelpCenterLayout.categorySheetOverlap
    val shadowPad = HelpCenterLayout.categoryCardShadowPad
    // Height of the part below the hero: the card area minus the overlap, plus room for the shadow
    val bottomAreaHeight = HelpCenterLayout.categoryAreaHeight - sheetOverlap + shadowPad

    // The outer box is heroHeight plus bottomAreaHeight tall. Take, say, heroHeight 200dp,
    // categoryAreaHeight 100dp, overlap 40dp and shadowPad 8dp. Then bottomAreaHeight is 100 - 40
    // + 8 = 68dp and the box is 268dp tall. The card starts at 200 - 40 = 160dp, and its 108dp
    // holder ends exactly at 268dp.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(HelpCenterLayout.heroHeight + bottomAreaHeight)
    ) {
        HelpHero(
            searchKeyword,
            onSearchKeywordChanged,
            Modifier
                .fillMaxWidth()
                .height(HelpCenterLayout.heroHeight)
                .align(Alignment.TopCenter),
        )

        // Box children draw in order, so this surface strip covers the lower part. The card box,
        // drawn last, lies over both the hero and the strip.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(bottomAreaHeight)
                .align(Alignment.BottomCenter)
                .background(BilliardTheme.colors.surface)
        )

        // Top padding of heroHeight minus the overlap pulls the card up into the hero. The
        // horizontal margin is applied before fillMaxWidth, so the card is the full width minus
        // twice that margin. The extra shadowPad height leaves room for the shadow below the card.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = HelpCenterLayout.heroHeight - sheetOverlap)
                .padding(horizontal = HelpCenterLayout.categoryCardHorizontalMargin)
                .fillMaxWidth()
                .height(HelpCenterLayout.categoryAreaHeight + shadowPad)
        ) {
            // An empty box of the card's size draws only the shadow, unclipped. The row above
            // clips to the same shape for its rounded background, so the shadow sits apart from
            // that clip.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(HelpCenterLayout.categoryAreaHeight)
                    .align(Alignment.TopCenter)
                    .shadow(
                        elevation = HelpCenterLayout.categoryCardElevation,
                        shape = shape,
                        clip = false,
                    )
            )

            // The row is drawn after the shadow box and covers it, leaving only the shadow's soft
            // edge visible around the card.
            HelpCategoryRow(
                onCategoryClick,
                Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .clip(shape)
                    .background(BilliardTheme.colors.surface),
            )
        }
    }
}

// Search hero at the top of the help centre page: a header band with a welcome
// line, a subtitle and a search field with a hint.
@Composable
private fun HelpHero(
    searchKeyword: String,
    onSearchKeywordChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(HelpCenterLayout.headerColor),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = HelpCenterLayout.contentHorizontalPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The gaps from HelpCenterLayout set the vertical spacing of title, subtitle and field
            // inside the fixed hero height.
            Spacer(modifier = Modifier.height(HelpCenterLayout.heroTitleTopGap))
            Text(
                text = stringResource(R.string.mine_help_welcome),
                color = BilliardTheme.colors.onPrimary,
                fontWeight = FontWeight.Bold,
                style = BilliardTheme.typography.h2.asSingleLine(),
            )
            Spacer(modifier = Modifier.height(HelpCenterLayout.heroSubtitleTopGap))
            Text(
                text = stringResource(R.string.mine_help_welcome_sub),
                color = HelpCenterLayout.heroSecondaryTextColor,
                fontWeight = FontWeight.Normal,
                style = BilliardTheme.typography.caption,
            )
            Spacer(modifier = Modifier.height(HelpCenterLayout.searchTopGap))
            // The rounded Surface gives the field its white pill look, since BasicTextField draws
            // no background or border of its own.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(HelpCenterLayout.searchHeight),
                shape = RoundedCornerShape(HelpCenterLayout.searchCornerRadius),
                color = BilliardTheme.colors.surface,
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = HelpCenterLayout.searchHorizontalPadding),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The field is controlled. It shows searchKeyword from the view model state,
                    // and each edit goes out through onSearchKeywordChanged, so typed text appears
                    // only once the new state comes back.
                    BasicTextField(
                        value = searchKeyword,
                        onValueChange = onSearchKeywordChanged,
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = BilliardTheme.typography.body1.asSingleLine().copy(
                            color = BilliardTheme.colors.monthTextColor,
                            fontWeight = FontWeight.Normal,
                        ),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        singleLine = true,
                        cursorBrush = SolidColor(BilliardTheme.colors.onSurface),
                        decorationBox = { innerTextField ->
                            Box(contentAlignment = Alignment.CenterStart) {
                                // The hint shows only while the keyword is empty. It sits beneath
                                // innerTextField in the same box, so the cursor is still drawn
                                // over it.
                                if (searchKeyword.isEmpty()) {
                                    Text(
                                        text = stringResource(R.string.mine_help_search_hint),
                                        color = HelpCenterLayout.searchHintColor,
                                        fontWeight = FontWeight.Normal,
                                        style = BilliardTheme.typography.body1.asSingleLine(),
                                    )
                                }
                                // innerTextField must be called inside the decoration box, or
                                // neither the text nor the cursor is drawn.
                                innerTextField()
                            }
                        },
                    )
                }
            }
            Spacer(modifier = Modifier.height(HelpCenterLayout.searchBottomGap))
        }
    }

}

@Composable
private fun HelpCategoryRow(
    onCategoryClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The four categories are fixed in code with ids "1" to "4", passed as-is to onCategoryClick.
    // Titles come from string resources on each composition, so they follow the current locale.
    val items = listOf(
        HelpCategorySpec(stringResource(R.string.mine_help_category_account), R.drawable.ic_help_category_account, "1"),
        HelpCategorySpec(stringResource(R.string.mine_help_category_booking), R.drawable.ic_help_category_booking, "2"),
        HelpCategorySpec(stringResource(R.string.mine_help_category_invite), R.drawable.ic_help_category_invite, "3"),
        HelpCategorySpec(stringResource(R.string.mine_help_category_settings), R.drawable.ic_help_category_settings, "4"),
    )
    // Each item takes weight 1f, so the four share the width left after the inner horizontal
    // padding equally.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(HelpCenterLayout.categoryAreaHeight)
            .padding(
                start = HelpCenterLayout.categoryInnerHorizontalPadding,
                end = HelpCenterLayout.categoryInnerHorizontalPadding,
                top = HelpCenterLayout.categoryTopPadding,
                bottom = HelpCenterLayout.categoryBottomPadding
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // Each click lambda is remembered per spec and callback, so its identity holds until
        // either one changes.
        items.forEach { spec ->
            val onClick = remember(onCategoryClick, spec) { { onCategoryClick(spec.categoryId) } }
            HelpCategoryItem(
                spec = spec,
                onClick = onClick,
                modifier = Modifier
                    .weight(1f)
            )
        }
    }
}

@Composable
private fun HelpCategoryItem(
    spec: HelpCategorySpec,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole column, icon and label together, is one click target.
    Column(
        modifier = modifier.clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Unspecified tint keeps the drawable's own colours. contentDescription is null because
        // the label below already names the category.
        Icon(
            painter = painterResource(spec.iconRes),
            contentDescription = null,
            modifier = Modifier.size(HelpCenterLayout.categoryIconBoxSize),
            tint = Color.Unspecified
        )
        Spacer(Modifier.height(HelpCenterLayout.categoryTextTopGap))
        // The label fills the item width, is centred, and is cut to one line.
        Text(
            text = spec.title,
            modifier = Modifier.fillMaxWidth(),
            style = BilliardTheme.typography.body1.asSingleLine(),
            color = HelpCenterLayout.categoryLabelColor,
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Normal,
            maxLines = 1
        )
    }
}

// One expandable question row: the question title with an arrow that turns when
// expanded, and the answer below it when the row is open, followed by a divider.
@Composable
internal fun HelpQuestionItem(
    info: QuestionInfo,
    expanded: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A click anywhere in the row calls onClick. The row holds no expanded state of its own; that
    // comes from the caller.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(BilliardTheme.colors.surface)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(23.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = HelpCenterLayout.contentHorizontalPadding,
                    end = HelpCenterLayout.questionEndPadding,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the title take the room left beside the arrow box, and it ends in an
            // ellipsis on one line.
            Text(
                text = info.question,
                modifier = Modifier.weight(1f),
                color = BilliardTheme.colors.onSurface,
                style = BilliardTheme.typography.subtitle1.asSingleLine(),
                fontWeight = FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Box(
                modifier = Modifier.size(HelpCenterLayout.questionArrowBoxSize),
                contentAlignment = Alignment.Center
            ) {
                // The same chevron is turned 180 degrees when expanded, with no animation.
                Icon(
                    painter = painterResource(R.drawable.ic_help_question_chevron),
                    contentDescription = null,
                    modifier = Modifier
                        .size(
                            width = HelpCenterLayout.questionArrowWidth,
                            height = HelpCenterLayout.questionArrowHeight,
                        )
                        .rotate(if (expanded) 180f else 0f),
                    tint = Color(0xFF292D32),
                )
            }
        }
        if (expanded) {
            Spacer(modifier = Modifier.height(10.dp))
            // ifBlank also treats whitespace-only content as blank. For example, content "  " with
            // summary "S" shows "S".
            Text(
                text = info.content.ifBlank { info.summary },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = HelpCenterLayout.contentHorizontalPadding,
                        end = HelpCenterLayout.contentHorizontalPadding,
                        bottom = HelpCenterLayout.answerBottomPadding
                    ),
                color = BilliardPalette.gray999,
                style = BilliardTheme.typography.body1,
                fontWeight = FontWeight.Normal,
            )
        }
        // The bottom gap matches the top one, so opening a row adds only the answer block and its
        // 10dp gap.
        Spacer(modifier = Modifier.height(23.dp))
        // The divider is inset by dividerHorizontalPadding rather than running edge to edge.
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = HelpCenterLayout.dividerHorizontalPadding),
            thickness = HelpCenterLayout.dividerHeight,
            color = BilliardTheme.colors.divider,
        )
    }
}

@Composable
fun HelpContactSection(
    info: HelpContactInfo,
    modifier: Modifier = Modifier,
) {
    // A null result hides the hotline line and the spacer after it. For example, a hotline of only
    // spaces yields null, leaving just the email line.
    val display = helpHotlineDisplayOrNull(info.hotline, info.serviceHours)
    // A blank email is replaced by the fallback resource string, so the email line always shows
    // some text.
    val emailDisplay = info.email.ifBlank { stringResource(R.string.mine_help_contact_email_fallback) }
    // The section has the fixed height contactHeight, and the inner column takes all of it through
    // weight(1f).
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(HelpCenterLayout.contactHeight)
            .background(BilliardTheme.colors.surface),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(
                    start = HelpCenterLayout.contentHorizontalPadding,
                    top = HelpCenterLayout.contactTopPadding,
                    end = HelpCenterLayout.contentHorizontalPadding,
                ),
        ) {
            Text(
                text = stringResource(R.string.mine_help_contact_title),
                style = BilliardTheme.typography.subtitle1,
                color = BilliardTheme.colors.onSurface,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(16.dp))
            if (display != null) {
                // When service hours are present, both values go into the format resource.
                // Otherwise the trimmed hotline is shown alone.
                HelpContactLine(
                    title = stringResource(R.string.mine_help_contact_hotline),
                    content = display.serviceHours?.let { hours ->
                        stringResource(
                            R.string.mine_help_contact_hotline_with_hours,
                            display.hotline,
                            hours,
                        )
                    } ?: display.hotline,
                )
                Spacer(Modifier.height(12.dp))
            }
            HelpContactLine(
                title = stringResource(R.string.mine_help_contact_email),
                content = emailDisplay,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = stringResource(R.string.mine_help_contact_desc),
                style = BilliardTheme.typography.body1.asSingleLine(),
                color = HelpCenterLayout.searchHintColor,
                fontWeight = FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(HelpCenterLayout.contactBottomPadding))
        }
    }
}

@Composable
private fun HelpContactLine(
    title: String,
    content: String,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Title and content sit side by side with no gap added here, each on one line with an
        // ellipsis.
        Text(
            text = title,
            style = BilliardTheme.typography.body1.asSingleLine(),
            color = HelpCenterLayout.searchHintColor,
            fontWeight = FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = content,
            style = BilliardTheme.typography.body1.asSingleLine(),
            color = HelpCenterLayout.contactMutedColor,
            fontWeight = FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Hotline text ready for display; serviceHours is null when there are no hours to show.
 */
data class HelpHotlineDisplay(val hotline: String, val serviceHours: String?)

/** Returns null when the hotline is blank; blank service hours become null. */
fun helpHotlineDisplayOrNull(
    hotline: String,
    serviceHours: String,
): HelpHotlineDisplay? {
    /**
     * Example: (" 12345 ", "  ") trims to "12345" and "", giving HelpHotlineDisplay("12345",
     * null). A hotline of only spaces returns null before the hours are looked at.
     */
    val trimmedHotline = hotline.trim()
    if (trimmedHotline.isEmpty()) return null
    val trimmedHours = serviceHours.trim()
    return HelpHotlineDisplay(
        hotline = trimmedHotline,
        serviceHours = trimmedHours.ifEmpty { null },
    )
}

@Preview
@Composable
private fun PreviewHelpHeroWithCategories() {
    BilliardTheme {
    }
}

// 帮助中心顶部搜索框示例。
@Preview(name = "HelpHero-WithSearchKeyword", showBackground = true, backgroundColor = 0xFFF0FBFB)
@Composable
private fun PreviewHelpHeroWithSearchKeyword() {
    // The keyword fills the search field, so the hint is hidden.
    BilliardTheme { HelpHeroWithCategories("预约", {}, {}) }
}

// 帮助中心热门问题列表示例。
@Preview(name = "HelpCenter-Content", showBackground = true, backgroundColor = 0xFFF0FBFB, heightDp = 800)
@Composable
private fun PreviewHelpCenterContent() {
    BilliardTheme {
        val questions = previewHelpQuestions()
        // Arguments follow HelpCenterContent's parameter order: questions, no expanded id, an
        // empty keyword, three false flags, the contact, then five no-op callbacks.
        HelpCenterContent(
            questions,
            null,
            "",
            false,
            false,
            false,
            previewHelpContact(),
            {},
            {},
            {},
            {},
            {},
        )
    }
}

// 帮助中心展开问题示例。
@Preview(name = "HelpCenter-ContentExpanded", showBackground = true, backgroundColor = 0xFFF0FBFB, heightDp = 800)
@Composable
private fun PreviewHelpCenterContentExpanded() {
    BilliardTheme {
        val questions = previewHelpQuestions()
        // "preview_question_2" matches the second sample's id, so that row renders open.
        HelpCenterContent(
            questions,
            "preview_question_2",
            "",
            false,
            false,
            false,
            previewHelpContact(),
            {},
            {},
            {},
            {},
            {},
        )
    }
}

// 帮助中心空列表反馈示例。
@Preview(name = "HelpCenter-ContentEmpty", showBackground = true, backgroundColor = 0xFFF0FBFB)
@Composable
private fun PreviewHelpCenterContentEmpty() {
    BilliardTheme {
        // An empty list with a default HelpContactInfo renders the header, the FAQ title and the
        // contact block with no rows. The contact lines then depend on HelpContactInfo's default
        // values.
        HelpCenterContent(
            emptyList(),
            null,
            "",
            false,
            false,
            false,
            HelpContactInfo(),
            {},
            {},
            {},
            {},
            {},
        )
    }
}

// 帮助中心搜索无结果反馈示例。
@Preview(name = "HelpCenter-ContentSearchEmpty", showBackground = true, backgroundColor = 0xFFF0FBFB)
@Composable
private fun PreviewHelpCenterContentSearchEmpty() {
    BilliardTheme {
        // The keyword fills the search field while the list has no rows.
        HelpCenterContent(
            emptyList(),
            null,
            "不存在的问题",
            false,
            false,
            false,
            previewHelpContact(),
            {},
            {},
            {},
            {},
            {},
        )
    }
}

// 帮助中心收起问题项示例。
@Preview(name = "HelpQuestionItem-Collapsed", showBackground = true, backgroundColor = 0xFFF0FBFB)
@Composable
private fun PreviewHelpQuestionItemCollapsed() {
    BilliardTheme {
        // The padding sits outside the row's own background and divider.
        HelpQuestionItem(
            info = previewHelpQuestions().first(),
            expanded = false,
            onClick = {},
            modifier = Modifier.padding(16.dp),
        )
    }
}

// 帮助中心展开问题项示例。
@Preview(name = "HelpQuestionItem-Expanded", showBackground = true, backgroundColor = 0xFFF0FBFB)
@Composable
private fun PreviewHelpQuestionItemExpanded() {
    BilliardTheme {
        // The second sample has non-blank content, so its content is shown rather than its
        // summary.
        HelpQuestionItem(
            info = previewHelpQuestions()[1],
            expanded = true,
            onClick = {},
            modifier = Modifier.padding(16.dp),
        )
    }
}

// 帮助中心完整人工客服说明示例。
@Preview(name = "HelpContactSection-WithHotline", showBackground = true, backgroundColor = 0xFFF0FBFB)
@Composable
private fun PreviewHelpContactSectionWithHotline() {
    // Both hotline and hours are set, so the combined hotline line appears above the email.
    BilliardTheme { HelpContactSection(info = previewHelpContact(), modifier = Modifier.padding(16.dp)) }
}

// 帮助中心缺少热线时的说明示例。
@Preview(name = "HelpContactSection-EmailOnly", showBackground = true, backgroundColor = 0xFFF0FBFB)
@Composable
private fun PreviewHelpContactSectionEmailOnly() {
    // A blank hotline makes helpHotlineDisplayOrNull return null, so only the email line and the
    // description show.
    BilliardTheme { HelpContactSection(info = HelpContactInfo(hotline = "", serviceHours = "", email = "support@helpdesk.example"), modifier = Modifier.padding(16.dp)) }
}

// 预览用的示例问题。
private fun previewHelpQuestions(): List<QuestionInfo> = listOf(
    QuestionInfo(id = "preview_question_1", categoryId = "account", categoryName = "账号登录", question = "如何修改登录密码？", summary = "在账号管理页通过短信验证码重置。", content = "进入「我的-设置-账号管理」，点击「修改密码」，验证已绑手机号后收到短信验证码，设置新密码即可。"),
    QuestionInfo(id = "preview_question_2", categoryId = "booking", categoryName = "赛程预约", question = "预约的赛程开始前多久可以取消？", summary = "赛前 30 分钟可取消。", content = "在「我的-赛程预约」列表内对应场次点击取消即可；已开始的场次无法取消。"),
    QuestionInfo(id = "preview_question_3", categoryId = "invite", categoryName = "邀请有礼", question = "邀请好友后奖励多久到账？", summary = "好友完成首个任务后发放。", content = "好友通过你的邀请码注册并完成后首个任务后，奖励会于 24 小时内发放到账户。")
)

// 预览用的示例客服信息。
private fun previewHelpContact(): HelpContactInfo = HelpContactInfo(hotline = "400-000-0000", serviceHours = "9:00—21:00", email = "support@helpdesk.example")
