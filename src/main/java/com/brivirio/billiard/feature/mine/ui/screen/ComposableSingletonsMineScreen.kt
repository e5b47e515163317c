/*
 * Holds reusable composable lambdas for the mine screen: spacer items for a lazy list, bold
 * single-line button labels, a blank slot, and preview bodies that render the screen or its header
 * with fake repositories. Each lambda is a val of a singleton object, so it is built once and
 * every caller gets the same instance. The spacer lambdas take LazyItemScope as receiver, so they
 * fit a lazy list's item blocks; the others need no receiver.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.brivirio.billiard.core.data.repository.FakeDataRepository
import com.brivirio.billiard.core.data.repository.FakeMineRepository
import com.brivirio.billiard.core.data.repository.UserProfile
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.R

internal object ComposableSingletonsMineScreen {
    /**
     * The four spacingLarge spacers have identical bodies and differ only as separate instances.
     */
    val itemSpacerLarge: @Composable LazyItemScope.() -> Unit = {
        // 间距
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
    }

    val itemSpacerLarge2: @Composable LazyItemScope.() -> Unit = {
        // 间距
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
    }

    val itemSpacerLarge3: @Composable LazyItemScope.() -> Unit = {
        // 间距
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
    }

    val itemSpacerLarge4: @Composable LazyItemScope.() -> Unit = {
        // 间距
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
    }

    val itemSpacerExtraLarge: @Composable LazyItemScope.() -> Unit = {
        // 模块间距
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingExtraLarge))
    }

    /**
     * The Box centres the label within whatever size the caller's slot gives it.
     */
    val loginRegisterButton: @Composable () -> Unit = {
        // 登录/注册：加粗
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = stringResource(id = R.string.mine_login_register),
                color = BilliardPalette.color12B978,
                style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Bold).asSingleLine()
            )
        }
    }

    /**
     * Draws nothing; fits any slot that needs a composable value but should stay blank.
     */
    val emptyPlaceholder: @Composable () -> Unit = {
        // 空白占位
    }

    val inviteBannerButton: @Composable () -> Unit = {
        // 邀请横幅按钮：加粗
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = stringResource(id = R.string.mine_invite_banner_button),
                color = BilliardTheme.colors.onPrimary,
                style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Bold).asSingleLine()
            )
        }
    }

    /**
     * Differs from previewMineScreenLogged only in building FakeDataRepository without useFakes =
     * true.
     */
    val previewMineScreenGuest: @Composable () -> Unit = {
        mineScreen(
            mineRepository = FakeMineRepository(),
            dataRepository = FakeDataRepository()
        )
    }

    val previewMineScreenLogged: @Composable () -> Unit = {
        mineScreen(
            mineRepository = FakeMineRepository(),
            dataRepository = FakeDataRepository(useFakes = true)
        )
    }

    /**
     * Passes isLoggedIn = false together with a filled sample profile, so the header's logged-out
     * form is previewed even though profile data is present.
     */
    val previewMineHeader: @Composable () -> Unit = {
        val sampleProfile = UserProfile(
            userId = "1001",
            nickname = "台球爱好者",
            phone = "138****1234",
            avatarUrl = ""
        )
        MineHeader(
            isLoggedIn = false,
            isTrusted = true,
            profile = sampleProfile,
            onLoginClick = {},
            onAvatarClick = {}
        )
    }
}
