/*
 * Collects auth-session events for NewsViewModel: login success and profile updates are ignored,
 * while logout, session expiry and forced logout trigger a full reload of the news screen's data.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.common.auth.AuthSessionEvent
import kotlinx.coroutines.flow.FlowCollector

internal class AuthSessionCollector<T>(
    private val viewModel: NewsViewModel,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        when (value as AuthSessionEvent) {
            AuthSessionEvent.LoginSuccess -> Unit
            AuthSessionEvent.ProfileUpdated -> Unit
            AuthSessionEvent.LogoutSuccess,
            AuthSessionEvent.SessionExpired,
            AuthSessionEvent.ForcedLogout,
            -> viewModel.reloadAfterAccountChange()
        }
    }
}
