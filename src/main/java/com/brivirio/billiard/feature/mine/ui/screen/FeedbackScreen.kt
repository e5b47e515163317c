/*
 * Draws a feedback form in Compose, with a custom top bar, feedback-type chips, a multiline
 * description with a character counter, a contact field, a tips line and a submit button. Data
 * flows one way. FeedbackScreen reads the view model's state flow, and every tap or edit goes back
 * as a FeedbackUiEvent through onEvent. One-off effects are collected once and handed to
 * FeedbackEffectCollector along with the context and onBack. The private helpers keep no state of
 * their own; they draw the values they are given and report clicks and edits through lambdas.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.component.BilliardBackIcon
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.ui.vm.FeedbackUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.FeedbackViewModel

/**
 * By default the view model is created through FeedbackViewModel.factory with three repositories
 * from RepositoryProvider. Because viewModel() scopes it to the current owner, the same instance
 * is reused across recompositions. Callers can pass their own instance instead.
 */
@Composable
fun FeedbackScreen(
    onBack: () -> Unit,
    viewModel: FeedbackViewModel = viewModel(
        factory = FeedbackViewModel.factory(
            RepositoryProvider.feedbackRepository,
            RepositoryProvider.mineRepository,
            RepositoryProvider.dataRepository
        )
    )
) {
    // Each new state emitted by the view model triggers a recomposition that reads this value.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    // OnResume is sent every time the lifecycle owner reaches ON_RESUME. That includes the first
    // time the screen appears and every later return to the foreground.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        viewModel.onEvent(FeedbackUiEvent.OnResume)
    }

    // Collects one-off UI effects from the view model.
    LaunchedEffect(Unit) {
        // With the Unit key, collection starts once when the screen enters composition and stops
        // when it leaves. The collector therefore keeps the context and onBack captured at that
        // moment.
        viewModel.effects.collect(FeedbackEffectCollector(context = context, onBack = onBack))
    }

    // The position in this list is the type value exchanged with the view model. Tapping the third
    // chip sends OnTypeChanged(2), and that chip is highlighted only while state.type == 2.
    // Reordering these entries changes which label a stored type refers to.
    val types = listOf(
        stringResource(R.string.mine_feedback_type_function),
        stringResource(R.string.mine_feedback_type_content),
        stringResource(R.string.mine_feedback_type_product),
        stringResource(R.string.mine_feedback_type_other)
    )
    // Content made only of spaces counts as blank, so "   " leaves the button disabled. While a
    // submission is running the button is also disabled, which blocks a second OnSubmit.
    val enabled = state.content.isNotBlank() && !state.isSubmitting

    // The insets are zero so the Scaffold adds none of its own. The top bar pads for the status
    // bar itself, and the column below adds navigationBarsPadding.
    Scaffold(
        topBar = {
            FeedbackTopBar(
                title = stringResource(R.string.mine_feedback_title),
                recordText = stringResource(R.string.mine_feedback_record),
                showRecordsBadge = state.showRecordsBadge,
                onBack = onBack,
                onRecordsClick = { viewModel.onEvent(FeedbackUiEvent.OnNavigateToRecords) }
            )
        },
        containerColor = BilliardTheme.colors.cardBackground,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .navigationBarsPadding()
                .padding(horizontal = FeedbackLayout.screenHorizontalPadding)
                .padding(top = FeedbackLayout.contentTopPadding)
        ) {
            FeedbackSection(
                title = stringResource(R.string.mine_feedback_type_title)
            ) {
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(FeedbackLayout.chipSpacing)
                ) {
                    // Items are built by index, so each chip's click reports its own index. Its
                    // selected flag comes from comparing that index with state.type.
                    items(types.size) { index ->
                        FeedbackTypeChip(
                            text = types[index],
                            selected = state.type == index,
                            onClick = { viewModel.onEvent(FeedbackUiEvent.OnTypeChanged(index)) }
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(FeedbackLayout.sectionSpacing))

            // The counter shows the current length against 500, for example "hello" gives 5/500.
            // Nothing on this screen cuts the input at 500 characters; any limit has to come from
            // the view model's handling of OnContentChanged.
            FeedbackSection(
                title = stringResource(R.string.mine_feedback_desc_title),
                trailing = {
                    Text(
                        text = "${state.content.length}/500",
                        color = BilliardPalette.gray999,
                        style = BilliardTheme.typography.caption.asSingleLine()
                    )
                }
            ) {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(FeedbackLayout.contentInputHeight),
                    shape = RoundedCornerShape(FeedbackLayout.inputRadius),
                    color = FeedbackLayout.inputBackground
                ) {
                    // The field always shows state.content. If the view model drops or alters an
                    // edit, the field shows the stored value rather than what was typed.
                    FeedbackMultilineInput(
                        value = state.content,
                        onValueChange = { viewModel.onEvent(FeedbackUiEvent.OnContentChanged(it)) },
                        placeholder = stringResource(R.string.mine_feedback_desc_hint)
                    )
                }
            }

            Spacer(modifier = Modifier.height(FeedbackLayout.sectionSpacing))

            FeedbackSection(
                title = stringResource(R.string.mine_feedback_contact_title)
            ) {
                FeedbackSingleLineInput(
                    value = state.contact,
                    onValueChange = { viewModel.onEvent(FeedbackUiEvent.OnContactChanged(it)) },
                    placeholder = stringResource(R.string.mine_feedback_contact_hint)
                )

                Spacer(modifier = Modifier.height(FeedbackLayout.tipsTopSpacing))

                Text(
                    text = stringResource(R.string.mine_feedback_tips),
                    color = BilliardPalette.gray666,
                    style = BilliardTheme.typography.caption
                )
            }

            // This weighted spacer takes up all leftover height in the column, which keeps the
            // submit button at the bottom of the screen.
            Spacer(modifier = Modifier.weight(1f))

            Button(
                onClick = { viewModel.onEvent(FeedbackUiEvent.OnSubmit) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(FeedbackLayout.submitButtonHeight),
                enabled = enabled,
                shape = RoundedCornerShape(FeedbackLayout.submitRadius),
                colors = ButtonDefaults.buttonColors(
                    containerColor = FeedbackLayout.brandGreen,
                    contentColor = BilliardTheme.colors.onPrimary,
                    disabledContainerColor = FeedbackLayout.disabledSubmitColor,
                    disabledContentColor = BilliardTheme.colors.onPrimary
                ),
                contentPadding = PaddingValues(horizontal = BilliardTheme.dimens.spacingLarge)
            ) {
                // While submitting, a spinner replaces the label inside the button. Because the
                // button is disabled at the same time, it stays visible but cannot be clicked.
                if (state.isSubmitting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(BilliardTheme.dimens.iconMedium),
                        color = BilliardTheme.colors.onPrimary,
                        strokeWidth = BilliardTheme.dimens.spacingTiny
                    )
                } else {
                    // The label uses a fixed white color, while the spinner uses the theme's
                    // onPrimary color.
                    Text(
                        text = stringResource(R.string.mine_feedback_submit),
                        color = Color.White,
                        style = BilliardTheme.typography.subtitle700.asSingleLine()
                    )
                }
            }

            Spacer(modifier = Modifier.height(FeedbackLayout.submitBottomPadding))
        }
    }
}

/**
 * The top bar is built by hand. A surface-colored column contains a status-bar spacer, then a
 * fixed-height box that layers the back button, the centered title and the records action on top
 * of each other.
 */
@Composable
private fun FeedbackTopBar(
    title: String,
    recordText: String,
    showRecordsBadge: Boolean,
    onBack: () -> Unit,
    onRecordsClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(BilliardTheme.colors.surface)
    ) {
        // This spacer is as tall as the status bar, so the surface background extends behind the
        // status bar and the bar's content starts below it.
        Spacer(modifier = Modifier.statusBarsPadding())
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(FeedbackLayout.topBarHeight)
        ) {
            // The 40dp clickable box gives the 13x20dp back icon a larger touch target, with the
            // icon kept at the start of that box.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 12.dp)
                    .size(40.dp)
                    .clickable(
                        role = Role.Button,
                        onClick = onBack
                    ),
                contentAlignment = Alignment.CenterStart
            ) {
                BilliardBackIcon(
                    modifier = Modifier.size(
                        width = 13.dp,
                        height = 20.dp
                    ),
                    tint = Color.Black
                )
            }

            // The title is centered in the full-width box, not in the space between the side
            // elements, so it stays in the middle whatever widths the back button and records
            // action have.
            Text(
                text = title,
                modifier = Modifier.align(Alignment.Center),
                color = BilliardTheme.colors.monthTextColor,
                style = BilliardTheme.typography.subtitle700.asSingleLine(),
                textAlign = TextAlign.Center
            )

            // The clickable comes before the padding in this chain, so the padded area around the
            // records text also responds to taps.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .height(FeedbackLayout.topBarActionHeight)
                    .clickable(onClick = onRecordsClick)
                    .padding(
                        start = BilliardTheme.dimens.spacingSmall,
                        end = BilliardTheme.dimens.spacingLarge
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = recordText,
                    color = BilliardTheme.colors.monthTextColor,
                    style = BilliardTheme.typography.body1.asSingleLine()
                )
                // The dot is aligned to the box's top end, then shifted right by spacingExtraSmall
                // and up by spacingTiny, so it sits over the corner of the records text. Its test
                // tag lets UI tests check whether the badge is shown.
                if (showRecordsBadge) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset(
                                x = BilliardTheme.dimens.spacingExtraSmall,
                                y = -BilliardTheme.dimens.spacingTiny
                            )
                            .size(FeedbackLayout.recordNoticeSize)
                            .background(
                                color = BilliardTheme.colors.mineNotice,
                                shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle)
                            )
                            .testTag("feedback_records_notice_dot")
                    )
                }
            }
        }
    }
}

/**
 * Each section is a title row followed by the given content. The title takes weight 1f, so any
 * trailing element, such as the character counter, is pushed to the end of the row. The content
 * runs in ColumnScope, so it stacks under the title.
 */
@Composable
private fun FeedbackSection(
    title: String,
    trailing: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = FeedbackLayout.sectionTitleBottomSpacing),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = BilliardTheme.colors.monthTextColor,
                style = BilliardTheme.typography.subtitle700
            )

            if (trailing != null) {
                trailing()
            }
        }
        content()
    }
}

/**
 * A pill-shaped chip whose background, text and border colors all depend on selected. A selected
 * chip uses the brand green border with a light green fill; an unselected chip uses a gray border
 * on the surface color. The border width is the same in both states, so selecting a chip does not
 * change its size.
 */
@Composable
private fun FeedbackTypeChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    val containerColor = if (selected) BilliardPalette.colorE9F9F2 else BilliardTheme.colors.surface
    val textColor = if (selected) BilliardPalette.color12B978 else BilliardPalette.gray666

    Surface(
        modifier = Modifier
            .height(FeedbackLayout.typeChipHeight)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
        color = containerColor,
        border = if (selected) {
            BorderStroke(FeedbackLayout.borderWidth, FeedbackLayout.brandGreen)
        } else {
            BorderStroke(FeedbackLayout.borderWidth, BilliardPalette.gray300)
        }
    ) {
        Box(
            modifier = Modifier.padding(horizontal = FeedbackLayout.chipHorizontalPadding),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                color = textColor,
                fontWeight = FontWeight.Normal,
                style = BilliardTheme.typography.body2.asSingleLine()
            )
        }
    }
}

/**
 * The input fills the fixed-height Surface its caller provides, with the text starting at the top
 * left. It does not limit the number of lines.
 */
@Composable
private fun FeedbackMultilineInput(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(FeedbackLayout.inputPadding),
        contentAlignment = Alignment.TopStart
    ) {
        // Inside decorationBox, the placeholder is drawn only while value is empty, and
        // innerTextField() is always called after it. Leaving out that call would remove the
        // editable text and the cursor.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxSize(),
            textStyle = BilliardTheme.typography.body1.copy(
                color = BilliardTheme.colors.monthTextColor,
                fontWeight = FontWeight.Normal
            ),
            singleLine = false,
            cursorBrush = SolidColor(FeedbackLayout.brandGreen),
            decorationBox = { innerTextField ->
                if (value.isEmpty()) {
                    Text(
                        text = placeholder,
                        color = BilliardPalette.gray999,
                        fontWeight = FontWeight.Normal,
                        style = BilliardTheme.typography.body1
                    )
                }
                innerTextField()
            }
        )
    }
}

/**
 * The contact input draws its own fixed-height rounded Surface and centers one line of text
 * vertically. The placeholder appears only while the value is empty.
 */
@Composable
private fun FeedbackSingleLineInput(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(FeedbackLayout.contactInputHeight),
        shape = RoundedCornerShape(FeedbackLayout.inputRadius),
        color = FeedbackLayout.inputBackground
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = FeedbackLayout.inputPadding),
            contentAlignment = Alignment.CenterStart
        ) {
            // singleLine = true makes the field scroll horizontally instead of wrapping. Its
            // placeholder uses the single-line text style to match.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = BilliardTheme.typography.body1.copy(
                    color = BilliardTheme.colors.monthTextColor,
                    fontWeight = FontWeight.Normal
                ),
                singleLine = true,
                cursorBrush = SolidColor(FeedbackLayout.brandGreen),
                decorationBox = { innerTextField ->
                    if (value.isEmpty()) {
                        Text(
                            text = placeholder,
                            color = BilliardPalette.gray999,
                            fontWeight = FontWeight.Normal,
                            style = BilliardTheme.typography.body1.asSingleLine()
                        )
                    }
                    innerTextField()
                }
            )
        }
    }
}
