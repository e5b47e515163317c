/*
 * Holds three fixed composable lambdas that each render BilliardAckDialog with sample title,
 * message and confirm text and a no-op onConfirm. One passes dismissible as true, and one passes
 * an empty message. Each lambda is built once when the object is first accessed, then reused under
 * its fixed integer key, with tracking off.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

internal object `ComposableSingletons$BilliardAckDialogKt` {
  /**
   * The only sample here that sets dismissible; the other two leave it at the dialog's default.
   */
  internal var `lambda$-70433466`: @Composable () -> Unit = composableLambdaInstance(
      key = -70433466,
      tracked = false,
  ) @Composable { -> 
    BilliardAckDialog(
        title = "提示",
        message = "dismissible 为 true 时支持返回键和点击外部关闭。",
        confirmText = "知道了",
        onConfirm = {},
        dismissible = true,
    )
  } as @Composable () -> Unit

  internal var `lambda$916546924`: @Composable () -> Unit = composableLambdaInstance(
      key = 916546924,
      tracked = false,
  ) @Composable { -> 
    BilliardAckDialog(
        title = "提示",
        message = "这是一段弹窗正文，用于展示单确认按钮的标准布局效果。",
        confirmText = "知道了",
        onConfirm = {},
    )
  } as @Composable () -> Unit

  /**
   * Covers the empty-message case, next to the filled message in the sample above.
   */
  internal var `lambda$-174100786`: @Composable () -> Unit = composableLambdaInstance(
      key = -174100786,
      tracked = false,
  ) @Composable { -> 
    BilliardAckDialog(
        title = "操作成功",
        message = "",
        confirmText = "我知道了",
        onConfirm = {},
    )
  } as @Composable () -> Unit
}
