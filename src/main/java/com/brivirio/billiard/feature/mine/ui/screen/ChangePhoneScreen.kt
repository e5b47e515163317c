/*
 * Renders the screen for binding a phone number to the account or changing the bound one.
 * ChangePhoneScreen gets a ChangePhoneViewModel from a factory built from RepositoryProvider,
 * sends Load once, and collects one-shot effects. It then passes the collected state and
 * event-forwarding lambdas to the stateless ChangePhoneContent. Each keystroke or tap becomes a
 * ChangePhoneUiEvent, and the ViewModel answers with a new ChangePhoneUiState that recomposes the
 * fields, the countdown label and the confirm button. Titles, the current-number card and the
 * button label all follow hasBoundPhone, while confirmEnabled and submitting control the button.
 * The previews drive ChangePhoneContent with fixed states and no ViewModel.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.ui.vm.ChangePhoneUiEffect
import com.brivirio.billiard.feature.mine.ui.vm.ChangePhoneUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.ChangePhoneUiState
import com.brivirio.billiard.feature.mine.ui.vm.ChangePhoneViewModel

/**
 * 换绑手机号页。
 * 顶栏随 [ChangePhoneUiState.hasBoundPhone] 改标题（绑定 vs 换绑）；大卡片"当前手机号"仅已绑定时显示；
 * 输入组「新手机号」「验证码（倒计时 / 获取验证码）」；底部绿色 CTA「确定换绑 | 确定绑定」，
 * 提交中（[ChangePhoneUiState.submitting]）显示加载圈。
 */
@Composable
fun ChangePhoneScreen(
    onBack: () -> Unit,
    viewModel: ChangePhoneViewModel = viewModel(
        factory = ChangePhoneViewModel.factory(
            dataRepository = RepositoryProvider.dataRepository,
            authRepository = requireNotNull(RepositoryProvider.authRepository),
            smsCodeCooldownStore = RepositoryProvider.smsCodeCooldownStore,
        ),
    ),
) {
    // Reads the ViewModel's state through a delegated property, so every new emission recomposes
    // this function and the content below it.
    val state by viewModel.state.collectAsState()
    // Captured once here and handed to the effect collector together with onBack.
    val context = LocalContext.current

    // The Unit key means Load is sent once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.onEvent(ChangePhoneUiEvent.Load) }
    // This collection is kept separate from the Load effect so the two run in their own
    // coroutines. It is cancelled when the screen leaves composition. Because the key is Unit, the
    // collector keeps the context and onBack from the first composition even if the caller later
    // passes a new lambda.
    LaunchedEffect(Unit) {
        // NavigateBack reuses onBack, so it leaves the screen the same way as the top-bar back
        // button.
        viewModel.effects.collect(ChangePhoneEffectCollector(context, onBack))
    }

    // Only plain state and callbacks cross this boundary, which lets the previews render the
    // layout without repositories or a ViewModel.
    ChangePhoneContent(
        state = state,
        onBack = onBack,
        onPhoneChanged = { viewModel.onEvent(ChangePhoneUiEvent.PhoneChanged(it)) },
        onCodeChanged = { viewModel.onEvent(ChangePhoneUiEvent.CodeChanged(it)) },
        onGetCode = { viewModel.onEvent(ChangePhoneUiEvent.RequestSmsCode) },
        onConfirm = { viewModel.onEvent(ChangePhoneUiEvent.Confirm) },
    )
}

/**
 * Stateless layout for the screen: everything shown comes from state, and every user action leaves
 * through one of the five callbacks.
 */
@Composable
private fun ChangePhoneContent(
    state: ChangePhoneUiState,
    onBack: () -> Unit,
    onPhoneChanged: (String) -> Unit,
    onCodeChanged: (String) -> Unit,
    onGetCode: () -> Unit,
    onConfirm: () -> Unit,
) {
    // contentWindowInsets is zeroed, so the padding only accounts for the top bar. The
    // navigation-bar inset is added separately by navigationBarsPadding on the Box below.
    Scaffold(
        topBar = {
            BilliardTopBar(
                title = stringResource(
                    if (state.hasBoundPhone) R.string.mine_account_change_phone_title
                    else R.string.mine_account_bind_phone_title,
                ),
                onBack = onBack,
                dividerColor = BilliardTheme.colors.divider,
            )
        },
        containerColor = BilliardTheme.colors.commentMenuBackground,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .navigationBarsPadding()
                // 根节点 tag，供测试定位
                .testTag("change_phone_screen"),
            contentAlignment = Alignment.TopStart,
        ) {
            // The form column is top-aligned in the Box. The confirm button is a sibling aligned
            // to BottomCenter, so its position does not depend on how tall this column is.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = BilliardTheme.dimens.spacingLarge)
                    .padding(top = BilliardTheme.dimens.spacingLarge),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The current-number card and its following spacer appear only for an already
                // bound account. With nothing bound, the input card moves up to the top.
                if (state.hasBoundPhone) {
                    SettingsCardGroup8 {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(50.dp)
                                .padding(horizontal = BilliardTheme.dimens.spacingLarge),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = stringResource(R.string.mine_account_current_phone),
                                color = BilliardTheme.colors.monthTextColor,
                                style = BilliardTheme.typography.body2.asSingleLine(),
                            )
                            // A weighted spacer takes all the leftover width, pushing the masked
                            // number flush to the right edge of the 50dp row.
                            Spacer(Modifier.weight(1f))
                            // 脱敏显示；无法脱敏时退回原值
                            val masked = maskBoundMobileOrNull(state.currentMobile) ?: state.currentMobile
                            Text(
                                text = masked,
                                color = BilliardTheme.colors.monthTextColor,
                                style = BilliardTheme.typography.subtitle700.asSingleLine(),
                            )
                        }
                    }
                    // Placed inside the if, so the gap appears only when the card above it exists.
                    SettingsPageSpacer()
                }
                // Both input rows share one card. The divider belongs to the phone row, so it
                // separates the two rows rather than ending the card.
                SettingsCardGroup {
                    PhoneInputRow(
                        value = state.phone,
                        onValueChange = onPhoneChanged,
                        placeholder = stringResource(R.string.mine_account_phone_placeholder),
                        testTag = "change_phone_input",
                        showDivider = true,
                    )
                    // Receives countdownSec and smsSending as well as the text, because the
                    // trailing label and its clickability are derived from them inside
                    // CodeInputRow.
                    CodeInputRow(
                        value = state.code,
                        onValueChange = onCodeChanged,
                        placeholder = stringResource(R.string.mine_account_code_placeholder),
                        countdownSec = state.countdownSec,
                        smsSending = state.smsSending,
                        onGetCode = onGetCode,
                        testTag = "change_phone_code_input",
                    )
                }
            }

            // 底部绿色 CTA：距底 spacingHuge40
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(horizontal = BilliardTheme.dimens.spacingLarge)
                    .padding(bottom = BilliardTheme.dimens.spacingHuge40)
                    .height(48.dp)
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium))
                    .background(
                        if (state.confirmEnabled) BilliardTheme.colors.auxiliaryColorGreen
                        else BilliardPalette.gray300,
                    )
                    .then(
                        if (state.confirmEnabled) Modifier.clickable(onClick = onConfirm) else Modifier,
                    )
                    .testTag("change_phone_confirm"),
                contentAlignment = Alignment.Center,
            ) {
                // While submitting, the spinner replaces the label. Whether the button reacts to
                // taps is still decided only by confirmEnabled in the modifier chain above.
                if (state.submitting) {
                    // Sized at 18dp so it sits inside the 48dp-high button without changing its
                    // height.
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = BilliardTheme.colors.onPrimary,
                        strokeWidth = 2.dp,
                    )
                } else {
                    // Uses the same hasBoundPhone branch as the top-bar title, so the button label
                    // always matches the title.
                    Text(
                        text = stringResource(
                            if (state.hasBoundPhone) R.string.mine_account_confirm_change
                            else R.string.mine_account_confirm_bind,
                        ),
                        color = BilliardPalette.white,
                        style = BilliardTheme.typography.subtitle700.asSingleLine(),
                    )
                }
            }
        }
    }
}

/**
 * 「新手机号」输入行：固定高 50dp；占满宽、文字居左，可选底部分隔线。
 */
@Composable
private fun PhoneInputRow(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    testTag: String,
    showDivider: Boolean,
) {
    // The divider sits outside the fixed 50dp box, so a row with showDivider true is taller by the
    // divider's thickness.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The height and horizontal padding are set on the box rather than the text field, so the
        // tappable field fills only the padded inner width.
        Box(
            // contentAlignment 使 BasicTextField 在行内垂直居中
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .padding(horizontal = BilliardTheme.dimens.spacingLarge),
            contentAlignment = Alignment.CenterStart,
        ) {
            // A controlled field: it shows whatever value the state holds, and each edit is sent
            // unchanged to onValueChange. Any trimming or length limit therefore has to happen in
            // the ViewModel before the state changes.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag(testTag),
                textStyle = BilliardTheme.typography.body1
                    .copy(color = BilliardTheme.colors.monthTextColor)
                    .asSingleLine(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
                cursorBrush = SolidColor(BilliardTheme.colors.auxiliaryColorGreen),
                decorationBox = { inner ->
                    if (value.isEmpty()) {
                        // The placeholder is composed only while value is empty, so it disappears
                        // as soon as the state holds one character.
                        Text(
                            text = placeholder,
                            color = BilliardPalette.gray999,
                            style = BilliardTheme.typography.body1.asSingleLine(),
                        )
                    }
                    inner()
                },
            )
        }
        // Optional, so the same row can be the last one in a card without a trailing line.
        if (showDivider) {
            HorizontalDivider(color = BilliardTheme.colors.divider)
        }
    }
}

/**
 * 「验证码」输入行：固定高 50dp；
 *  - 左侧输入框（Number 键盘，body2 字号）；
 *  - 右侧按钮文案：
 *      * smsSending → 加载文案；
 *      * 倒计时中（countdownSec > 0）→ 倒计时文案，灰字；
 *      * 默认 → 「获取验证码」，绿字 + Bold，点击 [onGetCode]。
 */
@Composable
private fun CodeInputRow(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    countdownSec: Int,
    smsSending: Boolean,
    onGetCode: () -> Unit,
    testTag: String,
) {
    // The text field takes weight 1f and the trailing label takes its natural width, so a long
    // countdown string narrows the input rather than overflowing the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .padding(horizontal = BilliardTheme.dimens.spacingLarge),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Uses the Number keyboard, but nothing here limits the code's length or content; the raw
        // text goes to onValueChange.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .weight(1f)
                .testTag(testTag),
            textStyle = BilliardTheme.typography.body2.copy(
                color = BilliardTheme.colors.monthTextColor,
            ),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            cursorBrush = SolidColor(BilliardTheme.colors.auxiliaryColorGreen),
            decorationBox = { inner ->
                if (value.isEmpty()) {
                    Text(
                        text = placeholder,
                        color = BilliardPalette.gray999,
                        style = BilliardTheme.typography.body2,
                    )
                }
                inner()
            },
        )
        // smsSending is checked first, so while a request is in flight the label reads loading
        // even if countdownSec is positive. For example, with smsSending false and countdownSec
        // 42, the countdown string is formatted with 42.
        val countdownText = when {
            smsSending -> stringResource(R.string.common_loading)
            countdownSec > 0 -> stringResource(R.string.mine_account_code_countdown, countdownSec)
            else -> stringResource(R.string.mine_account_get_code)
        }
        // canClick requires countdownSec to be exactly 0, while highlighted accepts any value at
        // or below 0. With countdownSec 0 and no request in flight, both are true and the label is
        // green, bold and tappable. With 42, both are false.
        val canClick = countdownSec == 0 && !smsSending
        val highlighted = countdownSec <= 0 && !smsSending
        // 可获取时绿色 + Bold；否则灰色 + 常规字重
        val textColor = if (highlighted) BilliardPalette.color12B978 else BilliardPalette.gray666
        val textStyle = BilliardTheme.typography.body2.copy(
            fontWeight = if (highlighted) FontWeight.Bold else FontWeight.Normal,
        )
        // clickable comes before padding in the chain, so the tappable area also covers the
        // spacingSmall gap on the label's start side.
        Text(
            text = countdownText,
            color = textColor,
            style = textStyle,
            modifier = Modifier
                .clickable(enabled = canClick, onClick = onGetCode)
                .testTag("change_phone_get_code")
                .padding(start = BilliardTheme.dimens.spacingSmall),
        )
    }
}

// ── @Preview ───────────────────────────────────────────────────────

@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
private fun PreviewChangePhoneContentBind() {
    // Preview with every field empty and no current number, which shows placeholders and the idle
    // get-code label.
    BilliardTheme {
        ChangePhoneContent(
            state = ChangePhoneUiState(
                phone = "",
                code = "",
                currentMobile = "",
            ),
            onBack = {},
            onPhoneChanged = {},
            onCodeChanged = {},
            onGetCode = {},
            onConfirm = {},
        )
    }
}

/**
 * Preview with both inputs filled and a current number set, showing the entered text instead of
 * placeholders.
 */
@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
private fun PreviewChangePhoneContentChangeBound() {
    BilliardTheme {
        ChangePhoneContent(
            state = ChangePhoneUiState(
                phone = "13800138000",
                code = "123456",
                currentMobile = "13900139000",
            ),
            onBack = {},
            onPhoneChanged = {},
            onCodeChanged = {},
            onGetCode = {},
            onConfirm = {},
        )
    }
}

/**
 * countdownSec 42 makes the trailing label show the formatted countdown in grey, not bold and not
 * tappable.
 */
@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
private fun PreviewChangePhoneContentCountdown() {
    BilliardTheme {
        ChangePhoneContent(
            state = ChangePhoneUiState(
                phone = "13800138000",
                code = "",
                currentMobile = "13900139000",
                countdownSec = 42,
            ),
            onBack = {},
            onPhoneChanged = {},
            onCodeChanged = {},
            onGetCode = {},
            onConfirm = {},
        )
    }
}

/**
 * submitting true shows the 18dp spinner in place of the confirm label.
 */
@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
private fun PreviewChangePhoneContentSubmitting() {
    BilliardTheme {
        ChangePhoneContent(
            state = ChangePhoneUiState(
                phone = "13800138000",
                code = "123456",
                currentMobile = "13900139000",
                submitting = true,
            ),
            onBack = {},
            onPhoneChanged = {},
            onCodeChanged = {},
            onGetCode = {},
            onConfirm = {},
        )
    }
}
