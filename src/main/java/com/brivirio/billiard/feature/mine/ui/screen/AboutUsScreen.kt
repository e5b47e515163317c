/*
 * Shows an about-us page whose content comes entirely from the view model's state flow, plus two
 * dialogs that float above it. When it enters, and again whenever the installed version changes,
 * it sends an Enter event. It also collects one-shot effects so the caller can open the app
 * market. The body picks loading, error, empty or success content in a fixed priority order. User
 * actions go back to the view model as events, and the dialogs appear only while state flags say
 * so, so closing them depends on the view model clearing those flags.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.brivirio.billiard.core.data.repository.AboutUsInfo
import com.brivirio.billiard.core.ui.component.BilliardAdaptiveDialogLayout
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardRow
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.ui.vm.AboutUsUiEffect
import com.brivirio.billiard.feature.mine.ui.vm.AboutUsUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.AboutUsViewModel
import com.brivirio.billiard.feature.mine.ui.vm.InstalledAppVersion
import com.brivirio.billiard.core.ui.R as CoreR
import com.brivirio.billiard.feature.mine.R

/**
 * Built from a single bold font resource and used only by the brand title in
 * AboutUsSuccessContent.
 */
private val NewsTitleFontFamily = FontFamily(Font(CoreR.font.youshe_title_black, FontWeight.Bold))

/** 关于我们页面。 */
@Composable
fun AboutUsScreen(
    installedVersion: InstalledAppVersion,
    viewModel: AboutUsViewModel,
    onBack: () -> Unit,
    onOpenAppMarket: () -> Unit
) {
    // Delegated collection: each new state emitted by the view model recomposes this function, and
    // every read of state below sees the latest value.
    val state by viewModel.state.collectAsState()

    // Keyed on installedVersion, so Enter is sent on the first composition and sent again only
    // when an unequal version object is passed in, not on every recomposition.
    LaunchedEffect(installedVersion) {
        viewModel.onEvent(AboutUsUiEvent.Enter(installedVersion))
    }
    // Keyed on the view model, so the collector starts once and keeps running for as long as this
    // screen stays in composition with the same view model instance.
    LaunchedEffect(viewModel) {
        viewModel.effects.collect { effect ->
            when (effect) {
                // The effect only forwards to the caller's callback; how the market is opened is
                // decided outside this screen.
                AboutUsUiEffect.OpenAppMarket -> onOpenAppMarket()
            }
        }
    }

    // Zero content insets mean innerPadding holds only the space the top bar takes, and the bottom
    // system-bar inset is added separately by navigationBarsPadding on the Box.
    Scaffold(
        topBar = {
            BilliardTopBar(
                title = stringResource(R.string.mine_entry_about),
                onBack = onBack
            )
        },
        containerColor = BilliardTheme.colors.surface,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .navigationBarsPadding(),
            contentAlignment = Alignment.TopStart
        ) {
            // Branch order sets priority: isLoading wins even if an error is also set, and an
            // error wins over isEmpty. In the else branch a null info draws nothing. The update
            // dot and the version row's clickability both come from the same test, so the dot
            // shows exactly when a tap can open the update dialog.
            when {
                state.isLoading -> BilliardLoadingContent()
                state.error != null -> BilliardErrorContent(
                    error = state.error,
                    onRetry = { viewModel.onEvent(AboutUsUiEvent.Retry) }
                )
                state.isEmpty -> BilliardEmptyContent(
                    message = stringResource(R.string.mine_about_empty)
                )
                else -> state.info?.let { aboutUsInfo ->
                    AboutUsSuccessContent(
                        info = aboutUsInfo,
                        installedVersion = state.installedVersion,
                        hasUpdateDot = state.weakUpdate != null || state.nowVersion != null,
                        canOpenUpdateDialog = state.weakUpdate != null || state.nowVersion != null,
                        onVersionClick = { viewModel.onEvent(AboutUsUiEvent.OpenUpdate) },
                        onBusinessLicenseClick = {
                            viewModel.onEvent(AboutUsUiEvent.OpenBusinessLicense)
                        }
                    )
                }
            }
        }
    }

    // Copying into a local val lets the null check below smart-cast info, which a read through the
    // delegated state property would not allow.
    val info = state.info
    // Needs both the flag and loaded info, so a flag set before info arrives shows nothing until
    // the info loads.
    if (state.showBusinessLicenseDialog && info != null) {
        BusinessLicenseDialog(
            imageUrl = info.businessLicenseImageUrl,
            onDismiss = { viewModel.onEvent(AboutUsUiEvent.DismissBusinessLicense) }
        )
    }

    // weakUpdate takes precedence, but each field falls back on its own: if weakUpdate has version
    // "3.2" and a null promptContent while nowVersion has content "X", the dialog title uses "3.2"
    // and the message shows "X".
    val updateVersion = state.weakUpdate?.version ?: state.nowVersion?.version
    val updateContent = state.weakUpdate?.promptContent ?: state.nowVersion?.promptContent
    // The flag alone is not enough; with neither update present, updateVersion is null and no
    // dialog is drawn.
    if (state.showUpdateDialog && updateVersion != null) {
        // The version is trimmed before it goes into the title. For the message, orEmpty turns
        // null into "" so that ifBlank substitutes the default text for null, empty and
        // whitespace-only content alike.
        BilliardConfirmDialog(
            title = stringResource(R.string.mine_about_update_title, updateVersion.trim()),
            message = updateContent.orEmpty().ifBlank {
                stringResource(R.string.mine_about_update_default_message)
            },
            confirmText = stringResource(R.string.mine_about_update_confirm),
            dismissText = stringResource(R.string.mine_about_update_later),
            onConfirm = { viewModel.onEvent(AboutUsUiEvent.ConfirmUpdate) },
            onDismiss = { viewModel.onEvent(AboutUsUiEvent.DismissUpdate) },
            textAlign = TextAlign.Start,
            messageColor = BilliardTheme.colors.onSurface
        )
    }
}

/**
 * A stateless success layout. It takes plain values and callbacks instead of the view model, which
 * lets the preview render it directly.
 */
@Composable
internal fun AboutUsSuccessContent(
    info: AboutUsInfo,
    installedVersion: InstalledAppVersion,
    hasUpdateDot: Boolean,
    canOpenUpdateDialog: Boolean,
    onVersionClick: () -> Unit,
    onBusinessLicenseClick: () -> Unit
) {
    // fillMaxSize together with verticalScroll lets the whole column scroll when its content is
    // taller than the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(AboutUsLayout.topContentSpacing))
        // The logo has a null content description, so accessibility services treat it as
        // decorative.
        Image(
            painter = painterResource(R.drawable.mine_about_logo),
            contentDescription = null,
            modifier = Modifier
                .size(AboutUsLayout.logoSize)
                .align(Alignment.CenterHorizontally),
            contentScale = ContentScale.Fit
        )
        Spacer(modifier = Modifier.height(AboutUsLayout.logoToTitleSpacing))
        // Starts from the single-line h1 style, then overrides size, weight and family so that
        // only those attributes differ from the theme heading.
        Text(
            text = stringResource(R.string.mine_about_app_name),
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = AboutUsLayout.brandTitleMinHeight),
            color = BilliardTheme.colors.primaryText,
            textAlign = TextAlign.Center,
            style = BilliardTheme.typography.h1.asSingleLine().copy(
                fontSize = AboutUsLayout.brandTitleSize,
                fontWeight = FontWeight.Normal,
                fontFamily = NewsTitleFontFamily
            )
        )
        Spacer(modifier = Modifier.height(AboutUsLayout.titleToDescriptionSpacing))
        // A blank description from the data is replaced by the shared placeholder string, so the
        // slot never renders empty.
        Text(
            text = info.description.ifBlank {
                stringResource(R.string.mine_about_value_placeholder)
            },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = AboutUsLayout.descriptionMinHeight)
                .padding(horizontal = BilliardTheme.dimens.spacingLarge),
            color = BilliardPalette.gray666,
            textAlign = TextAlign.Center,
            style = BilliardTheme.typography.body1.asSingleLine()
        )
        Spacer(modifier = Modifier.height(AboutUsLayout.descriptionToVersionSpacing))
        // The version text comes from the installedVersion argument, which AboutUsScreen passes
        // from state, not from its own parameter.
        VersionIndicator(
            versionName = installedVersion.versionName,
            hasUpdate = hasUpdateDot,
            enabled = canOpenUpdateDialog,
            onClick = onVersionClick
        )
        Spacer(modifier = Modifier.height(AboutUsLayout.versionToDetailsSpacing))
        // The filing row is always shown, using the placeholder when blank, while the two email
        // rows below are left out entirely when their value is blank.
        AboutUsValueRow(
            label = stringResource(R.string.mine_about_filing_number),
            value = info.filingNumber,
            showDivider = true
        )
        if (info.copyrightEmail.isNotBlank()) {
            AboutUsValueRow(
                label = stringResource(R.string.mine_about_copyright_complaint),
                value = info.copyrightEmail,
                showDivider = true
            )
        }
        if (info.cooperationEmail.isNotBlank()) {
            AboutUsValueRow(
                label = stringResource(R.string.mine_about_business_cooperation),
                value = info.cooperationEmail,
                showDivider = false
            )
        }
        // Trailing space so the last row does not sit flush against the bottom edge when scrolled
        // to the end.
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingExtraLarge))
    }
}

/**
 * A centered, full-width version row. When enabled is false, clickable ignores taps, so the row is
 * inert without an update. Test tags let UI tests find the row and its dot.
 */
@Composable
private fun VersionIndicator(
    versionName: String,
    hasUpdate: Boolean,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = AboutUsLayout.versionMinHeight)
            .clickable(enabled = enabled, onClick = onClick)
            .testTag("about_us_version_indicator"),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Formats the localized version label with versionName as its argument.
        Text(
            text = stringResource(R.string.mine_about_version, versionName),
            color = BilliardPalette.gray666,
            textAlign = TextAlign.Center,
            style = BilliardTheme.typography.body1.copy(
                letterSpacing = AboutUsLayout.letterSpacing
            )
        )
        // The dot is a small Box with a circular corner radius filled with the theme error color,
        // drawn only when hasUpdate is true, after a gap.
        if (hasUpdate) {
            Spacer(modifier = Modifier.size(AboutUsLayout.versionUpdateDotSpacing))
            Box(
                modifier = Modifier
                    .size(AboutUsLayout.versionUpdateDotSize)
                    .background(
                        color = BilliardTheme.colors.error,
                        shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle)
                    )
                    .testTag("about_us_version_update_dot")
            )
        }
    }
}

/**
 * A label row with a trailing chevron icon that forwards taps to onClick and always shows a
 * divider.
 */
@Composable
private fun AboutUsNavRow(label: String, onClick: () -> Unit) {
    BilliardRow(
        label = label,
        trailing = {
            Icon(
                imageVector = Icons.Default.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(BilliardTheme.dimens.iconMedium),
                tint = BilliardPalette.gray999
            )
        },
        onClick = onClick,
        showDivider = true
    )
}

/**
 * A label row whose trailing value is right-aligned and can wrap to two lines before it ends in an
 * ellipsis. A blank value is shown as the placeholder string instead.
 */
@Composable
private fun AboutUsValueRow(label: String, value: String, showDivider: Boolean) {
    BilliardRow(
        label = label,
        trailing = {
            Text(
                text = value.ifBlank {
                    stringResource(R.string.mine_about_value_placeholder)
                },
                modifier = Modifier.fillMaxWidth(),
                color = BilliardPalette.gray999,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = BilliardTheme.typography.body1
            )
        },
        showDivider = showDivider,
        fillTrailingSpace = true
    )
}

/**
 * A full-width dialog holding the license image. usePlatformDefaultWidth = false frees the window
 * from the platform's default dialog width, so its width comes from the horizontal padding and the
 * widthIn cap. Back presses, taps outside the dialog and the close icon all call onDismiss.
 */
@Composable
private fun BusinessLicenseDialog(imageUrl: String, onDismiss: () -> Unit) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = BilliardTheme.dimens.spacingLarge),
            contentAlignment = Alignment.Center
        ) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = AboutUsLayout.licenseDialogMaxWidth)
                    .testTag("about_us_business_license_dialog"),
                shape = RoundedCornerShape(BilliardTheme.dimens.radiusExtraLarge),
                color = BilliardTheme.colors.surface
            ) {
                // The title slot carries the heading and close icon, and actions is empty, so the
                // dialog has no buttons and the close icon is the only on-screen way to dismiss
                // it.
                BilliardAdaptiveDialogLayout(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = BilliardTheme.dimens.spacingLarge),
                    contentModifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    title = {
                        DialogTitleWithClose(
                            title = stringResource(R.string.mine_about_business_license),
                            onDismiss = onDismiss
                        )
                    },
                    content = {
                        val painter = painterResource(R.drawable.mine_about_business_license)
                        AsyncImage(
                            model = imageUrl.ifBlank {
                                // With a blank URL the model becomes the bundled drawable id,
                                // which Coil loads as a resource. The same drawable is also the
                                // placeholder and error painter, so a slow or failed remote load
                                // still shows the local image, cropped to the fixed aspect ratio.
                                R.drawable.mine_about_business_license
                            },
                            contentDescription = stringResource(
                                R.string.mine_about_business_license_image
                            ),
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(AboutUsLayout.licenseImageAspectRatio)
                                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusExtraLarge)),
                            placeholder = painter,
                            error = painter,
                            contentScale = ContentScale.Crop
                        )
                        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
                    },
                    actions = {}
                )
            }
        }
    }
}

/**
 * The title is centered across the full width in a Box, and the close button is aligned to the end
 * over the same row, so the title stays centered regardless of the button.
 */
@Composable
private fun DialogTitleWithClose(title: String, onDismiss: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                top = BilliardTheme.dimens.spacingLarge,
                bottom = BilliardTheme.dimens.spacingMedium
            )
    ) {
        Text(
            text = title,
            modifier = Modifier.align(Alignment.Center),
            color = BilliardTheme.colors.primaryText,
            textAlign = TextAlign.Center,
            style = BilliardTheme.typography.subtitle500
        )
        IconButton(
            onClick = onDismiss,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .size(BilliardTheme.dimens.iconMedium)
        ) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = stringResource(R.string.mine_about_close),
                modifier = Modifier.size(BilliardTheme.dimens.iconMedium),
                tint = Color(0xFF333333)
            )
        }
    }
}

/**
 * Renders the success layout with sample data and both update flags true, so the dot and the
 * clickable version row are visible. The blank license URL and no-op callbacks keep the preview
 * free of network and navigation.
 */
@Preview(showBackground = true)
@Composable
private fun AboutUsSuccessPreview() {
    BilliardTheme {
        AboutUsSuccessContent(
            info = AboutUsInfo(
                filingNumber = "京ICP备 00000000号-1A",
                copyrightEmail = "copyright@mail.example",
                cooperationEmail = "business@mail.example",
                businessLicenseImageUrl = "",
                description = "示例app通过AI资讯定制，深度记录改变世界的力量"
            ),
            installedVersion = InstalledAppVersion("3.01.00", 20001201),
            hasUpdateDot = true,
            canOpenUpdateDialog = true,
            onVersionClick = {},
            onBusinessLicenseClick = {}
        )
    }
}
