/*
 * Builds the fixed catalogue of analytics event contracts, one entry for each of the 35 ids in
 * UmengEventIds, each naming the property keys that must go with the event and those that may.
 * Shared key sets for match identity, match scores and content are defined first and reused by set
 * union, so editing one changes every contract built from it. The private contract helper only
 * forwards its arguments to UmengEventContract, so entries pass just the sets they need. ALL keeps
 * declaration order, and BY_ID indexes the same entries by event id.
 */
package com.brivirio.billiard.core.analytics

internal object UmengEventContracts {
    /**
     * These four keys identify a match and its two players. MATCH_EXPOSURE, MATCH_CLICK and
     * MATCH_RESERVE_SUCCESS require all of them. MATCH_SHARE, LIVE_CLICK and MATCHVIDEO_CLICK list
     * subsets by hand, so edits here don't reach those three.
     */
    private val matchIdentityRequired = setOf(
        UmengProps.MATCH_ID,
        UmengProps.MATCH_STATUS,
        UmengProps.PLAYER_A_ID,
        UmengProps.PLAYER_B_ID
    )

    /**
     * The two score keys appear only here, as optional keys for MATCH_EXPOSURE and MATCH_CLICK.
     */
    private val matchScoreOptional = setOf(UmengProps.SCORE_A, UmengProps.SCORE_B)

    /**
     * The six content_* contracts and VIDEO_EXIT require these keys. CONTENT_COMMENT and
     * CONTENT_SHARE each add one key with plus, which returns a new set and leaves this one
     * unchanged. VIDEO_PLAY and VIDEO_COMPLETE spell out only content id and type, without
     * category.
     */
    private val contentRequired = setOf(
        UmengProps.CONTENT_ID,
        UmengProps.CONTENT_TYPE,
        UmengProps.CATEGORY_ID
    )

    /**
     * Both sets default to empty. APP_LAUNCH therefore carries no properties, and SEARCH_CLICK,
     * which passes optional by name, has only an optional source page.
     */
    private fun contract(
        id: String,
        required: Set<String> = emptySet(),
        optional: Set<String> = emptySet()
    ) = UmengEventContract(
        id = id,
        requiredProperties = required,
        optionalProperties = optional
    )

    /**
     * Sets are merged by union, so a repeated key counts once. For example, MATCH_CLICK requires
     * the four match identity keys plus three more, seven in all, and allows two optional scores,
     * so its properties set has nine keys. No contract lists a key from
     * UmengProps.COMMON_PROPERTIES.
     */
    val ALL: List<UmengEventContract> = listOf(
        contract(UmengEventIds.APP_LAUNCH),
        contract(UmengEventIds.LOGIN_SUCCESS, setOf(UmengProps.LOGIN_METHOD)),
        contract(UmengEventIds.LOGOUT),
        contract(UmengEventIds.LOGIN_POPUP_EXPOSURE, setOf(UmengProps.SOURCE_PAGE)),
        contract(UmengEventIds.REGISTER_SUCCESS, setOf(UmengProps.REGISTER_METHOD)),
        contract(UmengEventIds.PAGE_VIEW, setOf(UmengProps.PAGE_NAME, UmengProps.SOURCE_PAGE)),
        contract(
            UmengEventIds.PAGE_STAY,
            setOf(UmengProps.PAGE_NAME, UmengProps.PAGE_DURATION_SEC),
            setOf(UmengProps.TARGET_ID)
        ),
        contract(
            UmengEventIds.BANNER_EXPOSURE,
            setOf(UmengProps.BANNER_ID, UmengProps.JUMP_TYPE),
            setOf(UmengProps.EXPOSURE_DURATION_SEC)
        ),
        contract(UmengEventIds.BANNER_CLICK, setOf(UmengProps.BANNER_ID, UmengProps.JUMP_TYPE, UmengProps.JUMP_URL)),
        contract(UmengEventIds.CONTENT_EXPOSURE, contentRequired, setOf(UmengProps.EXPOSURE_DURATION_SEC)),
        contract(UmengEventIds.CONTENT_CLICK, contentRequired, setOf(UmengProps.SOURCE_PAGE)),
        contract(UmengEventIds.CONTENT_FAVORITE, contentRequired),
        contract(UmengEventIds.CONTENT_UNFAVORITE, contentRequired),
        contract(UmengEventIds.CONTENT_COMMENT, contentRequired + UmengProps.COMMENT_ID),
        contract(UmengEventIds.CONTENT_SHARE, contentRequired + UmengProps.SHARE_CHANNEL),
        contract(
            UmengEventIds.VIDEO_PLAY,
            setOf(UmengProps.CONTENT_ID, UmengProps.CONTENT_TYPE, UmengProps.VIDEO_DURATION_SEC)
        ),
        contract(
            UmengEventIds.VIDEO_PROGRESS,
            setOf(
                UmengProps.CONTENT_ID,
                UmengProps.VIDEO_DURATION_SEC,
                UmengProps.PLAY_PROGRESS,
                UmengProps.PLAY_DURATION_SEC
            )
        ),
        contract(
            UmengEventIds.VIDEO_COMPLETE,
            setOf(
                UmengProps.CONTENT_ID,
                UmengProps.CONTENT_TYPE,
                UmengProps.VIDEO_DURATION_SEC,
                UmengProps.PLAY_DURATION_SEC
            )
        ),
        contract(
            UmengEventIds.VIDEO_EXIT,
            contentRequired + setOf(UmengProps.VIDEO_DURATION_SEC, UmengProps.PLAY_DURATION_SEC)
        ),
        contract(
            UmengEventIds.MATCH_EXPOSURE,
            matchIdentityRequired + setOf(UmengProps.EVENT_CANONICAL_ID, UmengProps.EXPOSURE_DURATION_SEC),
            matchScoreOptional
        ),
        contract(
            UmengEventIds.MATCH_CLICK,
            matchIdentityRequired + setOf(UmengProps.EVENT_CANONICAL_ID, UmengProps.HAS_LIVE, UmengProps.SOURCE_PAGE),
            matchScoreOptional
        ),
        contract(
            UmengEventIds.MATCH_SHARE,
            setOf(UmengProps.MATCH_ID, UmengProps.MATCH_STATUS, UmengProps.SHARE_CHANNEL, UmengProps.HAS_LIVE),
            setOf(UmengProps.EVENT_CANONICAL_ID)
        ),
        contract(
            UmengEventIds.MATCH_RESERVE_SUCCESS,
            matchIdentityRequired,
            setOf(UmengProps.EVENT_CANONICAL_ID)
        ),
        contract(
            UmengEventIds.LIVE_CLICK,
            setOf(UmengProps.LIVE_SESSION_ID, UmengProps.MATCH_ID, UmengProps.MATCH_STATUS),
            setOf(UmengProps.SOURCE_PAGE)
        ),
        contract(
            UmengEventIds.LIVE_PLAY_START,
            setOf(UmengProps.LIVE_SESSION_ID, UmengProps.MATCH_ID),
            setOf(UmengProps.EVENT_CANONICAL_ID)
        ),
        contract(
            UmengEventIds.LIVE_EXIT,
            setOf(UmengProps.LIVE_SESSION_ID, UmengProps.MATCH_ID),
            setOf(UmengProps.EVENT_CANONICAL_ID, UmengProps.PLAY_DURATION_SEC)
        ),
        contract(
            UmengEventIds.MATCHVIDEO_CLICK,
            setOf(UmengProps.MATCH_ID, UmengProps.PLAYER_A_ID, UmengProps.PLAYER_B_ID),
            setOf(UmengProps.EVENT_CANONICAL_ID, UmengProps.SOURCE_PAGE)
        ),
        contract(UmengEventIds.PLAYER_CLICK, setOf(UmengProps.PLAYER_ID, UmengProps.PLAYER_NAME), setOf(UmengProps.SOURCE_PAGE)),
        contract(UmengEventIds.PLAYER_FOLLOW, setOf(UmengProps.PLAYER_ID, UmengProps.PLAYER_NAME), setOf(UmengProps.SOURCE_PAGE)),
        contract(
            UmengEventIds.TOURNAMENT_EXPOSURE,
            setOf(UmengProps.EVENT_CANONICAL_ID, UmengProps.EVENT_STATUS),
            setOf(UmengProps.SERIES_ID, UmengProps.EVENT_TYPE, UmengProps.EVENT_LEVEL, UmengProps.YEAR, UmengProps.CITY, UmengProps.EXPOSURE_DURATION_SEC)
        ),
        contract(
            UmengEventIds.TOURNAMENT_CLICK,
            setOf(UmengProps.EVENT_CANONICAL_ID, UmengProps.EVENT_STATUS),
            setOf(UmengProps.SERIES_ID, UmengProps.EVENT_TYPE, UmengProps.EVENT_LEVEL, UmengProps.SOURCE_PAGE)
        ),
        contract(UmengEventIds.SEARCH_CLICK, optional = setOf(UmengProps.SOURCE_PAGE)),
        contract(UmengEventIds.SEARCH_SUBMIT, setOf(UmengProps.KEYWORD)),
        contract(
            UmengEventIds.SEARCH_RESULT_CLICK,
            setOf(UmengProps.KEYWORD, UmengProps.SEARCH_TYPE),
            setOf(UmengProps.RESULT_TYPE, UmengProps.RESULT_ID)
        ),
        contract(UmengEventIds.PUSH_CLICK, setOf(UmengProps.PUSH_ID, UmengProps.BIZ_TYPE, UmengProps.LANDING_PAGE_TYPE, UmengProps.BIZ_ID))
    )

    /**
     * associateBy keeps the last entry when an id repeats. Each id appears once in ALL, so the map
     * holds the same 35 contracts. Looking up an id that isn't listed returns null.
     */
    val BY_ID: Map<String, UmengEventContract> = ALL.associateBy { it.id }
}
