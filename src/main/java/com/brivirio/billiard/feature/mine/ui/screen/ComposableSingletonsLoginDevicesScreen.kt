/*
 * Holds three composable lambdas, each built once through composableLambdaInstance and kept as a
 * shared value. One draws the device hint text as a lazy list item. The other two draw a
 * LoginDeviceCard on the comment menu background for a sample device made by previewLoginDevice.
 * The two cards differ in whether the device is current, in the length of its name, and in its
 * relative time.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.format.RelativeTime
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R

internal object `ComposableSingletons$LoginDevicesScreenKt` {
    /**
     * Takes a LazyItemScope parameter that it ignores, so it matches the lambda shape of a lazy
     * list item.
     */
    val `lambda$_1911593544`: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(
        -1911593544,
        false,
        @Composable { _: LazyItemScope ->
            Spacer(Modifier.height(16.dp))
            // The caption sits between 16 dp of space above and 12 dp below.
            Text(
                stringResource(R.string.mine_account_devices_hint),
                color = BilliardPalette.gray999,
                style = BilliardTheme.typography.caption
            )
            Spacer(Modifier.height(12.dp))
        }
    ) as (LazyItemScope, Composer, Int) -> Unit
    val `lambda$_1356226341`: (Composer, Int) -> Unit = composableLambdaInstance(
        -1356226341,
        false,
        @Composable {
            Box(Modifier.background(BilliardTheme.colors.commentMenuBackground)) {
                // A current device last seen JustNow; the trailing empty lambda passes a no-op
                // callback to the card.
                LoginDeviceCard(
                    previewLoginDevice("current", "iPhone 15 Pro", RelativeTime.JustNow, true)
                ) {}
            }
        }
    ) as (Composer, Int) -> Unit
    val `lambda$_733439054`: (Composer, Int) -> Unit = composableLambdaInstance(
        -733439054,
        false,
        @Composable {
            Box(Modifier.background(BilliardTheme.colors.commentMenuBackground)) {
                // A non-current device with a long name, last seen three days ago, which shows how
                // the card handles a longer device name.
                LoginDeviceCard(
                    previewLoginDevice(
                        "other",
                        "\u5c0f\u7c73 14 Ultra \u957f\u8bbe\u5907\u540d\u79f0\u7528\u4e8e\u9a8c\u8bc1\u5355\u884c\u7701\u7565\u6548\u679c",
                        RelativeTime.DaysAgo(3L),
                        false
                    )
                ) {}
            }
        }
    ) as (Composer, Int) -> Unit
}
