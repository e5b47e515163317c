/*
 * Renders one news feed entry as a Compose list row and picks its layout from how many cover URLs
 * it is given. The public entry point keeps at most three URLs. Two or three go to a stacked
 * layout with the title, an evenly weighted image strip and a metadata row. Zero or one go to a
 * fixed-height row with text on the left and a single thumbnail on the right. Both layouts share
 * the same title composable, which can put a pin tag in front as inline text content, the same
 * metadata row and the same bottom divider; a null click callback leaves either row without click
 * handling.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.brivirio.billiard.core.data.format.valueToW
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.format.RelativeTime
import com.brivirio.billiard.core.ui.format.relativeTimeText
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

/**
 * Fixed size of the thumbnail in the one-image layout; the text column beside it takes the
 * remaining width through its weight.
 */
private val NewsCoverWidth = 106.dp
private val NewsCoverHeight = 70.dp
/**
 * Per-image heights in the multi-image strip: three images get 87.dp each and two images get the
 * taller 118.dp, while width is always split by weight.
 */
private val NewsMultiCoverHeightThree = 87.dp
private val NewsMultiCoverHeightTwo = 118.dp
/**
 * Whole height of the one-image row, covering padding, text, thumbnail and the 1.dp divider.
 */
private val NewsItemSingleHeight = 104.dp
/**
 * Height of the pin tag, later converted to sp because inline placeholders are sized in text
 * units.
 */
private val NewsPinTagHeight = 19.dp

/**
 * Chooses the layout from the capped URL count. For example, five URLs are cut to three and use
 * the multi-image row, while one URL or an empty list uses the single-image row.
 */
@Composable
fun BilliardNewsListItem(
    title: String,
    coverImages: List<String>,
    publishTime: RelativeTime,
    readCount: Int,
    commentCount: Int,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    isPinned: Boolean = false,
) {
    // The capped list is remembered with the input list as key, so it is only rebuilt when a
    // different list is passed.
    val imageUrls = remember(coverImages) { coverImages.take(3) }
    // Sizes 0 and 1 both reach the else branch; with no URL, the single row receives an empty
    // string, which the cover image treats as blank and shows only its background box.
    when (imageUrls.size) {
        2, 3 -> BilliardNewsMultiImageRow(
            title = title,
            coverImages = imageUrls,
            publishTime = publishTime,
            readCount = readCount,
            commentCount = commentCount,
            isPinned = isPinned,
            onClick = onClick,
            modifier = modifier,
        )

        else -> BilliardNewsSingleImageRow(
            title = title,
            coverImage = imageUrls.firstOrNull().orEmpty(),
            publishTime = publishTime,
            readCount = readCount,
            commentCount = commentCount,
            isPinned = isPinned,
            onClick = onClick,
            modifier = modifier,
        )
    }
}

/**
 * Fixed-height layout: a text column and one thumbnail side by side, with the divider at the
 * bottom.
 */
@Composable
private fun BilliardNewsSingleImageRow(
    title: String,
    coverImage: String,
    publishTime: RelativeTime,
    readCount: Int,
    commentCount: Int,
    isPinned: Boolean,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // The clickable modifier is only added when a callback exists, so a null callback gives a row
    // with no click handling or ripple; then with a bare Modifier adds nothing.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(NewsItemSingleHeight)
            .then(
                if (onClick != null) {
                    Modifier.clickable(onClick = onClick)
                } else {
                    Modifier
                },
            ),
        color = BilliardTheme.colors.surface,
    ) {
        // The column fills the fixed 104.dp height, and the inner Row's weight lets it take
        // everything except the divider's 1.dp.
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        horizontal = BilliardTheme.dimens.spacingLarge,
                        vertical = BilliardTheme.dimens.spacingMedium,
                    ),
                horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingMedium),
            ) {
                // Inside this column the title carries weight(1f), so it takes the leftover height
                // and pushes the metadata row to the bottom edge; longer titles are cut by
                // maxLines and an ellipsis.
                Column(modifier = Modifier.weight(1f)) {
                    BilliardNewsPinnedTitle(
                        title = title,
                        isPinned = isPinned,
                        modifier = Modifier
                            .padding(
                                top = BilliardTheme.dimens.spacingTiny,
                                bottom = BilliardTheme.dimens.spacingTiny,
                            )
                            .weight(1f),
                    )
                    BilliardNewsMetaRow(
                        publishTime = publishTime,
                        readCount = readCount,
                        commentCount = commentCount,
                    )
                }
                BilliardNewsCoverImage(
                    url = coverImage,
                    modifier = Modifier.size(
                        width = NewsCoverWidth,
                        height = NewsCoverHeight,
                    ),
                )
            }
            BilliardNewsItemDivider()
        }
    }
}

/**
 * Stacked layout with no fixed height: the row wraps the title, the image strip and the metadata,
 * and the images' height decides most of its size.
 */
@Composable
private fun BilliardNewsMultiImageRow(
    title: String,
    coverImages: List<String>,
    publishTime: RelativeTime,
    readCount: Int,
    commentCount: Int,
    isPinned: Boolean,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // The caller only sends two or three URLs, so this selects 87.dp for three images and 118.dp
    // for two.
    val coverHeight = if (coverImages.size >= 3) {
        NewsMultiCoverHeightThree
    } else {
        NewsMultiCoverHeightTwo
    }
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (onClick != null) {
                    Modifier.clickable(onClick = onClick)
                } else {
                    Modifier
                },
            ),
        color = BilliardTheme.colors.surface,
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = BilliardTheme.dimens.spacingLarge,
                        vertical = BilliardTheme.dimens.spacingMedium,
                    ),
                verticalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingMedium),
            ) {
                BilliardNewsPinnedTitle(
                    title = title,
                    isPinned = isPinned,
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingExtraSmall),
                ) {
                    // Each image gets weight(1f), so two images each take half the width and three
                    // take a third, minus the spacedBy gaps.
                    coverImages.forEach { imageUrl ->
                        BilliardNewsCoverImage(
                            url = imageUrl,
                            modifier = Modifier
                                .weight(1f)
                                .height(coverHeight),
                        )
                    }
                }
                BilliardNewsMetaRow(
                    publishTime = publishTime,
                    readCount = readCount,
                    commentCount = commentCount,
                )
            }
            BilliardNewsItemDivider()
        }
    }
}

/**
 * Public title composable that is also used on its own. When pinned, it places an inline
 * placeholder before the title and maps that placeholder to the tag composable; otherwise it shows
 * plain text.
 */
@Composable
fun BilliardNewsPinnedTitle(
    title: String,
    isPinned: Boolean,
    modifier: Modifier = Modifier,
    maxLines: Int = 2,
) {
    // The pin tag is rendered as inline content in front of the title text.
    val annotatedText = remember(title, isPinned) {
        // The id used here must match the key of the inlineContent map below. Compose shows the
        // alternate text when no content is mapped for the id, and accessibility services use it
        // to describe the tag.
        buildAnnotatedString {
            if (isPinned) {
                appendInlineContent(id = "pin_tag", alternateText = "[pin]")
                // The space keeps the tag visually apart from the first title character.
                append(" ")
            }
            append(title)
        }
    }
    // Converting dp to sp through the current density divides by the font scale, so once text
    // rendering scales the placeholder back up, the tag keeps its dp size whatever the user's font
    // size is.
    val placeholderWidth = with(LocalDensity.current) { 33.dp.toSp() }
    val picture = with(LocalDensity.current) { NewsPinTagHeight.toSp() }
    // The map is rebuilt when the converted tag height changes. It draws BilliardNewsPinTag inside
    // a placeholder box centred vertically on the text line.
    val pinPlaceholder = remember(picture) {
        mapOf(
            "pin_tag" to InlineTextContent(
                Placeholder(
                    width = placeholderWidth,
                    height = picture,
                    placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter,
                ),
            ) {
                BilliardNewsPinTag()
            },
        )
    }
    // Line height works out to 16.sp × 1.5 = 24.sp. The inline map is only passed when pinned,
    // matching the only case in which the annotated string contains a placeholder.
    Text(
        text = annotatedText,
        modifier = modifier.fillMaxWidth(),
        color = BilliardPalette.middleTextColor,
        style = BilliardTheme.typography.subtitle500.copy(
            fontWeight = FontWeight.Normal,
            lineHeight = 16.sp * 1.5f
        ),
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
        inlineContent = if (isPinned) pinPlaceholder else emptyMap(),
    )
}

/**
 * The tag fills the placeholder box it is given. Clip, background and border all use the same
 * rounded shape, so the fill and outline share corners.
 */
@Composable
private fun BilliardNewsPinTag() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusSmall))
            .background(BilliardPalette.colorE9F9F2)
            .border(
                width = 0.5.dp,
                color = BilliardPalette.color12B978,
                shape = RoundedCornerShape(BilliardTheme.dimens.radiusSmall),
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Kept to a single line, so the label cannot wrap inside the small placeholder box.
        Text(
            text = stringResource(id = R.string.news_pin_tag),
            color = BilliardPalette.color12B978,
            maxLines = 1,
            style = BilliardTheme.typography.labelExtraSmall.asSingleLine()
        )
    }
}

/**
 * Cover tile: a rounded box with the theme background that shows the image cropped to fill the box
 * when a URL is present.
 */
@Composable
private fun BilliardNewsCoverImage(
    url: String,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // A blank URL becomes null request data. The request is only rebuilt when the URL or the
    // context changes, and it cross-fades the image in once it has loaded.
    val imageRequest = remember(url, context) {
        ImageRequest.Builder(context)
            .data(url.takeIf { it.isNotBlank() })
            .crossfade(true)
            .build()
    }
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusSmall))
            .background(BilliardTheme.colors.background),
        contentAlignment = Alignment.TopStart,
    ) {
        // For a blank URL no image composable is created at all, so the clipped background box
        // stays as an empty placeholder.
        if (url.isNotBlank()) {
            AsyncImage(
                model = imageRequest,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/**
 * One line of metadata: relative publish time at the start, then read and comment counts with
 * icons at the end.
 */
@Composable
private fun BilliardNewsMetaRow(
    publishTime: RelativeTime,
    readCount: Int,
    commentCount: Int,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = relativeTimeText(publishTime),
            color = BilliardPalette.gray999,
            style = BilliardTheme.typography.caption,
        )
        // The weighted spacer takes all free width, pushing the icons and counts to the right end
        // while the time stays at the start.
        Spacer(modifier = Modifier.weight(1f))
        // Color.Unspecified applies no tint, so the drawable keeps its own colors.
        Icon(
            painter = painterResource(R.drawable.ic_svg_eyes),
            contentDescription = null,
            modifier = Modifier.size(BilliardTheme.dimens.iconTiny),
            tint = Color.Unspecified,
        )
        Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
        // Counts are turned into Float and formatted together with the unit string resource.
        Text(
            text = valueToW(
                value = readCount.toFloat(),
                unit = stringResource(id = R.string.news_read_count_unit),
            ),
            color = BilliardPalette.gray999,
            style = BilliardTheme.typography.caption,
        )
        Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingMedium))
        Icon(
            painter = painterResource(R.drawable.ic_comment_12),
            contentDescription = null,
            modifier = Modifier.size(BilliardTheme.dimens.iconTiny),
            tint = Color.Unspecified,
        )
        Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
        Text(
            text = valueToW(
                value = commentCount.toFloat(),
                unit = stringResource(id = R.string.news_read_count_unit),
            ),
            color = BilliardPalette.gray999,
            style = BilliardTheme.typography.caption,
        )
    }
}

/**
 * Thin separator drawn at the bottom of every row by both layouts.
 */
@Composable
private fun BilliardNewsItemDivider() {
    // The padding comes before the background, so the 1.dp colored line is inset by spacingLarge
    // on both sides instead of spanning the full width.
    Spacer(
        modifier = Modifier
            .padding(horizontal = BilliardTheme.dimens.spacingLarge)
            .fillMaxWidth()
            .height(1.dp)
            .background(BilliardTheme.colors.divider),
    )
}
