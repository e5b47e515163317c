/*
 * Startup step that wires feature navigation and the app-wide gates, running synchronously after
 * RepositoryTask. It registers the auth entry provider, installs the login and privacy consent
 * gates with lambdas that query RepositoryProvider each time they are called, then registers the
 * data, match, mine and news entry providers. Both gates get hasPrivacyConsentDecision as their
 * on-failure callback.
 */
package com.brivirio.billiard.startup

import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.common.startup.StartupTask
import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.navigation.LoginGate
import com.brivirio.billiard.core.navigation.PrivacyConsentGate
import com.brivirio.billiard.feature.auth.api.AuthEntryProvider
import com.brivirio.billiard.feature.auth.navigation.AuthNavigator
import com.brivirio.billiard.feature.data.api.DataEntryProvider
import com.brivirio.billiard.feature.data.navigation.DataNavigator
import com.brivirio.billiard.feature.match.api.MatchEntryProvider
import com.brivirio.billiard.feature.match.navigation.MatchNavigator
import com.brivirio.billiard.feature.mine.api.MineEntryProvider
import com.brivirio.billiard.feature.mine.navigation.MineNavigator
import com.brivirio.billiard.feature.news.api.NewsEntryProvider
import com.brivirio.billiard.feature.news.navigation.NewsNavigator

/**
 * Registers the feature entry providers and installs the login and privacy consent gates.
 */
class EntryProviderTask : StartupTask {

  override val name: String = "EntryProvider"

  override val isAsync: Boolean = false

  /**
   * The gate lambdas and hasPrivacyConsentDecision read stores from RepositoryProvider, and each
   * falls back to false when a store is null.
   */
  override val dependencies: List<Class<out StartupTask>>
    get() = listOf(RepositoryTask::class.java)

  override suspend fun execute() {
    AuthEntryProvider.register(AuthNavigator)
    LoginGate.install(
      isAuthenticatedProvider = {
        RepositoryProvider.authRepository?.isAuthenticated() ?: false
      },
      requestLogin = { launchContext ->
        UmengTrack.loginPopupExposure()
        if (launchContext != null) {
          AuthNavigator.open(launchContext)
        }
      },
      requestLoginOnFailure = ::hasPrivacyConsentDecision,
    )
    PrivacyConsentGate.install(
      isAcceptedProvider = {
        RepositoryProvider.privacyConsentStore?.decision() ==
          PrivacyConsentDecision.Accepted
      },
      requestConsentOnFailure = ::hasPrivacyConsentDecision,
      openPolicy = { launchContext ->
        if (launchContext != null) {
          AuthNavigator.open(launchContext)
        }
      },
    )
    DataEntryProvider.register(DataNavigator)
    MatchEntryProvider.register(MatchNavigator)
    MineEntryProvider.register(MineNavigator)
    NewsEntryProvider.register(NewsNavigator)
  }

  /**
   * True only for a recorded decision: false when the store is absent or the decision is null or
   * Unknown.
   */
  internal fun hasPrivacyConsentDecision(): Boolean {
    val store = RepositoryProvider.privacyConsentStore ?: return false
    return store.decision().let { decision ->
      decision != null && decision != PrivacyConsentDecision.Unknown
    }
  }
}
