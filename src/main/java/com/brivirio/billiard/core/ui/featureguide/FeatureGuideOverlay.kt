/*
 * Shows a one-step feature guide in a full-screen dialog: a translucent scrim with a rounded
 * cutout around a target rectangle, and a white card with a title, an optional step counter, a
 * description and buttons, plus a small triangle pointing at the cutout. FeatureGuideOverlay opens
 * and configures the dialog window, then forwards every parameter to FeatureGuideScrimAndTooltip.
 * That function reads the container size, grows the target rectangle by a margin, paints the
 * scrim, and passes the grown rectangle to FeatureGuideTooltip. The tooltip picks above or below,
 * computes a pixel offset for the card and an arrow x inside it, and GuideArrow draws the triangle
 * at that x.
 */
package com.brivirio.billiard.core.ui.featureguide

import android.os.Build
import android.view.WindowManager
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import kotlin.math.roundToInt

private val GuideTitleGreen: Color = BilliardPalette.color12B978

private val GuideBodyGray: Color = BilliardPalette.gray666

/**
 * Also used for the n/m step counter, not only the secondary button.
 */
private val GuideSkipGray: Color = BilliardPalette.gray999

/** 主按钮背景。 */
private val GuidePrimaryBg: Color = BilliardPalette.color12B978

/**
 * Shared sample step for the previews below; stepTotal = 3 makes the card show the counter "1/3".
 */
internal val previewGuideStep: FeatureGuideStepUi =
    FeatureGuideStepUi(
        title = "功能指引",
        description = "这里是这一步的说明文案，向用户解释高亮区域操作的作用与用法。",
        stepIndex = 1,
        stepTotal = 3,
        primaryLabel = "下一步",
        secondaryLabel = "跳过",
    )

// ---------- 公共 APIs ----------

/**
 * 在 [FeatureGuideOverlay] 中展示单步引导浮层。
 *
 * 对齐单步提示：
 * - 半透明遮罩覆盖整屏；
 * - 中央高亮“挖空”区域与目标组件边界对齐（带内边距与圆角）；
 * - 提示卡片展示标题、说明、分步序号、主/次按钮；
 * - 标题右侧分步序号在 [FeatureGuideStepUi.stepTotal] > 1 时展示；
 * - 提示卡片优先出现在挖空区域下方。
 *
 * @param visible 遮罩是否可见。
 * @param holeInRoot 组合树根布局下的挖空矩形，通常通过 [boundsInRoot] 获得；若为 null 则没有挖空，仅显示整屏遮罩与提示卡片。
 * @param step 步骤内容。
 * @param onPrimaryClick 点击主按钮时回调（“下一步/完成”）。
 * @param onSecondaryClick 点击次按钮时回调（“跳过”）。
 * @param holeCornerRadius 挖空区域的圆角半径。
 * @param scrimColor 遮罩的半透明颜色。
 * @param holeFillColor 若不为空则在挖空区域绘制底色。
 * @param tooltipGap 提示卡片与高亮区域之间的间距。
 * @param arrowStyle 气泡箭头排版，见 [FeatureGuideArrowStyle]。
 * @param forceTooltipAbove 气泡是否强制显示在高亮上方；为 null 时根据剩余空间自动选上下。
 * @param contentWidth 为 0 时气泡宽度为弹窗内容区可用宽（两侧各 [contentFullWidthHorizontalInset]）；否则为固定 dp。
 * @param contentFullWidthHorizontalInset 仅 [contentWidth] == 0.dp 时生效，气泡左右各缩进此距离。
 */
@Composable
fun FeatureGuideOverlay(
    visible: Boolean,
    holeInRoot: Rect?,
    step: FeatureGuideStepUi,
    onPrimaryClick: () -> Unit,
    onSecondaryClick: (() -> Unit)? = null,
    holeCornerRadius: Dp = BilliardTheme.dimens.radiusMedium,
    scrimColor: Color = Color(0x99000000),
    holeFillColor: Color? = null,
    tooltipGap: Dp = BilliardTheme.dimens.spacingSmall,
    arrowStyle: FeatureGuideArrowStyle = FeatureGuideArrowStyle(),
    forceTooltipAbove: Boolean? = null,
    contentWidth: Dp = 280.dp,
    contentFullWidthHorizontalInset: Dp = 16.dp,
) {
    // Returning before Dialog is composed removes the dialog window from composition entirely, so
    // hiding has no exit animation.
    if (!visible) return

    // 全屏 [Dialog]：悬浮在主窗之上；无系统 Dim、无默认外边距；decorFitsSystemWindows=false。
    Dialog(
        onDismissRequest = { /* 单步引导不自动 dismiss，由拥有者在点击回调中决定切换步骤/关闭 */ },
        properties =
            DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false,
                decorFitsSystemWindows = false,
            ),
    ) {
        // Inside Dialog content this is the dialog's own compose view; its parent is expected to
        // implement DialogWindowProvider, which exposes the Window.
        val dialogView = LocalView.current
        // SideEffect runs after every successful recomposition of this content, so the window
        // settings are reapplied each time; if the parent is not a DialogWindowProvider, nothing
        // is changed.
        SideEffect {
            val w = (dialogView.parent as? DialogWindowProvider)?.window ?: return@SideEffect
            WindowCompat.setDecorFitsSystemWindows(w, false)
            // MATCH_PARENT in both directions lets the scrim Canvas cover the whole screen instead
            // of wrapping the content.
            w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            // The scrim is painted by the Canvas below, so the platform dim is turned off to avoid
            // darkening twice.
            w.setDimAmount(0f)
            // Display cutout modes exist only from API 28. Assigning attributes back pushes the
            // changed layout params to the window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                w.attributes = w.attributes.apply {
                    layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
            }
        }
        FeatureGuideScrimAndTooltip(
            holeInRoot = holeInRoot,
            step = step,
            onPrimaryClick = onPrimaryClick,
            onSecondaryClick = onSecondaryClick,
            holeCornerRadius = holeCornerRadius,
            scrimColor = scrimColor,
            holeFillColor = holeFillColor,
            tooltipGap = tooltipGap,
            arrowStyle = arrowStyle,
            forceTooltipAbove = forceTooltipAbove,
            contentWidth = contentWidth,
            contentFullWidthHorizontalInset = contentFullWidthHorizontalInset,
        )
    }
}

// ---------- 不对外导出实现细节 ----------

@Composable
private fun FeatureGuideScrimAndTooltip(
    holeInRoot: Rect?,
    step: FeatureGuideStepUi,
    onPrimaryClick: () -> Unit,
    onSecondaryClick: (() -> Unit)?,
    holeCornerRadius: Dp,
    scrimColor: Color,
    holeFillColor: Color?,
    tooltipGap: Dp,
    arrowStyle: FeatureGuideArrowStyle,
    forceTooltipAbove: Boolean?,
    contentWidth: Dp,
    contentFullWidthHorizontalInset: Dp,
) {
    // The constraints give the dialog content size in pixels, which serves as the container for
    // every placement calculation below.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val density = LocalDensity.current
        val containerWidthPx = constraints.maxWidth.toFloat()
        val containerHeightPx = constraints.maxHeight.toFloat()

        // The highlight is widened by spacingExtraSmall on every side; with a 4px margin, a target
        // of (100, 400, 400, 760) becomes (96, 396, 404, 764).
        val holeMarginPx = with(density) { BilliardTheme.dimens.spacingExtraSmall.toPx() }
        val holeRadiusPx = with(density) { holeCornerRadius.toPx() }
        val holePx = holeInRoot?.let { r ->
            Rect(
                left = r.left - holeMarginPx,
                top = r.top - holeMarginPx,
                right = r.right + holeMarginPx,
                bottom = r.bottom + holeMarginPx,
            )
        }

        // The Canvas clicks with no indication and an empty handler, so touches outside the card
        // do nothing and show no ripple.
        val interactionSource = remember { MutableInteractionSource() }

        // ---------- 整屏遮罩与挖空 ----------
        // 可点击的 Canvas 消费整窗触摸，避免点击穿透到下层。
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    indication = null,
                    interactionSource = interactionSource,
                    onClick = {},
                ),
        ) {
            // 先画整屏遮罩，再减去圆角挖空。
            val outer = Path().apply {
                // 向外略扩，确保覆盖整屏边缘
                addRect(
                    Rect(
                        left = -2f,
                        top = -2f,
                        right = size.width + 2f,
                        bottom = size.height + 2f,
                    ),
                )
            }
            // The optional fill uses the same rounded rect as the clip below, so it shows with no
            // scrim over it.
            if (holePx != null) {
                if (holeFillColor != null) {
                    drawRoundRect(
                        color = holeFillColor,
                        topLeft = Offset(holePx.left, holePx.top),
                        size = Size(holePx.width, holePx.height),
                        cornerRadius = CornerRadius(x = holeRadiusPx, y = holeRadiusPx),
                    )
                }
                // 以差集裁剪挖去高亮区域，仅在其余部分绘制遮罩。
                val holePath = Path().apply {
                    addRoundRect(
                        RoundRect(
                            rect = holePx,
                            cornerRadius = CornerRadius(holeRadiusPx),
                        ),
                    )
                }
                // The clip is applied between save and restore so it affects only this scrim path.
                // The draw context size captured before is written back in finally, so the scope
                // ends with the size it had on entry.
                drawIntoCanvas { canvas ->
                    val c = drawContext
                    val s = c.size
                    canvas.save()
                    try {
                        // Difference keeps everything except the rounded hole, leaving the
                        // highlighted target visible through the scrim.
                        c.transform.clipPath(holePath, ClipOp.Difference)
                        drawPath(path = outer, color = scrimColor)
                    } finally {
                        canvas.restore()
                        c.size = s
                    }
                }
            } else {
                // With no hole, the whole window is covered evenly.
                drawPath(path = outer, color = scrimColor)
            }
        }

        // ---------- 气泡与箭头 ----------
        FeatureGuideTooltip(
            hole = holePx,
            containerWidthPx = containerWidthPx,
            containerHeightPx = containerHeightPx,
            step = step,
            tooltipGap = tooltipGap,
            arrowStyle = arrowStyle,
            forceTooltipAbove = forceTooltipAbove,
            contentWidth = contentWidth,
            contentFullWidthHorizontalInset = contentFullWidthHorizontalInset,
            onPrimaryClick = onPrimaryClick,
            onSecondaryClick = onSecondaryClick,
        )
    }
}

/**
 * Works entirely in container pixels. It chooses a side, positions one Column of fixed width, and
 * inside it stacks the arrow above or below the card.
 */
@Composable
private fun FeatureGuideTooltip(
    hole: Rect?,
    containerWidthPx: Float,
    containerHeightPx: Float,
    step: FeatureGuideStepUi,
    tooltipGap: Dp,
    arrowStyle: FeatureGuideArrowStyle,
    forceTooltipAbove: Boolean?,
    contentWidth: Dp,
    contentFullWidthHorizontalInset: Dp,
    onPrimaryClick: () -> Unit,
    onSecondaryClick: (() -> Unit)?,
) {
    val density = LocalDensity.current
    // A width of exactly 0.dp selects full-width mode. For example, a 1080px container with a 48px
    // inset gives 1080 − 96 = 984px; an inset larger than half the width clamps the result to 0.
    val fullWidthMode = contentWidth == 0.dp
    val horizontalInsetPx = with(density) { contentFullWidthHorizontalInset.toPx() }
    val tooltipWidthPx = if (fullWidthMode) {
        (containerWidthPx - horizontalInsetPx * 2f).coerceAtLeast(0f)
    } else {
        with(density) { contentWidth.toPx() }
    }
    val tooltipWidthDp = with(density) { tooltipWidthPx.toDp() }
    // Only used in the above-placement estimate; GuideArrow draws with height spacingExtraSmall.
    val pointerHeight = BilliardTheme.dimens.spacingSmall8
    // 仅当有多步时展示 n/m 序号
    val showStepCounter = step.stepTotal > 1
    // When forced, true puts the card above and false puts it below. Otherwise the card goes below
    // when the hole's bottom plus an estimated card height still fits, and always goes below when
    // there is no hole.
    val tooltipBelow = remember(hole, containerHeightPx, forceTooltipAbove) {
        when (forceTooltipAbove) {
            true -> false
            false -> true
            null -> {
                // The card is not measured; a 160dp estimate decides the side. At density 3 that
                // is 480px, so in a 2400px container a hole bottom of 1900 gives below (2380 <
                // 2400) and 1950 gives above.
                val approximateTooltipHeight = with(density) { 160.dp.toPx() }
                hole?.let { it.bottom + approximateTooltipHeight < containerHeightPx } ?: true
            }
        }
    }

    // 根据全屏宽（有水平内边距）或固定卡宽决定 [Column] 定位
    val tooltipOffset = remember(
        containerWidthPx,
        containerHeightPx,
        hole,
        tooltipBelow,
        tooltipGap,
        fullWidthMode,
        tooltipWidthPx,
        horizontalInsetPx,
    ) {
        // The card height is again estimated (120dp) rather than measured, so when placed above,
        // the Column's bottom lands near hole.top − gap only if the real card is about this tall.
        val tooltipHeightPx = with(density) { 120.dp.toPx() }
        val pointerHeightPx = with(density) { pointerHeight.toPx() }
        val tooltipGapPx = with(density) { tooltipGap.toPx() }
        // 放在高亮上方时至少距顶部 24dp
        val y = when {
            // Without a hole, the card starts 35% down the container, for example at 840px in a
            // 2400px container. When above, the example top 600, gap 24, pointer 24 and card 360
            // gives 192, floored at 24dp.
            hole == null -> containerHeightPx * 0.35f
            // The arrow sits inside the same Column above the card, so the Column starts right
            // after the gap.
            tooltipBelow -> hole.bottom + tooltipGapPx
            else -> (hole.top - tooltipGapPx - pointerHeightPx - tooltipHeightPx)
                .coerceAtLeast(with(density) { 24.dp.toPx() })
        }
        when {
            // Full-width mode ignores the hole's x and uses the inset as the left edge.
            fullWidthMode -> IntOffset(horizontalInsetPx.roundToInt(), y.roundToInt())
            hole == null -> {
                // Centered horizontally; a 840px card in a 1080px container starts at x = 120.
                val x = ((containerWidthPx - tooltipWidthPx) / 2f).coerceAtLeast(0f)
                IntOffset(x.roundToInt(), y.roundToInt())
            }
            else -> {
                // The card centers on the hole, then is clamped to a 16dp margin on each side. The
                // upper bound is floored at the lower one so coerceIn never gets an empty range
                // when the card is wider than the container minus 32dp. For example, center 100
                // with width 840 gives −320, which clamps to 48 at density 3.
                val x = (hole.center.x - tooltipWidthPx / 2f)
                    .coerceIn(
                        minimumValue = with(density) { 16.dp.toPx() },
                        maximumValue = (containerWidthPx - tooltipWidthPx - with(density) { 16.dp.toPx() })
                            .coerceAtLeast(with(density) { 16.dp.toPx() }),
                    )
                IntOffset(x.roundToInt(), y.roundToInt())
            }
        }
    }

    // Matches the card's horizontal padding, so the arrow range below is computed against the
    // card's padded content width.
    val paddingPx = with(density) { BilliardTheme.dimens.spacingLarge.toPx() }
    val arrowInset = with(density) { arrowStyle.edgeInset.toPx() }
    val arrowAlign = arrowStyle.align
    val customXInWindow = arrowStyle.customXInWindow
    // The result is the arrow tip's x measured from the Column's left edge. Start uses the inset.
    // End uses inner − inset, which falls 2·padding + inset short of the right edge. Center uses
    // half the card width. Custom takes customXInWindow, then the hole center, then the middle of
    // inner, converts it by subtracting the card's left edge, and clamps it.
    val tipXInCard = remember(
        hole,
        tooltipOffset,
        arrowAlign,
        customXInWindow,
        tooltipWidthPx,
        paddingPx,
        arrowInset,
    ) {
        val tooltipLeftInContainer = tooltipOffset.x.toFloat()
        // Flooring inner at 2·arrowInset keeps the Custom clamp range [inset, inner − inset]
        // non-empty, so coerceIn cannot throw.
        val inner = (tooltipWidthPx - 2f * paddingPx).coerceAtLeast(arrowInset * 2f)
        when (arrowStyle.align) {
            FeatureGuideArrowAlign.Start -> arrowInset
            FeatureGuideArrowAlign.End -> (inner - arrowInset).coerceAtLeast(arrowInset)
            FeatureGuideArrowAlign.Center -> tooltipWidthPx / 2f
            FeatureGuideArrowAlign.Custom -> {
                // Example: card left 48, hole center 100 and inset 12 give 52, which stays within
                // range.
                val desiredWindowX = arrowStyle.customXInWindow ?: hole?.center?.x ?: (tooltipLeftInContainer + inner / 2f)
                (desiredWindowX - tooltipLeftInContainer).coerceIn(arrowInset, inner - arrowInset)
            }
        }
    }

    // The offset is applied at placement time. Because the width is fixed, the arrow row's
    // fillMaxWidth equals the card width, which keeps tipXInCard consistent.
    Column(
        modifier = Modifier
            .offset { tooltipOffset }
            .width(tooltipWidthDp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // An upward arrow precedes the card only for a hole shown below it; with no hole, no arrow
        // is drawn.
        if (hole != null && tooltipBelow) {
            GuideArrow(pointUp = true, tipOffsetX = tipXInCard)
        }

        // The background comes before the padding, so the padding sits inside the white rounded
        // card.
        Column(
            modifier = Modifier
                .background(Color.White, RoundedCornerShape(BilliardTheme.dimens.radiusLarge))
                .padding(
                    horizontal = BilliardTheme.dimens.spacingLarge,
                    vertical = BilliardTheme.dimens.spacingMedium,
                ),
            horizontalAlignment = Alignment.Start,
        ) {
            // 同一行: 左标题、可选 [stepIndex/stepTotal]，多步时由 [FeatureGuideStepUi] 传入
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // A weight with fill = false lets a long title wrap inside the remaining width
                // without pushing the counter out, and without forcing a short title to stretch.
                Text(
                    text = step.title,
                    // 长标题不挤没分步序号
                    modifier = Modifier.weight(1f, fill = false),
                    color = GuideTitleGreen,
                    style = BilliardTheme.typography.subtitle1.copy(fontWeight = FontWeight.SemiBold),
                )
                // Shown only when stepTotal > 1, for example "2/3"; stepIndex is displayed as
                // given, with no range check.
                if (showStepCounter) {
                    Text(
                        text = "${step.stepIndex}/${step.stepTotal}",
                        modifier = Modifier.padding(start = BilliardTheme.dimens.spacingSmall),
                        color = GuideSkipGray,
                        style = asSingleLine(BilliardTheme.typography.caption),
                    )
                }
            }
            Spacer(Modifier.height(BilliardTheme.dimens.spacingExtraSmall))
            Text(
                text = step.description,
                color = GuideBodyGray,
                style = BilliardTheme.typography.body2,
            )
            Spacer(Modifier.height(BilliardTheme.dimens.spacingMedium))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The skip text needs both a callback and a label. Otherwise the empty Spacer
                // keeps SpaceBetween pushing the primary button to the right edge.
                if (onSecondaryClick != null && step.secondaryLabel != null) {
                    // 无点击波纹
                    val secondarySrc = remember { MutableInteractionSource() }
                    Text(
                        text = step.secondaryLabel,
                        modifier = Modifier.clickable(
                            indication = null,
                            interactionSource = secondarySrc,
                            role = Role.Button,
                            onClick = onSecondaryClick,
                        ),
                        color = GuideSkipGray,
                        style = asSingleLine(BilliardTheme.typography.body2),
                    )
                } else {
                    Spacer(Modifier)
                }
                val primarySrc = remember { MutableInteractionSource() }
                // The background comes before clickable and then padding, so both the green pill
                // and the tap area include the padding.
                Text(
                    text = step.primaryLabel,
                    modifier = Modifier
                        .background(GuidePrimaryBg, RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                        .clickable(
                            indication = null,
                            interactionSource = primarySrc,
                            role = Role.Button,
                            onClick = onPrimaryClick,
                        )
                        .padding(
                            horizontal = BilliardTheme.dimens.spacingLarge,
                            vertical = BilliardTheme.dimens.spacingExtraSmall,
                        ),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = asSingleLine(BilliardTheme.typography.body2)
                        .copy(fontWeight = FontWeight.Medium),
                )
            }
        }

        // When the card sits above the hole, the arrow follows it and points down toward the hole.
        if (hole != null && !tooltipBelow) {
            // 气泡在高亮上方时，箭头位于气泡下方并朝下
            GuideArrow(pointUp = false, tipOffsetX = tipXInCard)
        }
    }
}

/**
 * Draws a white triangle, spacingSmall8 wide and spacingExtraSmall tall, matching the card color
 * so it reads as part of the bubble.
 */
@Composable
private fun GuideArrow(pointUp: Boolean, tipOffsetX: Float) {
    val color = Color.White
    val density = LocalDensity.current
    val arrowWidthPx = with(density) { BilliardTheme.dimens.spacingSmall8.toPx() }
    val arrowHeight = BilliardTheme.dimens.spacingExtraSmall
    // 铺满整行宽度，箭头按 tipOffsetX 水平定位
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Shifting left by half the arrow width puts the triangle's apex exactly at tipOffsetX
        // within the row.
        Canvas(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .offset { IntOffset((tipOffsetX - arrowWidthPx / 2f).roundToInt(), 0) }
                .size(with(density) { arrowWidthPx.toDp() }, arrowHeight),
        ) {
            val halfWidthPx = size.width / 2f
            val path = Path().apply {
                // Pointing up puts the apex at the top middle and the base along the bottom;
                // pointing down reverses this. halfWidth ± halfWidth is simply the right edge or
                // 0.
                if (pointUp) {
                    moveTo(x = halfWidthPx, y = 0f)
                    lineTo(x = halfWidthPx + halfWidthPx, y = size.height)
                    lineTo(x = halfWidthPx - halfWidthPx, y = size.height)
                } else {
                    moveTo(x = halfWidthPx - halfWidthPx, y = 0f)
                    lineTo(x = halfWidthPx + halfWidthPx, y = 0f)
                    lineTo(x = halfWidthPx, y = size.height)
                }
                close()
            }
            drawPath(path = path, color = color)
        }
    }
}

// ---------- 预览 ----------

@Composable
@Preview(name = "FeatureGuideOverlay - with hole")
private fun PreviewFeatureGuideOverlayTooltipBelow() {
    // The hole is given in pixels; the estimate decides whether the card fits below it, and the
    // card centers on x = 250, clamped to the margins.
    BilliardTheme {
        FeatureGuideOverlay(
            visible = true,
            holeInRoot = Rect(100f, 400f, 400f, 760f),
            step = previewGuideStep,
            onPrimaryClick = {},
            onSecondaryClick = {},
        )
    }
}

@Composable
@Preview(name = "FeatureGuideOverlay - without hole = top")
private fun PreviewFeatureGuideOverlayTooltipAbove() {
    // With no hole, no arrow is drawn and the card is centered 35% down. The skip button is hidden
    // because onSecondaryClick is null.
    BilliardTheme {
        FeatureGuideOverlay(
            visible = true,
            holeInRoot = null,
            step = previewGuideStep.copy(title = "不规则高亮"),
            onPrimaryClick = {},
            onSecondaryClick = null,
        )
    }
}
