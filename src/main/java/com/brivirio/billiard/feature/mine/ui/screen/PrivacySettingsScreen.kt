/*
 * Shows a fixed privacy settings page: a Scaffold with a top bar holding a back button, above a
 * lazy list of six rows. Each row starts as a triple of string resource ids (title, description,
 * status). The screen resolves those ids to strings before it passes them to the private row
 * composable, so the row itself deals only in plain text. The screen leaves only through onBack.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.brivirio.billiard.core.ui.component.ImmersiveTopBar
import com.brivirio.billiard.core.ui.component.ImmersiveTopBarBackButton
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R

/**
 * onBack is handed straight to the top bar's back button, so the caller decides what going back
 * means.
 */
@Composable
fun PrivacySettingsScreen(onBack: () -> Unit) {
    // The Scaffold reports the top bar's space through innerPadding; the list must apply that
    // padding or its first row would sit under the bar.
    Scaffold(
        topBar = {
            ImmersiveTopBar(title = stringResource(R.string.mine_settings_privacy)) {
                ImmersiveTopBarBackButton(
                    onClick = onBack
                )
            }
        },
        containerColor = BilliardTheme.colors.background
    ) { innerPadding ->
        // Notifications, camera, photo, mic, location, track; the labels are fixed and the rows do nothing on tap.
        val goSet = R.string.mine_settings_privacy_go_set
        // The status labels reuse the push on/off strings; the photo row below names the off
        // string directly instead of through a local.
        val on = R.string.mine_settings_push_on
        LazyColumn(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // The list is rebuilt on every recomposition, and each triple becomes one item() with
            // no key, so rows are identified only by their position.
            listOf(
                Triple(R.string.mine_settings_privacy_push, R.string.mine_settings_privacy_push_desc, goSet),
                Triple(R.string.mine_settings_privacy_camera, R.string.mine_settings_privacy_camera_desc, on),
                Triple(R.string.mine_settings_privacy_photo, R.string.mine_settings_privacy_photo_desc, R.string.mine_settings_push_off),
                Triple(R.string.mine_settings_privacy_mic, R.string.mine_settings_privacy_mic_desc, on),
                Triple(R.string.mine_settings_privacy_location, R.string.mine_settings_privacy_location_desc, on),
                Triple(R.string.mine_settings_privacy_track, R.string.mine_settings_privacy_track_desc, goSet),
            ).forEach { (title, desc, status) ->
                item { PrivacyItemRow(stringResource(title), stringResource(desc), stringResource(status), onClick = {}) }
            }
        }
    }
}

/** 隐私设置项，带底部分隔线 */
@Composable

private fun PrivacyItemRow(
    title: String,
    description: String,
    statusText: String,
    onClick: () -> Unit
) {
    // clickable sits on the outer Column, so the whole row, divider included, is a single tap
    // target.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(BilliardTheme.colors.surface)
            .clickable(onClick = onClick)
    ) {
        Row(
            modifier = Modifier
                    .fillMaxWidth()
                    .padding(BilliardTheme.dimens.spacingLarge),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all the width left after the status group, so long
            // descriptions wrap instead of pushing the status off the edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    style = BilliardTheme.typography.body1,
                    color = BilliardTheme.colors.onSurface
                )
                // The small spacer separates the title from its caption.
                Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingExtraSmall))
                Text(
                    text = description,
                    style = BilliardTheme.typography.caption,
                    color = BilliardTheme.colors.secondaryText
                )
            }
            // This fixed gap stops wrapped description text from running into the status label.
            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingSmall))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = statusText,
                    style = BilliardTheme.typography.body1,
                    color = BilliardTheme.colors.secondaryText
                )
                // contentDescription is null, which marks the icon as decorative; screen readers
                // announce only the texts.
                Image(
                    painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_aaaa),
                    contentDescription = null,
                    modifier = Modifier.size(BilliardTheme.dimens.iconSmall)
                )
            }
        }
        // 底部分隔线，左右留出间距
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = BilliardTheme.dimens.spacingLarge),
            color = BilliardTheme.colors.divider
        )
    }
}
