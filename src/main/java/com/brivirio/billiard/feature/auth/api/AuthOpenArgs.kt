package com.brivirio.billiard.feature.auth.api

/** 登录页无参数。 */
data object AuthOpenArgs
