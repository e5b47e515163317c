/*
 * Holds four fixed composable lambdas that each render BilliardConfirmDialog with sample Chinese
 * text and no-op onConfirm and onDismiss callbacks. Together they cover the default two-button
 * layout, a loading state, a null dismissText and a destructive, non-dismissible variant. Each
 * lambda is created once when the object is first used, then reused under its fixed integer key.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

internal object `ComposableSingletons$BilliardConfirmDialogKt` {
  /**
   * The only sample that sets confirmLoading, and it pairs it with loadingText for the in-progress
   * label.
   */
  internal var `lambda$-1530223240`: @Composable () -> Unit = composableLambdaInstance(
      key = -1530223240,
      tracked = false,
  ) @Composable { -> 
    BilliardConfirmDialog(
        title = "提示",
        message = "confirmLoading 为 true 时展示加载指示并禁用操作。",
        confirmText = "确认",
        dismissText = "取消",
        onConfirm = {},
        onDismiss = {},
        confirmLoading = true,
        loadingText = "处理中",
    )
  } as @Composable () -> Unit

  internal var `lambda$-376089106`: @Composable () -> Unit = composableLambdaInstance(
      key = -376089106,
      tracked = false,
  ) @Composable { -> 
    BilliardConfirmDialog(
        title = "提示",
        message = "这是一段弹窗正文，用于展示双操作按钮的标准布局效果。",
        confirmText = "确认",
        dismissText = "取消",
        onConfirm = {},
        onDismiss = {},
    )
  } as @Composable () -> Unit

  /**
   * Passes dismissText as null while still supplying an onDismiss callback, the one sample without
   * a dismiss label.
   */
  internal var `lambda$1103940154`: @Composable () -> Unit = composableLambdaInstance(
      key = 1103940154,
      tracked = false,
  ) @Composable { -> 
    BilliardConfirmDialog(
        title = "提示",
        message = "dismissText 为 null 时使用单操作按钮布局。",
        confirmText = "我知道了",
        dismissText = null,
        onConfirm = {},
        onDismiss = {},
    )
  } as @Composable () -> Unit

  /**
   * Combines destructive with dismissible set to false, the only sample in this object that turns
   * dismissal off.
   */
  internal var `lambda$-1542960706`: @Composable () -> Unit = composableLambdaInstance(
      key = -1542960706,
      tracked = false,
  ) @Composable { -> 
    BilliardConfirmDialog(
        title = "删除确认",
        message = "destructive 为 true 时确认按钮使用危险色，且不可点击外部关闭。",
        confirmText = "删除",
        dismissText = "取消",
        onConfirm = {},
        onDismiss = {},
        destructive = true,
        dismissible = false,
    )
  } as @Composable () -> Unit
}
