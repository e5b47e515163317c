/*
 * Shows a tournament's regulation as one of four screens chosen from the UI state: loading, error,
 * empty, or a scrolling list of segments. Text segments hold HTML, which is parsed off the main
 * thread and shown in a platform TextView. Media segments are drawn as an image or as a tappable
 * video cover that opens a fullscreen player. Every image and video box gets its width-to-height
 * ratio from resolveRegulationAspectRatio, which keeps the ratio between 9:16 and 16:9.
 */
package com.brivirio.billiard.feature.data.ui.screen.tabs

import android.util.TypedValue
import android.widget.TextView
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.data.repository.RichTextMedia
import com.brivirio.billiard.core.media.activity.VideoFullscreenActivity
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.RegulationSegment
import com.brivirio.billiard.feature.data.ui.vm.TournamentRegulationUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * This is the lower clamp bound, a width/height of 0.5625, which is the tallest box a media item
 * can take.
 */
private const val REGULATION_PORTRAIT_ASPECT_RATIO = 9f / 16f
/**
 * Serves both as the upper clamp bound (about 1.778) and as the ratio used when the width or
 * height is missing.
 */
private const val REGULATION_FALLBACK_ASPECT_RATIO = 16f / 9f

@Composable
fun RegulationTab(
    state: TournamentRegulationUiState,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The order of the branches sets priority: loading beats error, and error beats empty. A state
    // that is loading and also carries an error shows only the loading content.
    when {
        state.isLoading -> BilliardLoadingContent(modifier = modifier)
        state.error != null -> BilliardErrorContent(
            error = state.error,
            onRetry = onRetry,
            modifier = modifier
        )
        state.isEmpty -> BilliardEmptyContent(
            message = stringResource(R.string.data_tournament_regulation_empty),
            modifier = modifier.fillMaxSize()
        )
        else -> LazyColumn(
            modifier = modifier
                .fillMaxSize()
                .background(BilliardTheme.colors.surface),
            contentPadding = PaddingValues(vertical = BilliardTheme.dimens.spacingMedium),
            verticalArrangement = Arrangement.spacedBy(RegulationLayout.segmentGap)
        ) {
            // Keys give each segment a stable identity, so its remembered state (parsed text,
            // aspect ratio) follows it when the list changes. Duplicate keys make LazyColumn
            // throw. The content type lets compositions be reused only between segments of the
            // same kind.
            items(
                items = state.segments,
                key = { segment -> segment.key },
                contentType = { segment -> segment.contentType }
            ) { segment ->
                when (segment) {
                    is RegulationSegment.Text -> RegulationHtmlContent(content = segment.html)
                    is RegulationSegment.Media -> RegulationMediaItem(media = segment.media)
                }
            }
        }
    }
}

@Composable
fun RegulationHtmlContent(content: String) {
    // Blank HTML emits nothing at all, so no padded empty row appears between segments.
    if (content.isBlank()) return
    // The color and pixel size are read here in composition because theme and density lookups are
    // composable. The factory and update lambdas can only use the captured results.
    val textColorInt = BilliardTheme.colors.middleText.toArgb()
    val textSizePx = with(LocalDensity.current) { BilliardTheme.typography.subtitle1.fontSize.toPx() }
    // The parse is keyed on the content, so new HTML restarts it. The value stays null until the
    // parse finishes.
    val parsedText by produceState<CharSequence?>(initialValue = null, key1 = content) {
        value = try {
            // Parsing runs on the Default dispatcher to keep the main thread free. trim() drops
            // the whitespace and line breaks the parse leaves at either end.
            withContext(Dispatchers.Default) {
                HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY).trim()
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that leaving composition, or receiving new content, ends
            // the producer instead of being treated as a parse failure.
            throw e
        } catch (e: Exception) {
            // Any parse failure falls back to showing the raw markup as plain text.
            content
        }
    }

    // Nothing is laid out until parsing is done, so the text never flashes as unparsed markup.
    val displayText = parsedText ?: return

    AndroidView(
        factory = { context ->
            TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
                setTextColor(textColorInt)
                // No extra spacing is added; each line is 1.4 times its normal height.
                setLineSpacing(0f, 1.4f)
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = BilliardTheme.dimens.spacingLarge,
                vertical = BilliardTheme.dimens.spacingExtraSmall
            ),
        update = { textView ->
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
            textView.setTextColor(textColorInt)
            if (textView.text != displayText) {
                // Assignment is skipped when the current text already equals the parsed text,
                // which avoids resetting the TextView on every recomposition.
                textView.text = displayText
            }
        }
    )
}

@Composable
fun RegulationMediaItem(media: RichTextMedia) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = BilliardTheme.dimens.spacingLarge,
                vertical = BilliardTheme.dimens.spacingSmall
            )
    ) {
        // Type 2 is a video; anything else is shown as an image.
        when (media.type) {
            2 -> RegulationVideoItem(media = media)
            else -> RegulationImageItem(media = media)
        }
    }
}

@Composable
private fun RegulationImageItem(media: RichTextMedia) {
    val url = media.url
    val width = media.width
    val height = media.height
    // The first ratio comes from the media metadata and resets when the url or size changes. For
    // example, 1200x800 gives 1.5, while a missing size gives 16:9 until onSuccess replaces it
    // with the decoded image's own ratio.
    var aspectRatio by remember(url, width, height) {
        mutableFloatStateOf(resolveRegulationAspectRatio(width, height))
    }
    val placeholderColor = BilliardTheme.colors.divider
    // The painter is remembered so that recomposition reuses it unless the divider color changes.
    val placeholderPainter = remember(placeholderColor) { ColorPainter(placeholderColor) }

    // A blank url becomes a null model, which shows the fallback painter. The same solid painter
    // covers loading and failed loads, so the box never appears empty.
    AsyncImage(
        model = url.takeIf(String::isNotBlank),
        contentDescription = null,
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(aspectRatio)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium))
            .background(placeholderColor),
        placeholder = placeholderPainter,
        error = placeholderPainter,
        fallback = placeholderPainter,
        onSuccess = { state ->
            aspectRatio = resolveRegulationAspectRatio(
                state.result.drawable.intrinsicWidth,
                state.result.drawable.intrinsicHeight
            )
        },
        contentScale = ContentScale.Fit
    )
}

@Composable
private fun RegulationVideoItem(media: RichTextMedia) {
    val context = LocalContext.current
    // The ratio is taken only from the metadata and is never corrected from the cover image.
    val aspectRatio = resolveRegulationAspectRatio(media.width, media.height)
    // Null when there is no usable cover, in which case the box stays plain black behind the
    // button.
    val coverRequest = remember(context, media.coverUrl) {
        media.coverUrl?.takeIf(String::isNotBlank)?.let { url ->
            ImageRequest.Builder(context).data(url).crossfade(true).build()
        }
    }
    // With indication set to null, taps give no ripple. The source is remembered so it survives
    // recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(aspectRatio)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium))
            .background(Color.Black)
            .clickable(interactionSource = interactionSource, indication = null) {
                // A blank video url shows a toast instead of launching the player. A missing cover
                // is passed to the player as an empty string.
                if (media.url.isNotBlank()) {
                    context.startActivity(
                        VideoFullscreenActivity.createIntent(
                            context = context,
                            videoUrl = media.url,
                            coverUrl = media.coverUrl.orEmpty()
                        )
                    )
                } else {
                    AppToast.makeText(
                        context,
                        R.string.data_tournament_regulation_video_unavailable,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            },
        contentAlignment = Alignment.Center
    ) {
        if (coverRequest != null) {
            AsyncImage(
                model = coverRequest,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        // A half-transparent black circle with no content, drawn after the cover so it sits on
        // top, centered by the Box's alignment.
        Surface(
            modifier = Modifier.size(RegulationLayout.playButtonSize),
            shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
            color = Color.Black.copy(alpha = 0.5f),
            content = { }
        )
    }
}

/**
 * Example ratios: 1080x1920 gives 0.5625 and is kept as is. 500x2000 gives 0.25 and is raised to
 * 0.5625. 4000x1000 gives 4 and is lowered to about 1.778.
 */
private fun resolveRegulationAspectRatio(width: Int, height: Int): Float {
    // This guard also prevents dividing by a zero height. Negative sizes get the fallback too.
    if (width <= 0 || height <= 0) return REGULATION_FALLBACK_ASPECT_RATIO
    val ratio = width.toFloat() / height.toFloat()
    return ratio.coerceIn(REGULATION_PORTRAIT_ASPECT_RATIO, REGULATION_FALLBACK_ASPECT_RATIO)
}
