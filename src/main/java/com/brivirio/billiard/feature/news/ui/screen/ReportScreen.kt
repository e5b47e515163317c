/*
 * Builds a report form where the user picks one reason from a radio list and submits it through
 * ReportViewModel. An extra text field appears only while Other is selected. The chosen reason and
 * the extra text live in remembered local state, while the view model supplies submission state
 * and a stream of one-off effects. On entry the screen passes the news id and target type to the
 * view model, then routes its effects into ReportEffectCollector. That collector shows toasts and
 * calls onBack when a ReportSuccess effect arrives.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.ReportUiEffect
import com.brivirio.billiard.core.common.ui.AppToast
import kotlinx.coroutines.flow.FlowCollector
import android.widget.Toast
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.data.repository.FakeReportRepository
import com.brivirio.billiard.core.data.repository.ReportReason
import com.brivirio.billiard.core.data.repository.ReportRepository
import com.brivirio.billiard.core.data.repository.ReportTargetType
import com.brivirio.billiard.core.ui.analytics.AnalyticsPageEffect
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.feature.news.ui.vm.ReportViewModel

// 举报页：选择举报理由（"其他"可补充说明）后提交。
@Composable
fun ReportScreen(
    reportRepository: ReportRepository,
    newsId: String,
    targetType: ReportTargetType,
    onBack: () -> Unit,
    viewModel: ReportViewModel = viewModel(factory = ReportViewModel.factory(reportRepository)),
) {
    // Only isSubmitting is read here; it drives whether the submit button is enabled, and also its
    // spinner and label.
    val uiState by viewModel.state.collectAsState()
    val context = LocalContext.current
    // Null until the user taps a row. While null, the submit button stays disabled and its click
    // handler returns early. Being remember rather than rememberSaveable, the selection lasts
    // across recompositions but not across recreation of the composition.
    var selectedReason by remember { mutableStateOf<ReportReason?>(null) }
    // Kept even after the user switches away from Other, but only sent when Other is the submitted
    // reason. For example, if the user types abc, then selects Advertising and submits, onSubmit
    // receives an empty string.
    var otherText by remember { mutableStateOf("") }

    // Keyed on both arguments, so onEnter runs once per distinct newsId and targetType pair while
    // the screen is composed. It runs again if either value changes.
    LaunchedEffect(newsId, targetType) {
        viewModel.onEnter(newsId, targetType)
    }

    // Keyed on Unit, so a single collection starts on first composition and is cancelled when the
    // screen leaves composition. Because the key never changes, the collector keeps the context
    // and onBack captured at that first composition.
    LaunchedEffect(Unit) {
        viewModel.effects.collect(
            ReportEffectCollector(
                context = context,
                onBack = onBack,
            ),
        )
    }

    AnalyticsPageEffect(pageName = "news_report")

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BilliardTheme.colors.commentMenuBackground),
    ) {
        BilliardTopBar(
            title = stringResource(R.string.news_report_title),
            onBack = onBack,
            titleFontWeight = FontWeight.Normal,
        )

        // 顶部说明文字
        Text(
            text = stringResource(R.string.news_report_page_subtitle),
            modifier = Modifier.padding(
                horizontal = BilliardTheme.dimens.spacingLarge,
                vertical = BilliardTheme.dimens.spacingMedium,
            ),
            color = BilliardTheme.colors.secondaryText,
            style = BilliardTheme.typography.body2,
        )

        // 举报理由单选列表
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .selectableGroup(),
        ) {
            // One row per enum entry, in declaration order. The when below is an expression over
            // the enum with no else branch, so adding a ReportReason entry will not compile until
            // it is given a label string.
            ReportReason.entries.forEach { reason ->
                val labelRes = when (reason) {
                    ReportReason.FalseInformation -> R.string.news_report_reason_false_info
                    ReportReason.PornographicOrVulgar -> R.string.news_report_reason_vulgar
                    ReportReason.AbuseOrAttack -> R.string.news_report_reason_abuse
                    ReportReason.Advertising -> R.string.news_report_reason_advertising
                    ReportReason.InfringementOrPlagiarism -> R.string.news_report_reason_infringement
                    ReportReason.Other -> R.string.news_report_reason_other
                }
                // Both the whole row and the radio button write the same state, so tapping either
                // one selects the reason. The row is at least 56dp tall.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 56.dp)
                        .clickable { selectedReason = reason }
                        .background(Color.White)
                        .padding(horizontal = BilliardTheme.dimens.spacingLarge),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text(
                        text = stringResource(labelRes),
                        color = BilliardTheme.colors.onSurface,
                        style = BilliardTheme.typography.body1,
                    )
                    RadioButton(
                        selected = selectedReason == reason,
                        onClick = { selectedReason = reason },
                        colors = RadioButtonDefaults.colors(
                            selectedColor = BilliardTheme.colors.primary,
                        ),
                    )
                }
                // Testing reason inside the loop places the input directly under the Other row,
                // and only while Other is selected. Picking another reason hides the field, but
                // otherText is kept.
                if (reason == ReportReason.Other && selectedReason == ReportReason.Other) {
                    // 选中"其他"时展开 100 字补充说明输入框
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color.White)
                            .padding(
                                horizontal = BilliardTheme.dimens.spacingLarge,
                                vertical = BilliardTheme.dimens.spacingSmall,
                            ),
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium))
                                .background(BilliardTheme.colors.commentMenuBackground)
                                .padding(BilliardTheme.dimens.spacingSmall),
                        ) {
                            // The length check rejects a whole edit that would exceed 100
                            // characters instead of truncating it. For example, pasting 150
                            // characters into an empty field leaves it unchanged. maxLines limits
                            // only the visible lines, not the length.
                            BasicTextField(
                                value = otherText,
                                onValueChange = { newValue ->
                                    if (newValue.length <= 100) {
                                        otherText = newValue
                                    }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(BilliardTheme.colors.commentMenuBackground),
                                textStyle = BilliardTheme.typography.body1.copy(
                                    color = BilliardTheme.colors.onSurface,
                                ),
                                maxLines = 4,
                                cursorBrush = SolidColor(
                                    BilliardTheme.colors.primary,
                                ),
                                decorationBox = { innerTextField ->
                                    if (otherText.isEmpty()) {
                                        // The hint is drawn only while otherText is empty,
                                        // alongside the real text field.
                                        Text(
                                            text = stringResource(R.string.news_report_other_hint),
                                            color = BilliardTheme.colors.secondaryText,
                                            style = BilliardTheme.typography.body1,
                                        )
                                    }
                                    innerTextField()
                                },
                            )
                        }
                        // Shows the current length through a format string. The field never
                        // accepts more than 100 characters, so the error colour appears exactly
                        // when the text reaches 100.
                        Text(
                            text = stringResource(
                                R.string.news_report_other_counter,
                                otherText.length,
                            ),
                            color = if (otherText.length >= 100) {
                                BilliardTheme.colors.error
                            } else {
                                BilliardTheme.colors.secondaryText
                            },
                            style = BilliardTheme.typography.caption,
                            modifier = Modifier
                                .align(Alignment.End)
                                .padding(end = BilliardTheme.dimens.spacingExtraSmall),
                        )
                    }
                }
                Spacer(Modifier.height(BilliardTheme.dimens.spacingTiny))
            }
        }

        Spacer(Modifier.height(BilliardTheme.dimens.spacingExtraLarge))

        // The elvis return covers a null selection even though enabled already blocks it. For
        // Other the text is trimmed after the length check, so 100 characters with two trailing
        // spaces submit as 98. Any other reason submits an empty string. Enabled also turns off
        // while isSubmitting is true, so taps during a submission do nothing.
        Button(
            onClick = {
                val reason = selectedReason ?: return@Button
                viewModel.onSubmit(reason, if (reason == ReportReason.Other) otherText.trim() else "")
            },
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .heightIn(min = 48.dp)
                .padding(horizontal = BilliardTheme.dimens.spacingLarge)
                .padding(bottom = BilliardTheme.dimens.spacingLarge)
                .height(44.dp),
            enabled = selectedReason != null && !uiState.isSubmitting,
            shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
            colors = ButtonDefaults.buttonColors(
                containerColor = BilliardTheme.colors.primary,
                contentColor = BilliardTheme.colors.onPrimary,
                disabledContainerColor = Color(0xFFE2E8E6),
                disabledContentColor = BilliardTheme.colors.secondaryText,
            ),
        ) {
            // While submitting, the spinner and a small spacer are placed before the label, and
            // the label switches to the submitting text.
            if (uiState.isSubmitting) {
                CircularProgressIndicator(
                    modifier = Modifier.height(BilliardTheme.dimens.iconTiny18),
                    color = BilliardTheme.colors.onPrimary,
                    strokeWidth = 2.dp,
                )
                Spacer(Modifier.width(BilliardTheme.dimens.spacingSmall))
            }
            Text(
                text = if (uiState.isSubmitting) {
                    stringResource(R.string.news_report_submitting)
                } else {
                    stringResource(R.string.news_report_submit)
                },
                fontWeight = FontWeight.Medium,
                style = BilliardTheme.typography.subtitle1.copy(
                    fontWeight = FontWeight.Normal,
                ),
            )
        }
    }
}

/**
 * Passes FakeReportRepository into the default viewModel factory, so the preview renders the real
 * layout without a live repository.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF5F5F5)
@Composable
fun PreviewReportScreenUI() {
    ReportScreen(
        reportRepository = FakeReportRepository(),
        newsId = "newsId",
        targetType = ReportTargetType.News,
        onBack = {},
    )
}

/** Report page effects: toasts, and closing the page once the report is accepted. */
private class ReportEffectCollector(
    private val context: Context,
    private val onBack: () -> Unit,
) : FlowCollector<ReportUiEffect> {
    /**
     * Called on the coroutine started by the Unit-keyed LaunchedEffect, so effects are handled one
     * at a time in emission order. Both toast cases use a short duration; ShowToastRes resolves
     * its resource id through context.getString first. ReportSuccess calls onBack once per emitted
     * effect.
     */
    override suspend fun emit(value: ReportUiEffect) {
        when (value) {
            is ReportUiEffect.ShowToast -> AppToast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
            is ReportUiEffect.ShowToastRes ->
                AppToast.makeText(context, context.getString(value.messageRes), Toast.LENGTH_SHORT).show()
            ReportUiEffect.ReportSuccess -> onBack()
        }
    }
}
