/*
 * Shows one or more remote images in a full-screen black dialog with page swiping, pinch and
 * double-tap zoom, clamped panning and a retry on load failure. The list overload cleans the URLs,
 * picks a start page and hosts a HorizontalPager whose pages each own their own scale and offset.
 * Each page reports its scale through onScaleChange, and the gallery mirrors it in
 * currentPageScale so that page swiping turns off while the visible page is zoomed. Every pan goes
 * through clampGalleryPanOffset, which uses the container size measured on layout and the image's
 * intrinsic size captured after a successful load.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.toSize
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme

/**
 * 全屏图片浏览态。
 * - 背景为实体黑色，不透出底层画面
 * - 点按背景关闭，双击切换放大/复原，放大后可拖动查看
 * - 多图时可水平滑动切页，仅在未缩放时启用页级手势
 */
@Composable
fun BilliardImageGallery(
    imageUrl: String,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Wraps the single URL in a list, so both overloads share one code path and open on the first
    // page.
    BilliardImageGallery(
        imageUrls = listOf(imageUrl),
        onDismiss = onDismiss,
        modifier = modifier
    )
}

/**
 * An out-of-range initialIndex is clamped rather than rejected: with 3 URLs, initialIndex 5 opens
 * page index 2 and -1 opens page index 0.
 */
@Composable
fun BilliardImageGallery(
    imageUrls: List<String>,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    initialIndex: Int = 0
) {
    // Keyed on the list, so trimming and filtering rerun only when the caller passes a different
    // list.
    val safeUrls = remember(imageUrls) { normalizeGalleryImageUrls(imageUrls) }
    if (safeUrls.isEmpty()) {
        // When every URL is blank, no dialog is shown and onDismiss is called once from an effect
        // rather than during composition; the return skips everything below.
        LaunchedEffect(Unit) { onDismiss() }
        return
    }

    val initialPageIndex = remember(safeUrls, initialIndex) {
        clampGalleryInitialIndex(initialIndex, safeUrls.size)
    }
    val pagerState = rememberPagerState(
        initialPage = initialPageIndex,
        pageCount = { safeUrls.size }
    )
    // Scale of the visible page only. Apart from the page count, it is the one input that decides
    // whether the pager accepts user swipes.
    var currentPageScale by remember { mutableFloatStateOf(1f) }

    // Outside clicks are not dismiss triggers; taps are handled per page instead. With the
    // platform width and system-window fitting turned off, the black box covers the whole window,
    // which is why the overlays add status-bar and navigation-bar padding.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(GalleryScrim)
        ) {
            // A neighbouring page is preloaded only when one exists. The page check in
            // onScaleChange drops reports from off-screen pages, so a preloaded neighbour
            // resetting to 1 cannot unlock swiping for a zoomed visible page.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                beyondViewportPageCount = if (safeUrls.size > 1) 1 else 0,
                userScrollEnabled = safeUrls.size > 1 && canSwipeGalleryPages(currentPageScale)
            ) { page ->
                GalleryImagePage(
                    imageUrl = safeUrls[page],
                    isCurrentPage = page == pagerState.currentPage,
                    onScaleChange = { scale ->
                        if (page == pagerState.currentPage) {
                            currentPageScale = scale
                        }
                    },
                    onDismissRequest = onDismiss
                )
            }

            // Drawn after the pager so it sits on top and still takes touches while the image is
            // zoomed.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .statusBarsPadding()
                    .padding(BilliardTheme.dimens.spacingSmall)
            ) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = stringResource(R.string.common_accessibility_close),
                    tint = Color.White
                )
            }

            // The indicator arguments are 1-based: the second of three images passes 2 and 3.
            if (safeUrls.size > 1) {
                Text(
                    text = stringResource(
                        R.string.common_image_gallery_page_indicator,
                        pagerState.currentPage + 1,
                        safeUrls.size
                    ),
                    color = Color.White,
                    style = BilliardTheme.typography.body1,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .navigationBarsPadding()
                        .padding(bottom = BilliardTheme.dimens.spacingExtraLarge)
                )
            }
        }
    }

    // Resets the mirrored scale whenever the page changes, so swiping works again before the new
    // page reports. The old page clears its own zoom through its isCurrentPage effect.
    LaunchedEffect(pagerState.currentPage) {
        currentPageScale = 1f
    }
}

@Composable
private fun GalleryImagePage(
    imageUrl: String,
    isCurrentPage: Boolean,
    onScaleChange: (Float) -> Unit,
    onDismissRequest: () -> Unit
) {
    var scale by remember { mutableFloatStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    // Used below as a key, so bumping it recreates the image composable and starts the request
    // again.
    var retryCounter by remember { mutableIntStateOf(0) }
    // Stays Zero until first layout. Until then clampGalleryPanOffset returns a zero offset.
    var containerSize by remember { mutableStateOf(Size.Zero) }
    // Stays Zero until a successful load. Until then the clamp treats the image as filling the
    // container.
    var contentSize by remember { mutableStateOf(Size.Zero) }

    // targetScale lets callers clamp against the scale about to be applied, not only the one
    // already stored.
    fun applyOffset(nextOffset: Offset, targetScale: Float = scale) {
        offset = clampGalleryPanOffset(
            offset = nextOffset,
            scale = targetScale,
            containerWidth = containerSize.width,
            containerHeight = containerSize.height,
            contentWidth = contentSize.width,
            contentHeight = contentSize.height
        )
    }

    // Scales within 1 + ScaleEpsilon snap to exactly 1 with a centred image; for example, 1.005
    // becomes 1. Larger scales re-clamp the current offset, because zooming out shrinks the
    // allowed range. Every call reports the scale, even if it did not change.
    fun updateScale(nextScale: Float) {
        val safeScale = nextScale.coerceIn(MinScale, MaxScale)
        scale = safeScale
        if (safeScale <= 1f + ScaleEpsilon) {
            scale = 1f
            offset = Offset.Zero
        } else {
            applyOffset(offset, scale)
        }
        onScaleChange(scale)
    }

    // Pages the pager keeps alive lose their zoom once they are no longer shown.
    LaunchedEffect(isCurrentPage) {
        if (!isCurrentPage) {
            scale = 1f
            offset = Offset.Zero
            onScaleChange(1f)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged { containerSize = it.toSize() },
        contentAlignment = Alignment.Center
    ) {
        key(retryCounter) {
            SubcomposeAsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        detectTapGestures(
                            onDoubleTap = { tapOffset ->
                                if (scale > 1f + ScaleEpsilon) {
                                    updateScale(1f)
                                } else {
                                    updateScale(DoubleTapScale)
                                    // graphicsLayer scales around the centre, so this shift keeps
                                    // the tapped point under the finger. Example: width 1000, tap
                                    // at x=700, shift (500-700)*(2-1) = -200; the point was 200
                                    // right of centre, moves to 400 after 2x, and is shifted back
                                    // to 200. The result is then clamped.
                                    applyOffset(
                                        Offset(
                                            x = (containerSize.width / 2f - tapOffset.x) * (DoubleTapScale - 1f),
                                            y = (containerSize.height / 2f - tapOffset.y) * (DoubleTapScale - 1f)
                                        ),
                                        DoubleTapScale
                                    )
                                }
                            },
                            onTap = {
                                if (canDismissGalleryByTap(scale)) {
                                    onDismissRequest()
                                }
                            }
                        )
                    }
                    .transformable(
                        rememberTransformableState { zoom, pan, _ ->
                            val nextScale = (scale * zoom).coerceIn(MinScale, MaxScale)
                            val nextOffset = if (nextScale > 1f + ScaleEpsilon) {
                                offset + pan
                            } else {
                                Offset.Zero
                            }
                            updateScale(nextScale)
                            applyOffset(nextOffset, nextScale)
                        },
                        // A one-finger drag pans only a zoomed image; unzoomed, it is left to the
                        // pager, which then swipes pages.
                        canPan = { scale > 1f + ScaleEpsilon }
                    )
                    .graphicsLayer {
                        // Uses the layer's default centre origin, which the double-tap shift and
                        // the clamp bounds both assume.
                        scaleX = scale
                        scaleY = scale
                        translationX = offset.x
                        translationY = offset.y
                    },
                contentScale = ContentScale.Fit
            ) {
                val state = painter.state
                // Runs after composition, so the intrinsic size is stored without writing state
                // mid-composition. Non-positive sizes, such as the -1 a drawable reports when it
                // has no intrinsic size, are skipped, and an unchanged size is not written again.
                SideEffect {
                    if (state is AsyncImagePainter.State.Success) {
                        val drawable = state.result.drawable
                        val intrinsicWidth = drawable.intrinsicWidth.toFloat()
                        val intrinsicHeight = drawable.intrinsicHeight.toFloat()
                        if (
                            intrinsicWidth > 0f &&
                            intrinsicHeight > 0f &&
                            (contentSize.width != intrinsicWidth || contentSize.height != intrinsicHeight)
                        ) {
                            contentSize = Size(intrinsicWidth, intrinsicHeight)
                        }
                    }
                }
                // Loading shows a spinner and Error shows a message with retry. Every other state,
                // including Success, draws the image scaled to fit.
                when (state) {
                    is AsyncImagePainter.State.Loading -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(BilliardTheme.dimens.iconLarge),
                                color = Color.White
                            )
                        }
                    }

                    is AsyncImagePainter.State.Error -> {
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(BilliardTheme.dimens.spacingExtraLarge),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Top
                        ) {
                            // Weighted spacers above and below keep the message and button centred
                            // vertically.
                            Spacer(modifier = Modifier.weight(1f))
                            Text(
                                text = stringResource(R.string.common_image_gallery_load_failed),
                                color = Color.White,
                                style = BilliardTheme.typography.body1
                            )
                            Spacer(
                                modifier = Modifier.height(BilliardTheme.dimens.spacingLarge)
                            )
                            TextButton(
                                onClick = { retryCounter++ }
                            ) {
                                Text(
                                    text = stringResource(R.string.common_action_retry),
                                    color = Color.White
                                )
                            }
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }

                    else -> {
                        SubcomposeAsyncImageContent()
                    }
                }
            }
        }
    }
}

/**
 * MinScale is 1, so an image can never shrink below its fitted size.
 */
private const val MinScale = 1f
private const val MaxScale = 4f
private const val DoubleTapScale = 2f
/**
 * Lets pinch results such as 1.004 count as unzoomed for snapping, swiping and tap-dismiss.
 */
private const val ScaleEpsilon = 0.01f

private val GalleryScrim = Color.Black

/**
 * Order and duplicates are kept: [" a ", "", "a"] becomes ["a", "a"].
 */
fun normalizeGalleryImageUrls(imageUrls: List<String>): List<String> =
    imageUrls.map { it.trim() }.filter { it.isNotEmpty() }

/**
 * Returns 0 for an empty list, because coerceIn(0, -1) would throw on the empty range.
 */
fun clampGalleryInitialIndex(initialIndex: Int, size: Int): Int =
    if (size <= 0) 0 else initialIndex.coerceIn(0, size - 1)

/**
 * Uses the same threshold as canDismissGalleryByTap, so swiping and tap-dismiss both need an
 * unzoomed page.
 */
fun canSwipeGalleryPages(scale: Float): Boolean =
    scale <= MinScale + ScaleEpsilon

fun canDismissGalleryByTap(scale: Float): Boolean =
    scale <= MinScale + ScaleEpsilon

/**
 * Fits the content inside the container as ContentScale.Fit does, then lets it move by half of the
 * zoomed overflow on each axis. Example: container 1000x2000 and image 1000x500 give fitScale =
 * min(1, 4) = 1; at scale 2, maxX = (2000-1000)/2 = 500, while maxY = (1000-2000)/2 is negative
 * and is raised to 0, so vertical panning is locked.
 */
fun clampGalleryPanOffset(
    offset: Offset,
    scale: Float,
    containerWidth: Float,
    containerHeight: Float,
    contentWidth: Float = 0f,
    contentHeight: Float = 0f
): Offset {
    if (scale <= MinScale + ScaleEpsilon || containerWidth <= 0f || containerHeight <= 0f) {
        return Offset.Zero
    }
    val (fittedWidth, fittedHeight) = if (contentWidth > 0f && contentHeight > 0f) {
        val fitScale = minOf(containerWidth / contentWidth, containerHeight / contentHeight)
        contentWidth * fitScale to contentHeight * fitScale
    } else {
        containerWidth to containerHeight
    }
    val maxOffsetX = ((fittedWidth * scale - containerWidth) / 2f).coerceAtLeast(0f)
    val maxOffsetY = ((fittedHeight * scale - containerHeight) / 2f).coerceAtLeast(0f)
    return Offset(
        x = offset.x.coerceIn(-maxOffsetX, maxOffsetX),
        y = offset.y.coerceIn(-maxOffsetY, maxOffsetY)
    )
}
