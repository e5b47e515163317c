package com.brivirio.billiard.push

import com.brivirio.billiard.core.im.push.ImPushLandingPageType
import com.brivirio.billiard.core.im.push.ImPushPayload
import com.brivirio.billiard.core.navigation.InAppPage

/**
 * Maps a push payload's landing page type to an in-app destination. Match detail, news /
 * picture-and-text detail and content video detail need a non-blank bizId; without a landing page
 * type there is no destination, and unknown types are treated as invalid.
 */
object PushPayloadRouteResolver {

  fun resolve(payload: ImPushPayload): PushRouteResolution {
    // No extra or no landingPageType gives NoDestination, unlike a known type without a usable
    // bizId, which gives InvalidDestination.
    val type = payload.extra?.landingPageType ?: return PushRouteResolution.NoDestination
    // This when is used as an expression with no else branch, so adding a landing page type fails
    // compilation until it is mapped here.
    return when (type) {
      ImPushLandingPageType.MATCH_DETAIL ->
        payload.nonBlankBizId()?.let { PushRouteResolution.Destination(InAppPage.MatchDetail(it)) }
          ?: PushRouteResolution.InvalidDestination
      ImPushLandingPageType.NEWS_DETAIL, ImPushLandingPageType.PICTURE_AND_TEXT_DETAILS ->
        payload.nonBlankBizId()?.let { PushRouteResolution.Destination(InAppPage.NewsDetail(it)) }
          ?: PushRouteResolution.InvalidDestination
      ImPushLandingPageType.CONTENT_VIDEO_DETAIL ->
        payload.nonBlankBizId()?.let { PushRouteResolution.Destination(InAppPage.VideoPlayer(it)) }
          ?: PushRouteResolution.InvalidDestination
      is ImPushLandingPageType.Unknown -> PushRouteResolution.InvalidDestination
    }
  }

  /**
   * The bizId is not trimmed: whitespace-only counts as missing, but padded ids pass through
   * unchanged.
   */
  private fun ImPushPayload.nonBlankBizId(): String? = bizId?.takeIf { it.isNotBlank() }
}
