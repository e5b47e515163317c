/*
 * Holds composable lambdas for the about-us screen: a fixed-size arrow image for list rows, a slot
 * that draws nothing, a close icon sized from the theme, and a preview that feeds sample data into
 * AboutUsSuccessContent. Each lambda is a val on a singleton object, so it is built once and every
 * caller shares that same instance.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.data.repository.AboutUsInfo
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.ui.vm.InstalledAppVersion

/**
 * Composable lambdas used by AboutUsScreen.kt.
 */
internal object ComposableSingletonsAboutUsScreen {
    /**
     * Drawn at 6 by 10 dp with a null content description, so accessibility services treat it as
     * decoration and skip it.
     */
    internal val mineItemArrow: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_mine_item_arrow),
            contentDescription = null,
            modifier = Modifier.width(6.dp).height(10.dp),
        )
    }
    /**
     * No-op content for slots that require a composable but should render nothing.
     */
    internal val emptyContent: @Composable () -> Unit = {}
    /**
     * Unlike the arrow, this icon has a localized description, so screen readers announce it; its
     * size follows the theme's tiny icon dimension.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_aaaa),
            contentDescription = stringResource(com.brivirio.billiard.feature.mine.R.string.mine_about_dialog_close),
            modifier = Modifier.size(BilliardTheme.dimens.iconTiny),
        )
    }
    /**
     * Builds sample AboutUsInfo and InstalledAppVersion values, then passes two true flags and two
     * no-op callbacks positionally, so this call must be updated whenever AboutUsSuccessContent's
     * parameter order changes.
     */
    internal val aboutUsSuccessContentPreview: @Composable () -> Unit = {
        val info = AboutUsInfo(
            "星桌是专注于中式台球赛事资讯与数据服务的平台，覆盖中式八球、九球、斯诺克等主流赛事。",
            "ICP备00000000号-1",
            "contact@mail.example",
            "contact@mail.example",
        )
        val version = InstalledAppVersion("0.0.6", 6L)
        AboutUsSuccessContent(
            info,
            version,
            true,
            true,
            {},
            {},
        )
    }
}
