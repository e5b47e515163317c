/*
 * Declares the Compose previews for the data center screen and a shared checkmark icon lambda.
 * Every preview renders on one landscape tablet spec and wraps its content in
 * LandscapePreviewThemedSurface, which applies BilliardTheme and paints the theme background
 * behind it. The full-page preview gives dataScreen a FakeDataRepository. The other previews show
 * single parts: the top bar for each tab, ranking content built from DataScreenPreviewData, and
 * tab items. SelectedTrueIcon draws its drawable with Color.Unspecified, so the artwork keeps its
 * own colours.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.brivirio.billiard.core.data.repository.FakeDataRepository
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.ui.vm.DataTab
import com.brivirio.billiard.feature.data.R as DataR

/** 选中状态的勾选图标（保留原图颜色，不着色）。 */
internal val SelectedTrueIcon: @Composable () -> Unit = {
    Icon(
        painterResource(R.drawable.ic_selected_true),
        null,
        Modifier.size(BilliardTheme.dimens.iconSmall),
        Color.Unspecified,
    )
}

/** Themed full-size surface in the page background colour for the landscape previews. */
@Composable
private fun LandscapePreviewThemedSurface(content: @Composable () -> Unit) {
    BilliardTheme {
        // The surface fills the whole device area in the theme background colour, so the content
        // sits on the page colour and not only on the annotation's backgroundColor.
        androidx.compose.material3.Surface(Modifier.fillMaxSize(), color = BilliardTheme.colors.background) { content() }
    }
}

/**
 * Every preview in this file shares this device spec: a 1280×800dp landscape screen at 240 dpi.
 */
private const val TabletLandscape = "spec:width=1280dp,height=800dp,dpi=240,orientation=landscape"

/** 数据中心整页预览（使用假数据仓库）。 */
@Preview(
    name = "Data：整页",
    group = "数据中心",
    showBackground = true,
    backgroundColor = 0xFFF5F6F7.toLong(),
    device = TabletLandscape,
    apiLevel = 33,
)
@Composable
private fun PreviewDataScreen() {
    LandscapePreviewThemedSurface {
        // The fake repository lets the complete screen render without any real data source.
        dataScreen(FakeDataRepository())
    }
}

/**
 * Shows the ranking tab as it appears on the page: the top bar stacked above the season ranking
 * content.
 */
@Preview(
    name = "Data：主区域·排位赛+排行榜",
    group = "数据中心",
    showBackground = true,
    backgroundColor = 0xFFF5F6F7.toLong(),
    device = TabletLandscape,
    apiLevel = 33,
)
@Composable
private fun PreviewData排位排行Content() {
    LandscapePreviewThemedSurface {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(BilliardTheme.colors.background),
        ) {
            // The top bar is given DataTab.Ranking89, so its selected tab matches the content
            // drawn below it.
            PreviewDataTopBar(DataTab.Ranking89)
            // The ranking state comes from DataScreenPreviewData, and the no-op lambda means
            // interactions do nothing in the preview.
            SeasonRankingContent(
                DataScreenPreviewData.rankingState(),
                {},
                Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * Shows the top bar alone with the Tournament tab selected.
 */
@Preview(
    name = "Data：顶栏·锦标赛",
    group = "数据中心",
    showBackground = true,
    backgroundColor = 0xFFF5F6F7.toLong(),
    device = TabletLandscape,
    apiLevel = 33,
)
@Composable
private fun PreviewDataTopBarTournament() {
    LandscapePreviewThemedSurface {
        PreviewDataTopBar(DataTab.Tournament)
    }
}

/**
 * Shows the top bar alone with the Ranking89 tab selected, so it can be compared with the
 * Tournament preview.
 */
@Preview(
    name = "Data：顶栏·排位赛",
    group = "数据中心",
    showBackground = true,
    backgroundColor = 0xFFF5F6F7.toLong(),
    device = TabletLandscape,
    apiLevel = 33,
)
@Composable
private fun PreviewDataTopBarRanking89() {
    LandscapePreviewThemedSurface {
        PreviewDataTopBar(DataTab.Ranking89)
    }
}

/** Tab 项选中与未选中两种状态并排预览。 */
@Preview(
    name = "Data：Tab 项",
    group = "数据中心",
    showBackground = true,
    backgroundColor = 0xFFF5F6F7.toLong(),
    device = TabletLandscape,
    apiLevel = 33,
)
@Composable
private fun PreviewDataTabItem() {
    LandscapePreviewThemedSurface {
        // Uses DataScreenLayout.mainTabSpacing so the gap between items follows that layout
        // constant.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BilliardTheme.dimens.spacingLarge),
            horizontalArrangement = Arrangement.spacedBy(DataScreenLayout.mainTabSpacing),
            verticalAlignment = Alignment.Top,
        ) {
            // The labels are read through the DataR alias, which points at the feature module's
            // resources, while SelectedTrueIcon uses the core ui R.
            DataTabItem(
                stringResource(DataR.string.data_tab_tournament),
                true,
                "preview_tab_item_selected",
                {},
            )
            // This second item passes false for the selected flag, which gives the unselected
            // state shown next to the selected one.
            DataTabItem(
                stringResource(DataR.string.data_leaderboard_player),
                false,
                "preview_tab_item_unselected",
                {},
            )
        }
    }
}
