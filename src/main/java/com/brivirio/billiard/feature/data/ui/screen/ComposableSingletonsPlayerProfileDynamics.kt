/*
 * Holds fixed composable lambdas for a player dynamics list: a spacer, a divider, skeleton
 * placeholders, the empty state and a retry label. It also holds a preview of
 * PlayerDynamicsContent with an empty paged state, no live match heights and no-op callbacks. The
 * LazyItemScope or RowScope receivers let each lambda be passed directly as list item or row
 * content. As object properties, each one is built once and shared.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.data.repository.MatchSummary
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.PlayerNewsUi

object ComposableSingletonsPlayerProfileDynamicsKt {
  /**
   * Painted with the theme background so the 4 dp gap matches the screen colour.
   */
  val lambdaDynamicsTopSpacer: @Composable LazyItemScope.() -> Unit = {
    // 顶部间距
    Spacer(modifier = Modifier
      .fillMaxWidth()
      .height(4.dp)
      .background(BilliardTheme.colors.background))
  }

  val lambdaLiveMatchSkeleton: @Composable LazyItemScope.() -> Unit = {
    // 直播区域骨架屏
    PlayerLiveMatchSkeleton()
  }

  /**
   * Same 4 dp as the top spacer, but drawn in the divider colour to separate sections.
   */
  val lambdaDynamicsDivider: @Composable LazyItemScope.() -> Unit = {
    // 分隔线
    HorizontalDivider(modifier = Modifier.fillMaxWidth(),thickness = 4.dp,color = BilliardTheme.colors.divider)
  }

  /**
   * The Int index is ignored, so every placeholder row is identical.
   */
  val lambdaNewsSkeletonItems: @Composable LazyItemScope.(Int) -> Unit = { it->
    // 动态骨架占位
    PlayerNewsSkeleton()
  }

  /**
   * The fixed height from DynamicsLayout.stateHeight keeps the empty message in a stable area.
   */
  val dynamicsEmptyItemLambda: @Composable LazyItemScope.() -> Unit = {
    // 空态
    BilliardEmptyContent(stringResource(R.string.data_player_dynamics_empty), modifier = Modifier.height(DynamicsLayout.stateHeight))
  }

  /**
   * The retry string comes from the core UI module's R, not this feature's R.
   */
  val lambdaRetryButtonText: @Composable RowScope.() -> Unit = {
    // 加载失败重试按钮
    Text(stringResource(com.brivirio.billiard.core.ui.R.string.common_retry))
  }

  // 预览用的示例内容
  val lambdaDynamicsPreview: @Composable () -> Unit = {
    PlayerDynamicsContent(
      playerId = "playerId", 
      bonusMatch = MatchSummary(matchId = "matchId", title = "Match Title", scheduledAt = "10:00", isSameDayFinished = true), 
      isLoginRequiredState = false,
      liveMatchHeights = null, 
      state = PagedListUiState<PlayerNewsUi>(emptyList()), 
      onLoginClick = {  }, 
      onRetryLiveMatch = it@{  }, 
      onPlanModeClick = it@{  }, 
      onExpandRecentClick = it@{  }, 
      onRecentReviewClick = it@{  }, 
      onBonusClick = it@{  }, 
      onRetryNews = it@{  }, 
      onPlayerNameClick = it@{ targetPlayerId: String ->  }, 
      onNewsItemClick = it@{ newsId: String, index: Int ->  }
    )
  }
}
