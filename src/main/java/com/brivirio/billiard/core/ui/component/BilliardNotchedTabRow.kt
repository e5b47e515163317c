/*
 * Draws a two-tab header whose selection is owned by the caller. It first checks its arguments. It
 * then stacks two strips: a clickable label strip, and a strip that paints a notch with a dot
 * underline under the selected tab only. Both strips give each tab a cell of tabItemWidth, inside
 * a centered row of contentWidth with SpaceBetween spacing, so each notch lands directly below its
 * label. A click only reports the tab's index, and the highlight moves only when the caller
 * recomposes with a new selectedTabIndex, as the interactive preview does with remembered state.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

/**
 * 双标签标题栏。
 *
 * 通过两段 [Row] 叠加实现：上层是可点击的文字区域，下层是只负责绘制选中缺口与下划线的区域。
 *
 * @param titles 固定按顺序填写的两个标题。
 * @param selectedTabIndex 当前选中的标签下标，只允许 `0` 或 `1`。
 * @param onTabSelected 用户点击某个标签后的回调，业务方自行维护真实选中状态。
 * @param badgeTabIndex 需要额外显示红点的标签下标；传 `null` 表示不显示红点。
 */
@Composable
fun BilliardNotchedTabRow(
    titles: List<String>,
    selectedTabIndex: Int,
    onTabSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    fontWeight: FontWeight = FontWeight.Medium,
    badgeTabIndex: Int? = null,
) {
    // A failed require throws IllegalArgumentException during composition, before any layout runs.
    // The two fixed-width cells and the SpaceBetween spacing are laid out for exactly TabCount
    // titles.
    require(titles.size == BilliardNotchedTabLayout.TabCount) {
        "BilliardNotchedTabRow requires exactly two titles"
    }
    // With two titles, indices is 0..1, so a value such as -1 or 2 fails here. Without this check,
    // the call would still draw, but with no tab highlighted and no notch.
    require(selectedTabIndex in titles.indices) {
        "selectedTabIndex must point to an existing title"
    }
    // Null passes and means no badge is drawn. Any non-null value must name an existing title,
    // just like the selection index.
    require(badgeTabIndex == null || badgeTabIndex in titles.indices) {
        "badgeTabIndex must point to an existing title"
    }

    // 外层 Column 维持“文字区域 + 下划线区域”的总容器。
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(BilliardNotchedTabLayout.containerHeight)
            .background(BilliardTheme.colors.surface)
            .selectableGroup(),
    ) {
        // 第一层只承载文字本身，下划线不在 selectable 区域内。
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(BilliardNotchedTabLayout.labelAreaHeight)
                .background(BilliardTheme.colors.commentMenuBackground),
            contentAlignment = Alignment.TopStart,
        ) {
            // 两个固定宽度的标签在居中的内容宽度内左右分开排列。
            Row(
                modifier = Modifier
                    .align(Alignment.Center)
                    .requiredWidth(BilliardNotchedTabLayout.contentWidth)
                    .fillMaxHeight(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The same index drives the highlight comparison, the badge check and the value
                // passed to onTabSelected.
                titles.forEachIndexed { index, title ->
                    val isSelected = index == selectedTabIndex
                    // Only this label cell is clickable, and it carries Role.Tab inside the parent
                    // selectableGroup. Its selected flag only mirrors selectedTabIndex, so tapping
                    // it does nothing visible until the caller updates that value.
                    Box(
                        modifier = Modifier
                            .width(BilliardNotchedTabLayout.tabItemWidth)
                            .fillMaxHeight()
                            // 只把标签文字对应的单元格设为可点击区域，不让点击范围包含下划线层。
                            .selectable(
                                selected = isSelected,
                                role = Role.Tab,
                                onClick = { onTabSelected(index) },
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The text is forced onto one line with an ellipsis, so a title wider than
                        // tabItemWidth is cut short instead of wrapping. Wrapping would push past
                        // the fixed labelAreaHeight.
                        Text(
                            text = title,
                            color = if (isSelected) {
                                BilliardTheme.colors.primary
                            } else {
                                BilliardTheme.colors.onSurface
                            },
                            fontWeight = fontWeight,
                            style = BilliardTheme.typography.body1.asSingleLine(),
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Ellipsis,
                        )

                        // 红点叠加在标签区域右上角，文字出现省略时也不影响它的显示。
                        if (index == badgeTabIndex) {
                            // The badge is placed at the cell's top-right corner, then moved 16dp
                            // left and down by offset10. It is declared after Text in the same
                            // Box, so it paints on top of the label even when the label is
                            // truncated.
                            MineNoticeDot(
                                modifier = Modifier
                                    .size(5.dp)
                                    .align(Alignment.TopEnd)
                                    .offset(x = -16.dp, y = BilliardTheme.dimens.offset10),
                            )
                        }
                    }
                }
            }
        }

        // 第二层只负责画下划线，并保持和“两列文字”相同的左右布局，
        // 这样下划线才会长在各自对应的标签正下方。
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(BilliardNotchedTabDefaults.indicatorAreaHeight)
                .background(BilliardTheme.colors.commentMenuBackground),
            contentAlignment = Alignment.TopStart,
        ) {
            // This full-size panel in the surface color is painted first. The notch, declared
            // later in the same Box, paints over it in the label strip's color, so the notch
            // appears cut out of the panel.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        color = BilliardTheme.colors.surface,
                        shape = BilliardNotchedTabDefaults.contentPanelShape,
                    ),
            )
            // 只在选中列叠加一层：缺口与文字区域背景同色，
            // 其中再放一个主色圆点作为下划线，因此始终只有一个下划线。
            Row(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .requiredWidth(BilliardNotchedTabLayout.contentWidth)
                    .fillMaxHeight(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // A cell is emitted for every index, even though only one cell gets content. If
                // only the selected cell existed, SpaceBetween would push that single child to the
                // start. A selection of 1 would then draw its notch under the first label.
                titles.indices.forEach { index ->
                    Box(
                        modifier = Modifier
                            .width(BilliardNotchedTabLayout.tabItemWidth)
                            .fillMaxHeight(),
                        contentAlignment = Alignment.TopCenter,
                    ) {
                        // Exactly one cell passes this test, because selectedTabIndex has already
                        // been checked to be a valid index. That is why there is never more than
                        // one underline.
                        if (index == selectedTabIndex) {
                            Box(
                                modifier = Modifier
                                    .width(BilliardNotchedTabDefaults.notchWidth)
                                    .height(BilliardNotchedTabDefaults.indicatorAreaHeight)
                                    .background(
                                        color = BilliardTheme.colors.commentMenuBackground,
                                        shape = BilliardNotchedTabDefaults.selectedNotchShape,
                                    ),
                                contentAlignment = Alignment.TopCenter,
                            ) {
                                // The dot is centered at the top of the notch, in the primary
                                // color. The radiusCircle corner makes it round at any
                                // indicatorSize.
                                Box(
                                    modifier = Modifier
                                        .size(BilliardNotchedTabDefaults.indicatorSize)
                                        .background(
                                            color = BilliardTheme.colors.primary,
                                            shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
                                        ),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * 双标签组件的附加红点。
 *
 * 红点颜色使用 Token 中的 `mine_notice`。
 */
@Composable
private fun MineNoticeDot(modifier: Modifier = Modifier) {
    // The Surface has no content and is used only as a filled round shape in the mineNotice color.
    // Its size comes entirely from the caller's modifier, which is 5.dp at the badge call site.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
        color = BilliardTheme.colors.mineNotice,
    ) {}
}

// region Preview
@Preview(name = "Notched Tab Row First Selected", showBackground = true)
@Composable
private fun PreviewBilliardNotchedTabRowFirstSelected() {
    // Shows the first tab selected with no badge, so the notch sits under the left label.
    BilliardTheme {
        BilliardNotchedTabRow(
            titles = listOf("图片", "视频"),
            selectedTabIndex = 0,
            onTabSelected = {},
        )
    }
}

/**
 * Puts the badge and the selection on different tabs, so the red dot and the notch can be checked
 * separately.
 */
@Preview(name = "Notched Tab Row Second Selected With Badge", showBackground = true)
@Composable
private fun PreviewBilliardNotchedTabRowSecondSelected() {
    BilliardTheme {
        BilliardNotchedTabRow(
            titles = listOf("消息", "通知"),
            selectedTabIndex = 1,
            badgeTabIndex = 0,
            onTabSelected = {},
        )
    }
}

/**
 * Wires the component to local state, so taps in interactive preview mode move the selection.
 */
@Preview(name = "Notched Tab Row Interactive", showBackground = true)
@Composable
private fun PreviewBilliardNotchedTabRowInteractive() {
    BilliardTheme {
        // The remembered state acts as the caller-owned selection. Writing it from onTabSelected
        // triggers the recomposition that moves the highlight and the notch.
        var selectedTabIndex by remember { mutableStateOf(0) }
        BilliardNotchedTabRow(
            titles = listOf("浏览记录", "缓存管理"),
            selectedTabIndex = selectedTabIndex,
            onTabSelected = { selectedTabIndex = it },
        )
    }
}
// endregion
