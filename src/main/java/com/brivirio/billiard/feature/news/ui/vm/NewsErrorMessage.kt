package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.userFacingBizMessageOrNull as commonUserFacingBizMessageOrNull

/**
 * 委托 core 层的 userFacingBizMessageOrNull，供新闻页使用。
 */
internal fun AppError.userFacingBizMessageOrNull(): String? = commonUserFacingBizMessageOrNull()
