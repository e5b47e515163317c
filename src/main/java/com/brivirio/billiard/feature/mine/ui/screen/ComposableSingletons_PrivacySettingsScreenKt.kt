/*
 * Holds six fixed composable rows and one list lambda that shows them. Each row lambda builds a
 * PrivacyItemRow whose title, description and action label all come from string resources. The
 * list lambda takes the caller's PaddingValues and places every row lambda into one LazyColumn as
 * a separate item. The object keeps no mutable state, and each row reads its strings again
 * whenever it recomposes, so the text follows resource changes such as locale.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brivirio.billiard.feature.mine.R

/**
 * 隐私设置：通知 / 相机 / 相册 / 麦克风 / 位置 / 定位轨迹权限管理页。
 */
@Suppress("UnusedReceiverParameter")
internal object ComposableSingletons_PrivacySettingsScreenKt {
    /**
     * Uses the "go set" label, as the track row does; the camera, microphone and location rows
     * show the push-on label, and the photo row shows push-off.
     */
    internal val `lambda$819357334`: @Composable (LazyItemScope.() -> Unit) = {
        PrivacyItemRow(
            title = stringResource(id = R.string.mine_settings_privacy_push),
            description = stringResource(id = R.string.mine_settings_privacy_push_desc),
            actionText = stringResource(id = R.string.mine_settings_privacy_go_set),
            onClick = {},
        )
    }

    internal val `lambda$-1727989313`: @Composable (LazyItemScope.() -> Unit) = {
        PrivacyItemRow(title = stringResource(id =
                R.string.mine_settings_privacy_camera),
            description = stringResource(id = R.string.mine_settings_privacy_camera_desc),
            actionText = stringResource(id = R.string.mine_settings_push_on),
            onClick = {},)
    }

    internal val `lambda$-826921378`: @Composable (LazyItemScope.() -> Unit) = {
        PrivacyItemRow(title = stringResource(id =
                R.string.mine_settings_privacy_photo),
            description = stringResource(id = R.string.mine_settings_privacy_photo_desc),
            actionText = stringResource(id = R.string.mine_settings_push_off),
            onClick = {},)
    }

    internal val `lambda$74146557`: @Composable (LazyItemScope.() -> Unit) = {
        PrivacyItemRow(title = stringResource(id =
                R.string.mine_settings_privacy_mic),
            description = stringResource(id = R.string.mine_settings_privacy_mic_desc),
            actionText = stringResource(id = R.string.mine_settings_push_on),
            onClick = {},)
    }

    internal val `lambda$975214492`: @Composable (LazyItemScope.() -> Unit) = {
        PrivacyItemRow(title = stringResource(id =
                R.string.mine_settings_privacy_location),
            description = stringResource(id = R.string.mine_settings_privacy_location_desc),
            actionText = stringResource(id = R.string.mine_settings_push_on),
            onClick = {},)
    }

    internal val `lambda$1876282427`: @Composable (LazyItemScope.() -> Unit) = {
        PrivacyItemRow(title = stringResource(id =
                R.string.mine_settings_privacy_track),
            description = stringResource(id = R.string.mine_settings_privacy_track_desc),
            actionText = stringResource(id = R.string.mine_settings_privacy_go_set),
            onClick = {},)
    }

    /**
     * The padding is applied after fillMaxSize, so the list takes all the space it is given while
     * keeping its rows clear of the caller's insets.
     */
    internal val `lambda$1601616203`: @Composable (PaddingValues) -> Unit = { innerPadding: PaddingValues ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // Each item call adds one row with no key, so rows are told apart by position;
            // reordering these calls changes the order shown on screen.
            item(content = `lambda$819357334`)
            item(content = `lambda$-1727989313`)
            item(content = `lambda$-826921378`)
            item(content = `lambda$74146557`)
            item(content = `lambda$975214492`)
            item(content = `lambda$1876282427`)
        }
    }
}
