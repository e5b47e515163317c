/*
 * Shows the launch splash and a three-page onboarding flow, plus helpers that change the system
 * bars. OnboardingScreen hides the system bars and picks a background for the current page. It
 * then draws everything inside DesignScaledScreen, which lays out a canvas of fixed LaunchLayout
 * size and scales it evenly to fit the screen. Every child sits at an absolute offset inside that
 * canvas. Both the skip button and the start button go through one guarded callback, so
 * onCompleted cannot fire twice. The bar helpers find the hosting Activity by unwrapping the
 * Context chain and then change window insets through WindowInsetsControllerCompat.
 */
package com.brivirio.billiard.ui.screen

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import coil.compose.AsyncImage
import com.brivirio.billiard.R
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import kotlinx.coroutines.launch

/**
 * Draws a white full-screen column: a top image that is cropped and anchored at the top, with the
 * branding footer below it.
 */
@Composable
fun LaunchSplashScreen() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) lets the footer take its natural height first, and this image fills whatever
        // height is left. Because of Crop with TopCenter alignment, any overflow is trimmed from
        // the bottom and the sides, never from the top.
        Image(
            painter = painterResource(R.drawable.ic_init_top),
            contentDescription = stringResource(R.string.launch_logo_description),
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            alignment = Alignment.TopCenter,
            contentScale = ContentScale.Crop,
        )
        LaunchSplashFooter()
    }
}

/**
 * Stacks a 44dp logo mark, a 12dp gap and a 26dp-high wordmark, all centered horizontally, with
 * 20dp padding above and 44dp below.
 */
@Composable
private fun LaunchSplashFooter() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 20.dp, bottom = 44.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_launcher_about_foreground),
            contentDescription = stringResource(R.string.launch_logo_description),
            modifier = Modifier.size(44.dp),
            contentScale = ContentScale.Fit,
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The 16dp end padding counts toward the centered width, so the visible wordmark sits 8dp
        // left of true center.
        Image(
            painter = painterResource(R.drawable.ic_launcher_text_context),
            contentDescription = stringResource(R.string.launch_app_name),
            modifier = Modifier
                .padding(end = 16.dp)
                .height(26.dp),
            contentScale = ContentScale.Fit,
        )
    }
}

/**
 * remoteImageUrls is matched to pages by index. A missing, null or blank entry shows the bundled
 * artwork instead, and entries past the third are ignored. onCompleted runs at most once, either
 * from skip or from the button on the last page.
 */
@Composable
fun OnboardingScreen(
    remoteImageUrls: List<String> = emptyList(),
    onCompleted: () -> Unit,
) {
    // Hides both the status bar and the navigation bar while this screen is composed, and shows
    // them again when it leaves composition.
    HideSystemBarsEffect()
    // rememberSaveable keeps the flag across configuration changes and saved-state restore. A
    // double tap, or a tap after recreation, therefore cannot call onCompleted again.
    val onCompletedState = rememberSaveable { mutableStateOf(false) }
    // Invokes onCompleted at most once.
    val completeOnce: () -> Unit = {
        if (!onCompletedState.value) {
            onCompletedState.value = true
            onCompleted()
        }
    }
    // The order of this list matters, because backgroundRes, the indicator dots and
    // remoteImageUrls are all matched to pages by position.
    val pages = listOf(
        OnboardingPageSpec(
            tagRes = R.string.onboarding_tag_live,
            titleRes = R.string.onboarding_match_title,
            descriptionRes = R.string.onboarding_match_description,
            artworkRes = R.drawable.onboarding_match,
        ),
        OnboardingPageSpec(
            tagRes = R.string.onboarding_tag_news,
            titleRes = R.string.onboarding_news_title,
            descriptionRes = R.string.onboarding_news_description,
            artworkRes = R.drawable.onboarding_news,
        ),
        OnboardingPageSpec(
            tagRes = R.string.onboarding_tag_data,
            titleRes = R.string.onboarding_data_title,
            descriptionRes = R.string.onboarding_data_description,
            artworkRes = R.drawable.onboarding_data,
        ),
    )
    // The pageCount lambda reads pages.size, which is 3, so the pager has three pages.
    val pagerState = rememberPagerState(pageCount = { pages.size })
    val scope = rememberCoroutineScope()
    // Clamping keeps the index inside pages, so pages.lastIndex comparisons and the background
    // choice stay valid. With three pages the range is 0..2.
    val currentPage = pagerState.currentPage.coerceIn(0, pages.lastIndex)
    // The background follows pagerState.currentPage, so it changes whenever the pager's current
    // page changes. If more than three pages were added, every extra page would reuse the first
    // background.
    val backgroundRes = when (currentPage) {
        0 -> R.drawable.onboarding_background
        1 -> R.drawable.onboarding_background2
        2 -> R.drawable.onboarding_background3
        else -> R.drawable.onboarding_background
    }

    // Only the content lambda is scaled. The background image fills the real screen size behind
    // the canvas.
    DesignScaledScreen(
        backgroundImageRes = backgroundRes,
    ) {
        // The pager fills the design canvas, so the swipe area is scaled together with everything
        // else.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
        ) { page ->
            OnboardingPage(
                pageIndex = page,
                spec = pages[page],
                remoteImageUrl = remoteImageUrls.getOrNull(page),
            )
        }

        // The skip label uses the same color as this box's background, but the box is drawn at
        // skipBackgroundAlpha. The contrast between label and box comes only from that alpha
        // difference.
        Box(
            modifier = Modifier
                .offset(x = LaunchLayout.skipX, y = LaunchLayout.skipY)
                .requiredSize(LaunchLayout.skipWidth, LaunchLayout.skipHeight)
                .clip(RoundedCornerShape(LaunchLayout.skipRadius))
                .background(LaunchLayout.skipBackground.copy(alpha = LaunchLayout.skipBackgroundAlpha))
                .clickable(role = Role.Button, onClick = completeOnce),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.onboarding_skip),
                color = LaunchLayout.skipBackground,
                textAlign = TextAlign.Center,
                style = BilliardTheme.typography.subtitle2.asSingleLine(),
            )
        }

        // The indicator is given currentPage after clamping, so exactly one dot is ever
        // highlighted.
        PageIndicator(
            currentPage = currentPage,
            pageCount = pages.size,
            modifier = Modifier
                .offset(x = LaunchLayout.indicatorX, y = LaunchLayout.indicatorY)
                .requiredSize(LaunchLayout.indicatorWidth, LaunchLayout.indicatorDotSize),
        )

        // The primary button advances the pager, or on the last page finishes onboarding.
        Box(
            modifier = Modifier
                .offset(x = LaunchLayout.buttonX, y = LaunchLayout.buttonY)
                .requiredSize(LaunchLayout.buttonWidth, LaunchLayout.buttonHeight)
                .clip(RoundedCornerShape(LaunchLayout.buttonRadius))
                .background(BilliardPalette.color12B978)
                .clickable(role = Role.Button) {
                    // currentPage is the value captured at the last composition. A tap during a
                    // swipe therefore acts on the page that was current then.
                    if (currentPage == pages.lastIndex) {
                        completeOnce()
                    } else {
                        // Runs in the remembered scope, so the scroll animation is cancelled if
                        // this screen leaves composition.
                        scope.launch { pagerState.animateScrollToPage(currentPage + 1) }
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = if (currentPage == pages.lastIndex) {
                    stringResource(R.string.onboarding_start)
                } else {
                    stringResource(R.string.onboarding_next)
                },
                color = BilliardPalette.white,
                style = BilliardTheme.typography.subtitle1.asSingleLine(),
            )
        }
    }
}

/**
 * Lays out one page: artwork, ribbon tag, title and description, each placed by an absolute
 * LaunchLayout offset inside the design canvas rather than by a flowing layout.
 */
@Composable
private fun OnboardingPage(
    pageIndex: Int,
    spec: OnboardingPageSpec,
    remoteImageUrl: String?,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        OnboardingArtwork(
            pageIndex = pageIndex,
            artworkRes = spec.artworkRes,
            remoteImageUrl = remoteImageUrl,
            modifier = Modifier
                .offset(x = LaunchLayout.artworkX, y = LaunchLayout.artworkY)
                .requiredSize(LaunchLayout.artworkWidth, LaunchLayout.artworkHeight),
        )
        OnboardingRibbonTag(tagRes = spec.tagRes)
        Text(
            text = stringResource(spec.titleRes),
            modifier = Modifier
                .offset(x = LaunchLayout.titleX, y = LaunchLayout.titleY)
                .requiredSize(LaunchLayout.titleWidth, LaunchLayout.titleHeight),
            color = BilliardPalette.white,
            textAlign = TextAlign.Center,
            style = BilliardTheme.typography.h1
                .copy(fontSize = 24.sp)
                .asSingleLine(),
        )
        // The description is lifted 2dp above LaunchLayout.descriptionY and limited to two lines
        // inside its fixed box.
        Text(
            text = stringResource(spec.descriptionRes),
            modifier = Modifier
                .offset(x = LaunchLayout.descriptionX, y = LaunchLayout.descriptionY - 2.dp)
                .requiredSize(LaunchLayout.descriptionWidth, LaunchLayout.descriptionHeight),
            color = BilliardPalette.white,
            textAlign = TextAlign.Center,
            maxLines = 2,
            style = BilliardTheme.typography.titleModule.copy(fontWeight = FontWeight.Normal),
        )
    }
}

/**
 * Loads the remote image with Coil and uses the bundled drawable in every other case. A null or
 * blank URL becomes a null model and shows the fallback. A failed load shows the error image, and
 * the placeholder shows during loading. All three are the same painter.
 */
@Composable
private fun OnboardingArtwork(
    pageIndex: Int,
    artworkRes: Int,
    remoteImageUrl: String?,
    modifier: Modifier,
) {
    val placeholder = painterResource(artworkRes)
    AsyncImage(
        model = remoteImageUrl?.takeIf { it.isNotBlank() },
        contentDescription = stringResource(R.string.onboarding_image_description, pageIndex + 1),
        modifier = modifier,
        placeholder = placeholder,
        error = placeholder,
        fallback = placeholder,
        contentScale = ContentScale.Fit,
    )
}

/**
 * Draws the ribbon graphic at its full tag size and centers the single-line tag text on top of it,
 * in a fixed text box.
 */
@Composable
private fun OnboardingRibbonTag(
    tagRes: Int,
) {
    Box(
        modifier = Modifier
            .offset(x = LaunchLayout.tagX, y = LaunchLayout.tagY)
            .requiredSize(LaunchLayout.tagWidth, LaunchLayout.tagHeight),
        contentAlignment = Alignment.TopStart,
    ) {
        // Color.Unspecified turns off Icon's default tint, so the ribbon keeps the drawable's own
        // colors.
        Icon(
            painter = painterResource(R.drawable.ic_launch_title),
            contentDescription = stringResource(R.string.launch_app_name),
            modifier = Modifier.fillMaxSize(),
            tint = Color.Unspecified,
        )
        Text(
            text = stringResource(tagRes),
            modifier = Modifier
                .align(Alignment.Center)
                .requiredSize(LaunchLayout.tagTextWidth, LaunchLayout.tagTextHeight),
            color = BilliardPalette.white,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = BilliardTheme.typography.titleModule
                .asSingleLine()
                .copy(fontWeight = FontWeight.Normal),
        )
    }
}

/**
 * Places pageCount dots inside a Box, shifting each by indicatorStep times its index instead of
 * using a Row. The current dot is fully opaque and the others use 0.4 alpha. Each dot has a test
 * tag with its index and a selected semantics flag for tests and accessibility.
 */
@Composable
private fun PageIndicator(
    currentPage: Int,
    pageCount: Int,
    modifier: Modifier,
) {
    Box(modifier = modifier) {
        repeat(pageCount) { index ->
            Box(
                modifier = Modifier
                    .offset(x = LaunchLayout.indicatorStep * index)
                    .size(LaunchLayout.indicatorDotSize)
                    .testTag("onboarding_indicator_$index")
                    .semantics {
                        selected = index == currentPage
                    }
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                    .background(BilliardPalette.white.copy(alpha = if (index == currentPage) 1f else 0.4f)),
            )
        }
    }
}

/**
 * The background may be a solid color, an image, both (image on top) or neither. Content always
 * goes on the scaled design canvas.
 */
@Composable
private fun DesignScaledScreen(
    background: Color? = null,
    @DrawableRes backgroundImageRes: Int? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .then(background?.let { Modifier.background(it) } ?: Modifier),
    ) {
        // The image is drawn before the canvas, so it stays underneath and fills the real
        // constraints, not the design size.
        if (backgroundImageRes != null) {
            Image(
                painter = painterResource(backgroundImageRes),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }

        // Scale the fixed-size design canvas to fit the available space.
        val scale = minOf(
            maxWidth / LaunchLayout.designWidth,
            maxHeight / LaunchLayout.designHeight,
        )
        // requiredSize forces the canvas to exactly the design size whatever the constraints are,
        // and centers it. graphicsLayer then scales what is drawn and where touches land, but
        // layout is unchanged. Taking the smaller ratio keeps the aspect ratio. For example, with
        // twice the design width and 1.5 times the design height available, scale is 1.5, and the
        // width axis gets empty margins.
        Box(
            modifier = Modifier
                .requiredSize(LaunchLayout.designWidth, LaunchLayout.designHeight)
                .align(Alignment.Center)
                .graphicsLayer {
                    scaleX = scale
                    scaleY = scale
                },
            contentAlignment = Alignment.TopStart,
            content = content,
        )
    }
}

/**
 * When hideStatusBar is true, both status and navigation bars are hidden; when false, only the
 * navigation bar. The status bar icons are also set to light, for dark backgrounds. The effect
 * reruns when the view or the flag changes: the old bars are shown in onDispose, then the new set
 * is hidden.
 */
@Composable
fun HideSystemBarsEffect(
    hideStatusBar: Boolean = true,
) {
    val rootView = LocalView.current
    DisposableEffect(rootView, hideStatusBar) {
        // If no Activity is found, window and controller are null and every call below does
        // nothing.
        val activity = rootView.context.findActivity()
        val window = activity?.window
        val controller = window?.let { WindowInsetsControllerCompat(it, rootView) }
        val insetType = if (hideStatusBar) {
            WindowInsetsCompat.Type.systemBars()
        } else {
            WindowInsetsCompat.Type.navigationBars()
        }
        controller?.hide(insetType)
        controller?.setAppearanceLightStatusBars(false)
        // Shows again only the inset type hidden by this run of the effect.
        onDispose {
            controller?.show(insetType)
        }
    }
}

/**
 * true gives dark status bar icons for a light background, and false gives light icons. The effect
 * reruns when the flag changes, and onDispose does nothing, so the last value stays set.
 */
@Composable
fun MainTabStatusBarIconEffect(lightStatusBars: Boolean) {
    val rootView = LocalView.current
    DisposableEffect(rootView, lightStatusBars) {
        val window = rootView.context.findActivity()?.window
        if (window != null) {
            WindowInsetsControllerCompat(window, rootView)
                .setAppearanceLightStatusBars(lightStatusBars)
        }
        onDispose {}
    }
}

/**
 * Walks the baseContext chain and returns the first Activity found. It returns null when the chain
 * ends at a Context that is neither a ContextWrapper nor an Activity. The final safe cast covers a
 * receiver that is an Activity but not reached inside the loop.
 */
private fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return current as? Activity
}
