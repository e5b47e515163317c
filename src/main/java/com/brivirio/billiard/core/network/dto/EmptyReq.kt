package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 空 JSON 对象请求体。
 */
@Serializable
class EmptyReq
