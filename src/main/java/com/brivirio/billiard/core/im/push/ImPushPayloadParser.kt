package com.brivirio.billiard.core.im.push

import kotlinx.serialization.json.Json

/**
 * IM push payload parser.
 */
class ImPushPayloadParser(
    private val json: Json = Json {
        /**
         * Lenient decoding: unknown keys are skipped, and a value that doesn't fit its field falls
         * back to the field's default. Only JSON that can't be mapped onto the DTO at all throws
         * and ends up as MALFORMED_JSON.
         */
        ignoreUnknownKeys = true
        coerceInputValues = true
        explicitNulls = false
    },
) {
    // Null input and whitespace-only input both become "" and report EMPTY_JSON. The size limit
    // applies to the trimmed text in UTF-16 chars, so 32768 chars pass and 32769 fail.
    fun parse(rawJson: String?): PushPayloadParseResult {
        val normalizedJson = rawJson?.trim().orEmpty()
        return when {
            normalizedJson.isEmpty() -> PushPayloadParseResult.Failure(PushPayloadInvalidReason.EMPTY_JSON)
            normalizedJson.length > MAX_JSON_LENGTH -> {
                PushPayloadParseResult.Failure(PushPayloadInvalidReason.JSON_TOO_LARGE)
            }

            else -> parseValidatedJson(normalizedJson)
        }
    }

    private fun parseValidatedJson(rawJson: String): PushPayloadParseResult {
        // Any exception thrown while decoding, whether a syntax error or a missing required field,
        // is turned into MALFORMED_JSON rather than passed to the caller.
        val payloadResult = runCatching {
            json.decodeFromString(ImPushPayloadDto.serializer(), rawJson)
        }
        return payloadResult.fold(
            onSuccess = { dto ->
                dto.toDomain()
            },
            onFailure = { PushPayloadParseResult.Failure(PushPayloadInvalidReason.MALFORMED_JSON) },
        )
    }

    private fun ImPushPayloadDto.toDomain(): PushPayloadParseResult {
        // messageType is checked before bizType, so a payload that lacks both reports
        // MISSING_MESSAGE_TYPE.
        val messageTypeCode = messageType ?: return PushPayloadParseResult.Failure(PushPayloadInvalidReason.MISSING_MESSAGE_TYPE)
        val bizTypeCode = bizType ?: return PushPayloadParseResult.Failure(PushPayloadInvalidReason.MISSING_BIZ_TYPE)
        // Content that is only whitespace counts as missing. Optional fields that are blank after
        // trimming become null below, so "  " behaves the same as an absent field.
        val normalizedContent = content.trim()

        return when {
            normalizedContent.isEmpty() -> PushPayloadParseResult.Failure(PushPayloadInvalidReason.MISSING_CONTENT)
            else -> buildDomain(
                messageTypeCode = messageTypeCode,
                bizTypeCode = bizTypeCode,
                normalizedContent = normalizedContent,
                normalizedBizId = bizId?.trim()?.takeIf { it.isNotEmpty() },
                normalizedPushId = pushId?.trim()?.takeIf { it.isNotEmpty() },
                normalizedTitle = title?.trim()?.takeIf { it.isNotEmpty() },
                normalizedSenderUserId = senderUserId?.trim()?.takeIf { it.isNotEmpty() },
            )
        }
    }

    private fun ImPushPayloadDto.buildDomain(
        messageTypeCode: Int,
        bizTypeCode: Int,
        normalizedContent: String,
        normalizedBizId: String?,
        normalizedPushId: String?,
        normalizedTitle: String?,
        normalizedSenderUserId: String?,
    ): PushPayloadParseResult {
        // Limits are checked in order: content, title, bizId, pushId, senderUserId. All of them
        // give the same FIELD_TOO_LONG, so the reason doesn't say which field failed. A null
        // optional field counts as length 0, and 4096 content chars pass while 4097 fail.
        return when {
            normalizedContent.length > MAX_CONTENT_LENGTH -> {
                PushPayloadParseResult.Failure(PushPayloadInvalidReason.FIELD_TOO_LONG)
            }

            normalizedTitle.orEmpty().length > MAX_TITLE_LENGTH -> {
                PushPayloadParseResult.Failure(PushPayloadInvalidReason.FIELD_TOO_LONG)
            }

            normalizedBizId.orEmpty().length > MAX_ID_LENGTH -> {
                PushPayloadParseResult.Failure(PushPayloadInvalidReason.FIELD_TOO_LONG)
            }

            normalizedPushId.orEmpty().length > MAX_ID_LENGTH -> {
                PushPayloadParseResult.Failure(PushPayloadInvalidReason.FIELD_TOO_LONG)
            }

            normalizedSenderUserId.orEmpty().length > MAX_ID_LENGTH -> {
                PushPayloadParseResult.Failure(PushPayloadInvalidReason.FIELD_TOO_LONG)
            }

            else -> extra.toDomainResult(
                bizType = bizTypeCode,
                messageType = messageTypeCode,
                bizId = normalizedBizId,
                pushId = normalizedPushId,
                content = normalizedContent,
                title = normalizedTitle,
                senderUserId = normalizedSenderUserId,
            )
        }
    }

    private fun ImPushExtraDto?.toDomainResult(
        bizType: Int,
        messageType: Int,
        bizId: String?,
        pushId: String?,
        content: String,
        title: String?,
        senderUserId: String?,
    ): PushPayloadParseResult {
        // With no extra object the payload succeeds with no extra, no landing type and no
        // warnings, and the event-type mismatch check then returns false.
        val normalizedExtra = this ?: return success(
            bizType = bizType,
            messageType = messageType,
            bizId = bizId,
            pushId = pushId,
            content = content,
            title = title,
            senderUserId = senderUserId,
            extra = null,
            landingPageType = null,
            warnings = emptySet(),
        )

        // An absent landing code stays null; a present code always goes through fromCode, which
        // may give Unknown.
        val landingPageType = normalizedExtra.landingPageType?.let(ImPushLandingPageType::fromCode)
        return when {
            // Because this branch comes first, an Unknown landing type is accepted even when bizId
            // is null. Only a recognised landing type without a bizId fails in the next branch.
            landingPageType is ImPushLandingPageType.Unknown -> success(
                bizType = bizType,
                messageType = messageType,
                bizId = bizId,
                pushId = pushId,
                content = content,
                title = title,
                senderUserId = senderUserId,
                extra = normalizedExtra,
                landingPageType = landingPageType,
            )

            landingPageType != null && bizId == null -> {
                PushPayloadParseResult.Failure(PushPayloadInvalidReason.MISSING_LANDING_BIZ_ID)
            }

            else -> {
                success(
                    bizType = bizType,
                    messageType = messageType,
                    bizId = bizId,
                    pushId = pushId,
                    content = content,
                    title = title,
                    senderUserId = senderUserId,
                    extra = normalizedExtra,
                    landingPageType = landingPageType,
                )
            }
        }
    }

    // warnings defaults to empty; every caller in this class starts from an empty set, and the
    // mismatch warning is the only one added here.
    private fun success(
        bizType: Int,
        messageType: Int,
        bizId: String?,
        pushId: String?,
        content: String,
        title: String?,
        senderUserId: String?,
        extra: ImPushExtraDto?,
        landingPageType: ImPushLandingPageType?,
        warnings: Set<PushPayloadWarning> = emptySet(),
    ): PushPayloadParseResult.Success {
        val parsedMessageType = ImPushMessageType.fromCode(messageType)
        // The warning is added only when extra carries an eventType and its mapped code differs
        // from the mapped messageType's code. A missing extra or a missing eventType never warns.
        val normalizedWarnings = if (shouldWarnForEventTypeMismatch(extra, parsedMessageType)) {
            warnings + PushPayloadWarning.EVENT_TYPE_MISMATCH
        } else {
            warnings
        }

        return PushPayloadParseResult.Success(
            payload = ImPushPayload(
                messageType = parsedMessageType,
                bizType = ImPushBizType.fromCode(bizType),
                bizId = bizId,
                pushId = pushId,
                content = content,
                title = title,
                senderUserId = senderUserId,
                extra = extra?.toDomain(landingPageType),
            ),
            warnings = normalizedWarnings,
        )
    }

    // pushType and eventType are mapped on their own here. landingPageType arrives already mapped,
    // so its code is not parsed a second time.
    private fun ImPushExtraDto.toDomain(landingPageType: ImPushLandingPageType?): ImPushExtra {
        return ImPushExtra(
            pushType = pushType?.let(ImPushRuleType::fromCode),
            eventType = eventType?.let(ImPushMessageType::fromCode),
            landingPageType = landingPageType,
        )
    }

    private fun shouldWarnForEventTypeMismatch(
        extra: ImPushExtraDto?,
        messageType: ImPushMessageType,
    ): Boolean {
        val eventType = extra?.eventType?.let(ImPushMessageType::fromCode) ?: return false
        return eventType.code != messageType.code
    }

    private companion object {
        /**
         * All limits are counted in characters of the trimmed strings: 32768 for the whole JSON,
         * 4096 for content, 256 for the title and for each id.
         */
        const val MAX_JSON_LENGTH = 32 * 1024
        const val MAX_CONTENT_LENGTH = 4 * 1024
        const val MAX_TITLE_LENGTH = 256
        const val MAX_ID_LENGTH = 256
    }
}
