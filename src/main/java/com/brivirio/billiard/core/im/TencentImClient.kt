/*
 * Describes the IM client: a shared stream of events, plain calls that initialize the client and
 * report login status and user, and suspending account, profile, group and group-text operations
 * that each return a TencentImResult. initialize reports success as a Boolean, and sendGroupText's
 * success value is a String.
 */
package com.brivirio.billiard.core.im

import android.content.Context

import kotlinx.coroutines.flow.SharedFlow

interface TencentImClient {
    val events: SharedFlow<TencentImEvent>

    fun initialize(context: Context, appId: Int, debug: Boolean): Boolean
    fun loginStatus(): TencentImLoginStatus
    fun loginUser(): String
    suspend fun login(userId: String, userSig: String): TencentImResult<Unit>
    suspend fun logout(): TencentImResult<Unit>
    suspend fun setSelfProfile(nickname: String, avatarUrl: String): TencentImResult<Unit>
    suspend fun joinGroup(groupId: String): TencentImResult<Unit>
    suspend fun quitGroup(groupId: String): TencentImResult<Unit>
    suspend fun sendGroupText(groupId: String, content: String): TencentImResult<String>
}
