/*
 * Sends named analytics events with key/value maps to one replaceable delegate, which starts as
 * NoOpUmengTrackDelegate until install swaps in a tracker. Each public event method builds its map
 * from fixed keys and passes it through emit, which drops null values before calling the
 * delegate's track. Match-related methods first trim the match id and send nothing when it is
 * blank, then fill blank player, status and canonical ids with fallbacks. Page and app lifecycle
 * calls skip emit and forward straight to the delegate's own methods.
 */
package com.brivirio.billiard.core.analytics

object UmengTrack {
  /**
   * Replaces blank player ids in match events, so a player id of "  " is reported as this value
   * rather than as an empty string.
   */
  private const val UNKNOWN_ID = "unknown"
  /**
   * Volatile so a delegate set by install on one thread is seen by event calls on other threads;
   * events sent before install reach the no-op delegate and are not buffered or replayed.
   */
  @Volatile
  private var delegate: UmengTrackDelegate = NoOpUmengTrackDelegate

  /**
   * Each call replaces the previous delegate; only resetForTest puts the no-op delegate back.
   */
  fun install(tracker: UmengAnalyticsTracker) {
    this.delegate = tracker
  }

  /**
   * Unlike the foreground and background calls below, launch is a plain tracked event with an
   * empty parameter map.
   */
  fun appLaunch() {
    emit("app_launch")
  }

  fun appForeground() {
    delegate.appForeground()
  }

  fun appBackground() {
    delegate.appBackground()
  }

  /**
   * Also serves as the default for loginPopupExposure, so the page id is read from the delegate at
   * the moment that method is called.
   */
  fun currentPageId(): String? = delegate.currentPageId()

  fun loginSuccess(loginMethod: String) {
    emit("login_success", "login_method" to loginMethod)
  }

  fun logout() {
    emit("logout")
  }

  /**
   * Null or blank becomes "home": "  " fails takeIf, orEmpty turns the null into "", and ifBlank
   * gives "home"; a non-blank value such as " me " is passed on untrimmed.
   */
  fun loginPopupExposure(sourcePage: String? = currentPageId()) {
    emit("login_popup_exposure", "source_page" to sourcePage?.takeIf { it.isNotBlank() }.orEmpty().ifBlank { "home" })
  }

  fun registerSuccess(registerMethod: String) {
    emit("register_success", "register_method" to registerMethod)
  }

  /**
   * Nullable arguments go to the delegate as they are, without emit's null filtering.
   */
  fun pageEntered(pageId: String, sourcePage: String? = null, targetId: String? = null) {
    delegate.pageEntered(pageId, sourcePage, targetId)
  }

  fun pageExited(pageId: String) {
    delegate.pageExited(pageId)
  }

  /**
   * The Boolean comes straight from the delegate.
   */
  fun onPageStart(pageName: String): Boolean = delegate.onPageStart(pageName)

  fun onPageEnd(pageName: String) {
    delegate.onPageEnd(pageName)
  }

  /**
   * When the duration is null the exposure_duration_sec key is left out of the map.
   */
  fun bannerExposure(bannerId: String, jumpType: String, exposureDurationSec: Int? = null) {
    emit(
      "banner_exposure",
      "banner_id" to bannerId,
      "jump_type" to jumpType,
      "exposure_duration_sec" to exposureDurationSec,
    )
  }

  fun bannerClick(bannerId: String, jumpType: String, jumpUrl: String) {
    emit(
      "banner_click",
      "banner_id" to bannerId,
      "jump_type" to jumpType,
      "jumpUrl" to jumpUrl,
    )
  }

  fun contentExposure(
    contentId: String,
    contentType: String,
    categoryId: String,
    exposureDurationSec: Int? = null,
  ) {
    emit(
      "content_exposure",
      "content_id" to contentId,
      "content_type" to contentType,
      "category_id" to categoryId,
      "exposure_duration_sec" to exposureDurationSec,
    )
  }

  /**
   * A null source page is left out, with no default page as loginPopupExposure has.
   */
  fun contentClick(contentId: String, contentType: String, categoryId: String, sourcePage: String? = null) {
    emit(
      "content_click",
      "content_id" to contentId,
      "content_type" to contentType,
      "category_id" to categoryId,
      "source_page" to sourcePage,
    )
  }

  /**
   * Favorite and unfavorite send the same three keys through contentStateEvent and differ only in
   * event id.
   */
  fun contentFavorite(contentId: String, contentType: String, categoryId: String) {
    contentStateEvent("content_favorite", contentId, contentType, categoryId)
  }

  fun contentUnfavorite(contentId: String, contentType: String, categoryId: String) {
    contentStateEvent("content_unfavorite", contentId, contentType, categoryId)
  }

  /**
   * The comment id is sent under the key comment_reply_id.
   */
  fun contentComment(contentId: String, contentType: String, categoryId: String, commentId: String) {
    emit(
      "content_comment",
      "content_id" to contentId,
      "content_type" to contentType,
      "category_id" to categoryId,
      "comment_reply_id" to commentId,
    )
  }

  fun contentShare(contentId: String, contentType: String, categoryId: String, shareChannel: String) {
    emit(
      "content_share",
      "content_id" to contentId,
      "content_type" to contentType,
      "category_id" to categoryId,
      "share_channel" to shareChannel,
    )
  }

  fun videoPlay(contentId: String, contentType: String, videoDurationSec: Int) {
    emit(
      "video_play",
      "content_id" to contentId,
      "content_type" to contentType,
      "video_duration_sec" to videoDurationSec,
    )
  }

  /**
   * This event carries no content_type, unlike videoPlay and videoComplete.
   */
  fun videoProgress(contentId: String, videoDurationSec: Long, playProgress: Long, playDurationSec: Long) {
    emit(
      "video_progress",
      "content_id" to contentId,
      "video_duration_sec" to videoDurationSec,
      "play_progress" to playProgress,
      "play_duration_sec" to playDurationSec,
    )
  }

  fun videoComplete(contentId: String, contentType: String, videoDurationSec: Long, playDurationSec: Long) {
    emit(
      "video_complete",
      "content_id" to contentId,
      "content_type" to contentType,
      "video_duration_sec" to videoDurationSec,
      "play_duration_sec" to playDurationSec,
    )
  }

  fun videoExit(
    contentId: String,
    contentType: String,
    categoryId: String,
    videoDurationSec: Int,
    playDurationSec: Int,
  ) {
    emit(
      "video_exit",
      "content_id" to contentId,
      "content_type" to contentType,
      "category_id" to categoryId,
      "video_duration_sec" to videoDurationSec,
      "play_duration_sec" to playDurationSec,
    )
  }

  /**
   * Example: matchId " m1 ", blank eventCanonicalId, playerAId " " and matchStatus "" send
   * match_id "m1", event_canonical_id "m1", player_a_id "unknown" and the fixed status literal;
   * null scores are left out.
   */
  fun matchExposure(
    matchId: String,
    matchStatus: String,
    playerAId: String,
    playerBId: String,
    eventCanonicalId: String,
    exposureDurationSec: Int,
    scoreA: Int? = null,
    scoreB: Int? = null,
  ) {
    // A blank or whitespace-only match id returns here, so no match_exposure event is tracked at
    // all.
    val normalizedMatchId = matchId.trim().takeIf { it.isNotBlank() } ?: return
    emit(
      "match_exposure",
      "match_id" to normalizedMatchId,
      "match_status" to matchStatus.orUmengMatchStatus(),
      "player_a_id" to playerAId.orUnknownId(),
      "player_b_id" to playerBId.orUnknownId(),
      "event_canonical_id" to eventCanonicalId.orFallbackId(normalizedMatchId),
      "exposure_duration_sec" to exposureDurationSec,
      "score_a" to scoreA,
      "score_b" to scoreB,
    )
  }

  /**
   * Same normalization as matchExposure, plus a source page that is trimmed and becomes "other"
   * when blank; hasLive is sent as given.
   */
  fun matchClick(
    matchId: String,
    matchStatus: String,
    playerAId: String,
    playerBId: String,
    eventCanonicalId: String,
    hasLive: String,
    sourcePage: String,
    scoreA: Int? = null,
    scoreB: Int? = null,
  ) {
    val normalizedMatchId = matchId.trim().takeIf { it.isNotBlank() } ?: return
    emit(
      "match_click",
      "match_id" to normalizedMatchId,
      "match_status" to matchStatus.orUmengMatchStatus(),
      "player_a_id" to playerAId.orUnknownId(),
      "player_b_id" to playerBId.orUnknownId(),
      "event_canonical_id" to eventCanonicalId.orFallbackId(normalizedMatchId),
      "has_live" to hasLive,
      "source_page" to (sourcePage.trim().ifBlank { "other" }),
      "score_a" to scoreA,
      "score_b" to scoreB,
    )
  }

  /**
   * No trimming or fallbacks here: the match id and status are sent as given, a null
   * eventCanonicalId drops its key, and hasLive becomes "true" or "false" through toString.
   */
  fun matchShare(
    matchId: String,
    matchStatus: String,
    eventCanonicalId: String?,
    shareChannel: String,
    hasLive: Boolean,
  ) {
    emit(
      "match_share",
      "match_id" to matchId,
      "match_status" to matchStatus,
      "event_canonical_id" to eventCanonicalId,
      "share_channel" to shareChannel,
      "has_live" to hasLive.toString(),
    )
  }

  fun matchReserveSuccess(
    matchId: String,
    matchStatus: String,
    playerAId: String,
    playerBId: String,
    eventCanonicalId: String? = null,
  ) {
    // A blank match id sends nothing, as in the other match events.
    val normalizedMatchId = matchId.trim().takeIf { it.isNotBlank() } ?: return
    // Because of the safe call, a null eventCanonicalId leaves the key out, while a blank one
    // falls back to the match id.
    emit(
      "match_reserve_success",
      "match_id" to normalizedMatchId,
      "match_status" to matchStatus.orUmengMatchStatus(),
      "player_a_id" to playerAId.orUnknownId(),
      "player_b_id" to playerBId.orUnknownId(),
      "event_canonical_id" to eventCanonicalId?.orFallbackId(normalizedMatchId),
    )
  }

  /**
   * Ids and status are sent as given, without the trimming the match events apply.
   */
  fun liveClick(liveSessionId: String, matchId: String, matchStatus: String, sourcePage: String? = null) {
    emit(
      "live_click",
      "live_session_id" to liveSessionId,
      "match_id" to matchId,
      "match_status" to matchStatus,
      "source_page" to sourcePage,
    )
  }

  fun livePlayStart(liveSessionId: String, matchId: String, eventCanonicalId: String? = null) {
    emit(
      "live_play_start",
      "live_session_id" to liveSessionId,
      "match_id" to matchId,
      "event_canonical_id" to eventCanonicalId,
    )
  }

  fun liveExit(
    liveSessionId: String,
    matchId: String,
    eventCanonicalId: String? = null,
    playDurationSec: Int? = null,
  ) {
    emit(
      "live_exit",
      "live_session_id" to liveSessionId,
      "match_id" to matchId,
      "event_canonical_id" to eventCanonicalId,
      "play_duration_sec" to playDurationSec,
    )
  }

  /**
   * Source page is trimmed, and a blank one becomes null, so it is dropped from the map instead of
   * being sent empty.
   */
  fun matchVideoClick(
    matchId: String,
    eventCanonicalId: String?,
    playerAId: String,
    playerBId: String,
    sourcePage: String? = null,
  ) {
    val normalizedMatchId = matchId.trim().takeIf { it.isNotBlank() } ?: return
    emit(
      "matchvideo_click",
      "match_id" to normalizedMatchId,
      "event_canonical_id" to eventCanonicalId?.orFallbackId(normalizedMatchId),
      "player_a_id" to playerAId.orUnknownId(),
      "player_b_id" to playerBId.orUnknownId(),
      "source_page" to sourcePage?.trim()?.takeIf { it.isNotBlank() },
    )
  }

  fun playerClick(playerId: String, playerName: String, sourcePage: String? = null) {
    emit(
      "player_click",
      "player_id" to playerId,
      "player_name" to playerName,
      "source_page" to sourcePage,
    )
  }

  fun playerFollow(playerId: String, playerName: String, sourcePage: String? = null) {
    emit(
      "player_follow",
      "player_id" to playerId,
      "player_name" to playerName,
      "source_page" to sourcePage,
    )
  }

  /**
   * Only the canonical id and status are required; each null optional field, year included, is
   * left out of the map.
   */
  fun tournamentExposure(
    eventCanonicalId: String,
    eventStatus: String,
    seriesId: String? = null,
    eventType: String? = null,
    eventLevel: String? = null,
    year: Long? = null,
    city: String? = null,
    exposureDurationSec: Int? = null,
  ) {
    emit(
      "tournament_exposure",
      "event_canonical_id" to eventCanonicalId,
      "event_status" to eventStatus,
      "series_id" to seriesId,
      "event_type" to eventType,
      "event_level" to eventLevel,
      "year" to year,
      "city" to city,
      "exposure_duration_sec" to exposureDurationSec,
    )
  }

  fun tournamentClick(
    eventCanonicalId: String,
    eventStatus: String,
    seriesId: String? = null,
    eventType: String? = null,
    eventLevel: String? = null,
    sourcePage: String? = null,
  ) {
    emit(
      "tournament_click",
      "event_canonical_id" to eventCanonicalId,
      "event_status" to eventStatus,
      "series_id" to seriesId,
      "event_type" to eventType,
      "event_level" to eventLevel,
      "source_page" to sourcePage,
    )
  }

  /**
   * With the default null source page the event is sent with an empty map.
   */
  fun searchClick(sourcePage: String? = null) {
    emit("search_click", "source_page" to sourcePage)
  }

  fun searchSubmit(keyword: String) {
    emit("search_submit", "keyword" to keyword)
  }

  fun searchResultClick(keyword: String, searchType: String, resultType: String? = null, resultId: String? = null) {
    emit(
      "search_result_click",
      "keyword" to keyword,
      "search_type" to searchType,
      "result_type" to resultType,
      "result_id" to resultId,
    )
  }

  /**
   * The keys are sent exactly as spelled, mixed camelCase and snake_case, so a receiver matching
   * on names sees them as written.
   */
  fun pushClick(pushId: String, bizType: String, landingPageType: String, bizId: String) {
    emit(
      "push_click",
      "push_id" to pushId,
      "bizType" to bizType,
      "landingPageType" to landingPageType,
      "biz_id" to bizId,
    )
  }

  /**
   * Shared builder for events that carry only the three content identity keys.
   */
  private fun contentStateEvent(eventId: String, contentId: String, contentType: String, categoryId: String) {
    emit(
      eventId,
      "content_id" to contentId,
      "content_type" to contentType,
      "category_id" to categoryId,
    )
  }

  // Parameters with null values are left out of the tracked map.
  private fun emit(eventId: String, vararg values: Pair<String, Any?>) {
    // Pairs are turned into a map in argument order, so a repeated key would keep its last
    // non-null value; if every value is null the delegate receives an empty map.
    delegate.track(eventId, values.mapNotNull { (key, value) -> value?.let { key to it } }.toMap())
  }

  /**
   * The returned id is always trimmed, blank or not: " p7 " becomes "p7".
   */
  private fun String.orUnknownId(): String = trim().ifBlank { UNKNOWN_ID }

  /**
   * Used with the normalized match id, so a blank canonical id is reported as that match id.
   */
  private fun String.orFallbackId(fallback: String): String = trim().ifBlank { fallback }

  /**
   * A blank status is replaced by a fixed status literal; a non-blank one is trimmed.
   */
  private fun String.orUmengMatchStatus(): String = trim().ifBlank { "已结束" }

  private fun Boolean.toUmengHasLive(): String = if (this) "在直播" else "不在直播"

  /**
   * Puts the no-op delegate back so a tracker installed in one test does not receive the next
   * test's events.
   */
  internal fun resetForTest() {
    delegate = NoOpUmengTrackDelegate
  }
}
