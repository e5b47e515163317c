/*
 * Shares fixed BilliardNotchedTabRow setups as composable lambdas: two with a hard-coded selection
 * and a no-op callback, and one that keeps its selected index in remembered state so taps move the
 * selection.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight

public object `ComposableSingletons$BilliardNotchedTabRowKt` {
  /**
   * Empty content that renders nothing.
   */
  internal val `lambda$1579502542`: @Composable () -> Unit =
      {
      }

  /**
   * Selection stays at index 0 because onTabSelected discards the tapped index.
   */
  internal val `lambda$_432939265`: @Composable () -> Unit =
      {
          BilliardNotchedTabRow(tabTitles = listOf("我的评论", "浏览历史"), selectedTabIndex = 0,
              onTabSelected = { _ -> })
      }

  /**
   * Same titles as above, with index 1 selected instead.
   */
  internal val `lambda$_982658481`: @Composable () -> Unit =
      {
          BilliardNotchedTabRow(tabTitles = listOf("我的评论", "浏览历史"), selectedTabIndex = 1,
              onTabSelected = { _ -> })
      }

  // Tab row that keeps its own selected index.
  internal val `lambda$_1721978762`: @Composable () -> Unit =
      {
          var selectedTab by remember { mutableIntStateOf(0) }
          BilliardNotchedTabRow(tabTitles = listOf("我的回复", "回复我的"), selectedTabIndex = selectedTab,
              onTabSelected = {
                selectedTab = it
              }, selectedTextFontWeight = FontWeight.SemiBold)
      }
}
